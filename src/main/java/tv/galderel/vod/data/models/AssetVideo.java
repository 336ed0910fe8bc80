/*
 * Gson-mapped, serializable record of one playable video: an id, name, stream URL, format,
 * identifier, quality and role, plus a nested Asset. Gson matches each JSON key exactly as written
 * in its annotation.
 */
package tv.galderel.vod.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.galderel.vod.data.models.api.Asset;

public class AssetVideo implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("streamUrl")
    public String streamUrl;
    /**
     * Asset extends AssetVideo, so this nested object carries its own asset field and can nest
     * further.
     */
    @SerializedName("asset")
    public Asset asset;
    @SerializedName("Format")
    public String format;
    @SerializedName("Identifier")
    public String identifier;
    @SerializedName("quality")
    public String quality;
    @SerializedName("videoRole")
    public String videoRole;
}
