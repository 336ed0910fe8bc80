package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

/**
 * The dates are ISO-8601 strings; any of them may be null or empty.
 */
public class Subscription {
    @SerializedName("Id")
    public int id;
    @SerializedName("AssetName")
    public String assetName;
    @SerializedName("PayPlanName")
    public String payPlanName;
    @SerializedName("PayPlanPriceText")
    public String payPlanPriceText;
    @SerializedName("StartDate")
    public String startDate;
    @SerializedName("EndDate")
    public String endDate;
    @SerializedName("RenewalDate")
    public String renewalDate;
    @SerializedName("CancelDate")
    public String cancelDate;
}
