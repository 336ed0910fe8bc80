/*
 * Gson model with three string fields from the JSON: Username, Email and Mobile.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

public class Profile {
    @SerializedName("Username")
    public String username;
    @SerializedName("Email")
    public String email;
    @SerializedName("Mobile")
    public String mobile;
}
