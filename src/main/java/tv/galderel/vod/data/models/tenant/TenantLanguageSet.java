/*
 * Groups tenant resource strings by language: the Language value and the key/value pairs of the
 * Children array, held in childs as TenantResourceString.
 */
package tv.galderel.vod.data.models.tenant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Read by TenantJSON, which keeps only @Expose fields.
 */
public class TenantLanguageSet implements Serializable {
    @Expose
    @SerializedName("Language")
    public String language;
    @Expose
    @SerializedName("Children")
    public ArrayList<TenantResourceString> childs;
}
