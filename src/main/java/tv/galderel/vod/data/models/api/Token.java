/*
 * Gson model of a login answer: access and refresh tokens, ExpiresIn, a device token, a Url and
 * the User.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Also stored as JSON under "TokenObject" and Java-serialised inside DownloadableVideoData.
 */
public class Token implements Serializable {
    @SerializedName("AccessToken")
    public String accessToken;
    @SerializedName("RefreshToken")
    public String refreshToken;
    @SerializedName("ExpiresIn")
    public int expiresIn;
    @SerializedName("DeviceToken")
    public String deviceToken;
    @SerializedName("Url")
    public String url;
    /**
     * User is Serializable too, which Java serialization of a Token requires.
     */
    @SerializedName("User")
    public User user;
}
