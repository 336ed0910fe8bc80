/*
 * Gson-mapped response that opens a playback session. It carries a session id, service type, the
 * candidate Video list, artwork and metadata URLs, a time-shift offset and seek time as doubles,
 * encoded auth XML, an ApiError reason, a continue flag and an AssetVideo. Keys mix capitalised
 * and lower-case spellings, and each must match the JSON exactly.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import tv.galderel.vod.data.models.AssetVideo;

public class SessionInfo implements Serializable {
    @SerializedName("SessionId")
    public String sessionId;
    @SerializedName("ServiceType")
    public String serviceType;
    @SerializedName("Videos")
    public ArrayList<Video> videos;
    @SerializedName("artworkUrl")
    public String artworkUrl;
    @SerializedName("metaUrl")
    public String metaUrl;
    @SerializedName("TimeShiftOffset")
    public double timeShiftOffset;
    @SerializedName("SeekTime")
    public double seekTime;
    @SerializedName("EncodedAuthXml")
    public String encodedAuthXml;
    /**
     * Read from the "Reason" key as an ApiError object.
     */
    @SerializedName("Reason")
    public ApiError reason;
    @SerializedName("Continue")
    public boolean continuee;
    /**
     * Uses the lower-case key "assetVideo", unlike the capitalised keys above it.
     */
    @SerializedName("assetVideo")
    public AssetVideo assetVideo;
}
