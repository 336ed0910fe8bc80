/*
 * Country of the tenant configuration with its Id, Name and list of Partners; Serializable, so a
 * Country can be Java-serialised together with its Partner list.
 */
package tv.galderel.vod.data.models.tenant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Read by TenantJSON, which keeps only @Expose fields.
 */
public class Country implements Serializable {
    @Expose
    @SerializedName("Id")
    public int id;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Partners")
    public ArrayList<Partner> partners;
}
