/*
 * Bundles one download's User, Asset, AssetVideo, SessionInfo and Token with its isScheduled and
 * isPausedByUser flags; the SerializedName keys name the fields whenever Gson writes it as JSON.
 */
package tv.galderel.vod.data.models.download;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.Token;
import tv.galderel.vod.data.models.api.User;

/**
 * Kept on each SDK download with setSerializableExtra, so every field must be Serializable.
 */
public class DownloadableVideoData implements Serializable {
    /**
     * A field whose type is not Serializable would make writing the extra throw
     * NotSerializableException.
     */
    @SerializedName("User")
    public User user;
    @SerializedName("Asset")
    public Asset asset;
    @SerializedName("AssetVideo")
    public AssetVideo assetVideo;
    @SerializedName("SessionInfo")
    public SessionInfo sessionInfo;
    @SerializedName("Token")
    public Token token;
    @SerializedName("IsScheduled")
    public boolean isScheduled;
    @SerializedName("IsPausedByUser")
    public boolean isPausedByUser;
}
