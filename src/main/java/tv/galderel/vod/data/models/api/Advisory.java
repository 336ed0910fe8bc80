/*
 * Gson model of an advisory entry, read from the JSON fields Code and Name.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Advisory implements Serializable {
    @SerializedName("Code")
    public String code;
    @SerializedName("Name")
    public String name;
}
