/*
 * Gson model of a named page with its content as one string; unlike its neighbours it is not
 * Serializable.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class Page {
    @SerializedName("Name")
    public String name;
    @SerializedName("Content")
    public String content;
}
