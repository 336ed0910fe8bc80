/*
 * Maps tenant configuration JSON, with its ResourceStrings and Countries arrays, onto language
 * sets and countries using Gson.
 */
package tv.galderel.vod.data.models.tenant;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TenantJSON implements Serializable {

    @Expose
    @SerializedName("ResourceStrings")
    public ArrayList<TenantLanguageSet> languageSets;

    @Expose
    @SerializedName("Countries")
    public ArrayList<Country> countries;

    public TenantJSON fromJson(String str) throws IllegalStateException, JsonSyntaxException {
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            TenantJSON tenantJson = gson.fromJson(str, TenantJSON.class);
            return tenantJson;
        } catch (IllegalStateException x) {
            throw x;
        } catch (JsonSyntaxException x) {
            throw x;
        }
    }
}
