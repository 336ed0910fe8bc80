/*
 * Gson model of a genre with Name and Slug; GenreList holds a list of them.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Genre implements Serializable {
    @SerializedName("Name")
    public String name;
    @SerializedName("Slug")
    public String slug;
}
