/*
 * Gson model of a rating: numeric Id, Code, Name and DescriptionShort; Serializable so objects
 * holding it can be serialised too.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rating implements Serializable {
    @SerializedName("Id")
    public int id;
    @SerializedName("Code")
    public String code;
    @SerializedName("Name")
    public String name;
    @SerializedName("DescriptionShort")
    public String descriptionShort;
}
