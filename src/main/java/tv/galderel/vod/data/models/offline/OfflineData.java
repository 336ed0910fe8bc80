/*
 * Gson model of the offline snapshot: application settings, resource strings, the root Collection
 * and the User, each under the JSON key on its field.
 */
package tv.galderel.vod.data.models.offline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.galderel.vod.data.models.api.ApplicationSetting;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.ResourceString;
import tv.galderel.vod.data.models.api.User;

/**
 * Snapshot stored under "OfflineData" for use without a connection.
 */
public class OfflineData {
    /**
     * Gson leaves any field whose key is missing from the stored JSON null.
     */
    @SerializedName("AppSettings")
    public ArrayList<ApplicationSetting> appSettings;
    @SerializedName("ResourceStrings")
    public ArrayList<ResourceString> resourceStrings;
    @SerializedName("RootCollection")
    public Collection rootCollection;
    @SerializedName("User")
    public User user;
}
