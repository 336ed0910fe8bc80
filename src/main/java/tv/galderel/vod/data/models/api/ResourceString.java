package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One key/value pair. ApplicationSetting and TenantResourceString are the same shape under other
 * names. @Expose is for TenantJSON, which keeps only exposed fields.
 */
public class ResourceString implements Serializable {
    @Expose
    @SerializedName("Key")
    public String key;
    @Expose
    @SerializedName("Value")
    public String value;
}
