/*
 * Gson model of a customer with its numeric Id and DisplayName; getDisplayName returns the field
 * unchanged.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Customer implements Serializable {
    @SerializedName("Id")
    public int id;
    @SerializedName("DisplayName")
    public String displayName;

    public String getDisplayName() {
        return displayName;
    }
}
