package tv.galderel.vod.data.models.download;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.User;

/**
 * Stored in the list under "DownloadableAssetCacheList", one entry per user and partner.
 */
public class UserBasedAssetCache {
    @SerializedName("User")
    public User user;
    @SerializedName("Assets")
    public ArrayList<Asset> assets;
}
