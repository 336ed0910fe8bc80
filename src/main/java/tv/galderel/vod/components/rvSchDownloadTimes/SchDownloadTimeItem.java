/*
 * Holds one time option: an id compared against download settings, plus its label.
 */
package tv.galderel.vod.components.rvSchDownloadTimes;

public class SchDownloadTimeItem {
    public int id;
    public String text;
}
