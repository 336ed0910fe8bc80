package tv.galderel.vod.data.models.download;

import com.google.gson.annotations.SerializedName;

/**
 * Stored under "DownloadSettings". The start and end times are SchDownloadTimeItem ids.
 */
public class DownloadSettings {
    @SerializedName("OnlyOnWifi")
    public boolean onlyOnWifi;
    @SerializedName("SchDownload")
    public boolean schDownload;
    @SerializedName("SchDownloadStartTime")
    public int schDownloadStartTime;
    @SerializedName("SchDownloadEndTime")
    public int schDownloadEndTime;
}
