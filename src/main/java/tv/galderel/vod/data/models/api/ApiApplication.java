/*
 * Gson-mapped description of the client application as the API reports it: its name, current and
 * newer version strings, a force-update flag and a list of settings entries.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiApplication implements Serializable {
    @SerializedName("Name")
    public String name;
    @SerializedName("Version")
    public String version;
    @SerializedName("NewVersion")
    public String newVersion;
    @SerializedName("ForceUpdate")
    public boolean forceUpdate;
    @SerializedName("Settings")
    public ArrayList<ApplicationSetting> settings;
}
