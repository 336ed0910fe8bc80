/*
 * Queues one download for the user it belongs to: the Asset and AssetVideo to fetch and the
 * DownloadableVideoData prepared for it. Java serialization of it also writes every field, so each
 * field type must be Serializable.
 */
package tv.galderel.vod.download;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.User;
import tv.galderel.vod.data.models.download.DownloadableVideoData;

/**
 * Stored in the list under "ScheduledDownloads" and held by ScheduledDownloadConfig.
 */
public class ScheduledDownload implements Serializable {
    @SerializedName("User")
    public User user;
    @SerializedName("Asset")
    public Asset asset;
    @SerializedName("AssetVideo")
    public AssetVideo assetVideo;
    @SerializedName("VideoData")
    public DownloadableVideoData videoData;
}
