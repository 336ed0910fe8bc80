package tv.galderel.vod.data.models.tenant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Read by TenantJSON, which keeps only @Expose fields. url is the partner's API address.
 */
public class Partner implements Serializable {
    @Expose
    @SerializedName("Id")
    public int id;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Status")
    public String status;
    @Expose
    @SerializedName("Url")
    public String url;
    @Expose
    @SerializedName("AppLogo")
    public String appLogo;
    @Expose
    @SerializedName("LogoLrg")
    public String logoLrg;
}
