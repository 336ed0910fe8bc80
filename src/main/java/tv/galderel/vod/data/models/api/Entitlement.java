/*
 * Gson model holding one integer service type id read from ServiceTypeId.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Entitlement implements Serializable {
    @SerializedName("ServiceTypeId")
    public int serviceTypeId;
}
