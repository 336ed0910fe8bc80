/*
 * Gson model whose ApiBaseUri field gives the base address for API calls.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

public class ApiConfig {
    @SerializedName("ApiBaseUri")
    public String apiBaseUri;
}
