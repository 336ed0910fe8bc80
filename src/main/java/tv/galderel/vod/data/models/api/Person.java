/*
 * Gson model of a named person together with the Role they hold.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Person implements Serializable {
    @SerializedName("Role")
    public String role;
    @SerializedName("Name")
    public String name;
}
