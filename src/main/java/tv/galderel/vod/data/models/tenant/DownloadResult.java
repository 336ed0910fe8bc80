/*
 * Carries the outcome of a download: a success flag and a details text.
 */
package tv.galderel.vod.data.models.tenant;

public class DownloadResult {

    public String details;
    public Boolean success;

}
