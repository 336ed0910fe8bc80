/*
 * One scaled variant of an Image: a Scale label and its Url.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Size implements Serializable {
    @SerializedName("Scale")
    public String scale;
    @SerializedName("Url")
    public String url;
}
