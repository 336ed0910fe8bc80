package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * key is a resource string key, shown through DataStore.findResourceString.
 */
public class ApiError implements Serializable {
    @SerializedName("Key")
    public String key;
}
