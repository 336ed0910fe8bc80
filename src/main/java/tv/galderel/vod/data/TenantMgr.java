/*
 * Downloads the tenant list and its resource strings, holds the country and partner choices, and
 * saves them in the app's shared preference file. getMasterJSON fetches the tenants JSON, parses
 * it from DataStore, replaces the country and language lists and hands a DownloadResult to the
 * listener. findResourceString then looks keys up in those lists. Country and partner each have a
 * selected value, set while choosing, and an active value. writeTenantPreferences copies the
 * selected values to active and stores them as a UserTenantConfig.
 */
package tv.galderel.vod.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.DownloadResult;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.data.models.tenant.TenantJSON;
import tv.galderel.vod.data.models.tenant.TenantLanguageSet;
import tv.galderel.vod.data.models.tenant.TenantResourceString;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;

public class TenantMgr {

    static final private String logTag = TenantMgr.class.getSimpleName();
    static String getLogTag() {
        return logTag;
    }

    /**
     * Set by the constructor; getInstance returns the last TenantMgr built, or null before any.
     */
    private static TenantMgr instance = null;
    private Activity activity;
    /**
     * Both lists start as null and each successful getMasterJSON replaces them whole; getCountries
     * and findResourceString put in an empty list before the first download.
     */
    private ArrayList<Country> countries;
    private ArrayList<TenantLanguageSet> languageSets;

    public TenantMgr(Activity activity) {
        TenantMgr.instance = this;
        this.activity = activity;
    }

    public static TenantMgr getInstance() {
        return instance;
    }

    /**
     * The active values are the committed tenant; the selected values are the pending choice that
     * writeTenantPreferences promotes.
     */
    private Country activeCountry;
    private Partner activePartner;
    private Country selectedCountry;
    private Partner selectedPartner;

    /**
     * Returns the value of the first entry whose key matches in a set whose language is exactly
     * en, or the key itself when nothing matches. Before any download the list is empty, so
     * findResourceString("_Loading_") returns "_Loading_". Sets in other languages are never
     * searched.
     */
    public String findResourceString(String key) {

        String result = key;

        if (languageSets == null) {
            languageSets = new ArrayList<>();
        }

        // The label lets the inner match break out of both loops at once, so the first match wins.
        search:
        for (TenantLanguageSet languageSet : languageSets) {
            if (!Helper.isNullOrEmpty(languageSet.language) && languageSet.language.contentEquals("en")) {
                for (TenantResourceString resourceString : languageSet.childs) {
                    if (resourceString.key.contentEquals(key)) {
                        result = resourceString.value;
                        break search;
                    }
                }
            }
        }
        return result;
    }

    public Country getActiveCountry() {
        return activeCountry;
    }

    public Partner getActivePartner() {
        return activePartner;
    }

    public ArrayList<Country> getCountries() {
        if (countries == null) {
            countries = new ArrayList<>();
        }

        return countries;
    }

    /**
     * Every outcome reaches the listener as a DownloadResult. When offline, no request is made and
     * the result has success false and the offline message. A failed download is passed through
     * unchanged. A parse failure sets success to false with the same message.
     */
    public void getMasterJSON(final OnTaskCompleted listener) {
        if (Connectivity.isConnected(activity)) {
            DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(new OnTaskCompleted() {
                public void OnTaskCompleted(final DownloadResult result) {
                    if (result.success) {
                        try {
                            // The JSON is read back from DataStore, not from result.
                            TenantJSON tenantJSON = new TenantJSON().fromJson(DataStore.getInstance().getTenantJSON());
                            countries = tenantJSON.countries;
                            languageSets = tenantJSON.languageSets;

                            for (TenantLanguageSet tenantLanguageSet : tenantJSON.languageSets) {
                                for(TenantResourceString resourceString : tenantLanguageSet.childs) {
                                    String resourceStringMsg = "resourceString key: " + resourceString.key;
                                }
                            }

                            for (Country country : tenantJSON.countries) {
                                String tenantMsg = "TenantCountry Id: " + country.id;
                                tenantMsg = "TenantCountry Name: " + country.name;

                                for (Partner partner : country.partners) {
                                    tenantMsg = "Tenant Id: " + partner.id;
                                    tenantMsg = "Tenant Name: " + partner.name;
                                    tenantMsg = "Tenant Url: " + partner.url;
                                    tenantMsg = "Tenant Status: " + partner.status;
                                    tenantMsg = "Tenant AppLogo:" + partner.appLogo;
                                }
                            }

                            // Success is reported 250 ms later through a Handler tied to the
                            // Looper of the thread running this callback; failures are reported at
                            // once.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    listener.OnTaskCompleted(result);
                                }
                            }, 250);
                        } catch (IllegalStateException exception) {
                            // The result object is reused, and only success and details change, so
                            // both parse exceptions look like a lost connection to the listener.
                            exception.printStackTrace();
                            result.success = false;
                            result.details = "The internet connection appears to be offline.";
                            listener.OnTaskCompleted(result);
                        }
                        catch (JsonSyntaxException exception) {
                            exception.printStackTrace();
                            result.success = false;
                            result.details = "The internet connection appears to be offline.";
                            listener.OnTaskCompleted(result);
                        }
                    } else {
                        Log.e(getLogTag(), "An error occured while downloading tenants.json");
                        listener.OnTaskCompleted(result);
                    }
                }
            });
            downloadFileFromURL.execute(Const.getTenantsJsonUrl(activity));
        } else {
            // A fresh failed result is built and delivered before this method returns.
            DownloadResult result = new DownloadResult();
            result.details = "The internet connection appears to be offline.";
            result.success = false;
            listener.OnTaskCompleted(result);
        }
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public Partner getSelectedPartner() {
        return selectedPartner;
    }

    /**
     * Returns null when nothing is stored, because Gson parses the empty default to null.
     */
    public UserTenantConfig readTenantPreferences() {
        SharedPreferences prefs = activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("UserTenantConfig", "");
        UserTenantConfig userTenantConfig = gson.fromJson(json, UserTenantConfig.class);
        return userTenantConfig;
    }

    public void removeTenantPreferences() {
        SharedPreferences prefs = activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes only the tenant entry; other keys in the same file, such as OfflineData and
        // API_URI, stay.
        editor.remove("UserTenantConfig").commit();
    }

    public void setActiveCountry(Country activeCountry) {
        this.activeCountry = activeCountry;
    }

    public void setActivePartner(Partner activePartner) {
        this.activePartner = activePartner;
    }

    public void setSelectedCountry(Country country) {
        selectedCountry = country;
    }

    public void setSelectedPartner(Partner partner) {
        selectedPartner = partner;
    }

    /**
     * Gson encodes the string as a JSON string literal, so the stored value has surrounding quotes
     * and escapes; reading it as a raw preference keeps them.
     */
    public void writeApiUri(String uri) {
        SharedPreferences prefs = activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(uri);
        editor.putString("API_URI", json).commit();
    }

    /**
     * The selection is promoted to active before saving, so right after this call the stored
     * config and the getActive values match; commit writes synchronously.
     */
    public void writeTenantPreferences() {
        activeCountry = selectedCountry;
        activePartner = selectedPartner;

        SharedPreferences prefs = activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        UserTenantConfig userTenantConfig = new UserTenantConfig(activeCountry, activePartner);
        Gson gson = new Gson();
        String json = gson.toJson(userTenantConfig);
        editor.putString("UserTenantConfig", json).commit();
    }

    public interface OnTaskCompleted {
        void OnTaskCompleted(DownloadResult result);
    }
}
