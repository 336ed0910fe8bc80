/*
 * Pairs an Asset with its counts of active, completed and scheduled downloads.
 */
package tv.galderel.vod.data.models.download;

import tv.galderel.vod.data.models.api.Asset;

public class AssetDownloadItem {
    public Asset asset;
    public AssetDownloadInfo downloadInfo;
}
