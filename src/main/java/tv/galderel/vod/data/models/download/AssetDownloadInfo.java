package tv.galderel.vod.data.models.download;

import java.io.Serializable;

/**
 * Serializable because DownloadsFr.deepCompare compares two of them by their serialised bytes.
 */
public class AssetDownloadInfo implements Serializable {
    public int activeCnt;
    public int completedCnt;
    public int scheduledCnt;
}
