package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * partnerId is set on the device from the active partner before the user is stored.
 */
public class User implements Serializable {
    @SerializedName("Id")
    public int id;
    @SerializedName("PartnerId")
    public int partnerId;
    @SerializedName("Username")
    public String username;
    @SerializedName("Active")
    public boolean active;
}
