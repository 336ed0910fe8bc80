/*
 * Scheduled-download settings read from JSON: a daily start time, a duration, a Wi-Fi-only flag
 * and the asset list under the key Asset.
 */
package tv.galderel.vod.download;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduledDownloadConfig implements Serializable {

    @SerializedName("DailyStartTime")
    public int dailyStartTime;

    @SerializedName("DownloadDuration")
    public int downloadDuration;

    @SerializedName("OnlyOnWifi")
    public boolean onlyOnWifi;

    @SerializedName("Asset")
    public ArrayList<ScheduledDownload> scheduledDownloads;
}
