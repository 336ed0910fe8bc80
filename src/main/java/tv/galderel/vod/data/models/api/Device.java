package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

/**
 * The two dates are ISO-8601 strings as sent by the server.
 */
public class Device {
    @SerializedName("Id")
    public int id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Type")
    public String type;
    @SerializedName("RegistrationDate")
    public String registrationDate;
    @SerializedName("LastLoginDate")
    public String lastLoginDate;
}
