/*
 * Serializable pay-plan entry whose id, name and price text Gson maps from the JSON keys Id, Name
 * and PriceText. assetId has no annotation, so Gson uses the field name, and callers may also set
 * it afterwards through setAssetId.
 */
package tv.galderel.vod.components.rvPayPlan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayPlanListItem implements Serializable {
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("PriceText")
    private String priceText;
    private int assetId;

    public PayPlanListItem(int id, String name, String priceText) {
        this.id = id;
        this.name = name;
        this.priceText = priceText;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPriceText() {
        return priceText;
    }
}
