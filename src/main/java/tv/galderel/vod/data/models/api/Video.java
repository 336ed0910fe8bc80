/*
 * Gson-mapped description of one stream of an asset: an id and identifier, its role, format and
 * encryption, a quality label alongside a numeric quality level, a URL and a hint. Its keys are
 * capitalised, unlike the lower-case keys of AssetVideo.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Video implements Serializable {
    @SerializedName("Id")
    public int id;
    @SerializedName("Identifier")
    public String identifier;
    @SerializedName("Role")
    public String role;
    @SerializedName("Format")
    public String format;
    @SerializedName("Quality")
    public String quality;
    /**
     * Numeric level kept apart from the quality label, so streams can be ordered by number rather
     * than text.
     */
    @SerializedName("QualityLevel")
    public int qualityLevel;
    @SerializedName("Url")
    public String url;
    @SerializedName("Hint")
    public String hint;
    @SerializedName("Encryption")
    public String encryption;
}
