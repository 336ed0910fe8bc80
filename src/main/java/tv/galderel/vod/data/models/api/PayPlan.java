package tv.galderel.vod.data.models.api;

import tv.galderel.vod.components.rvPayPlan.PayPlanListItem;

/**
 * A pay plan as the API sends it (Id, Name, PriceText). Callers set the asset id before showing
 * it.
 */
public class PayPlan extends PayPlanListItem {
    public PayPlan() {
        super(0, null, null);
    }
}
