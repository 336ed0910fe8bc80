/*
 * Gson model of an image: a Url, a Template and Size entries, each pairing a scale with a URL.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Image implements Serializable {
    @SerializedName("Template")
    public String template;
    @SerializedName("Sizes")
    public ArrayList<Size> sizes;
    @SerializedName("Url")
    public String url;
}
