/*
 * Lists pay plans as secondary buttons, one per plan, labelled with the plan's name and price
 * text, and passes the tapped PayPlan to OnPayPlanClickListener. Item count and binding both read
 * the list given to the constructor. Each row is built by Helper.constructMaterialView from a
 * MaterialItem that wraps the inflated button view.
 */
package tv.galderel.vod.components.rvPayPlan;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.FlexibleAdapter;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.rvGeneric.GenericListItem;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.PayPlan;
import tv.galderel.vod.utilities.Helper;

public class PayPlanAdapter extends FlexibleAdapter<PayPlanAdapter.SimpleViewHolder, GenericListItem> {

    /**
     * Kept by reference; additions or removals by the caller only show once the adapter is
     * notified of them.
     */
    private ArrayList<PayPlan> payPlans = null;
    private LayoutInflater inflater;
    private Activity activity;
    private OnPayPlanClickListener listener;

    public interface OnPayPlanClickListener {
        boolean onPayPlanClick(PayPlan payPlan);
    }

    public PayPlanAdapter(Activity activity, ArrayList<PayPlan> payPlans, OnPayPlanClickListener listener) {
        this.activity = activity;
        this.payPlans = payPlans;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return payPlans.size();
    }

    @Override
    public String toString() {
        return mItems.toString();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final PayPlan payPlan = payPlans.get(position);
        // The click handler captures this position's plan, so a recycled button gets a new handler
        // tied to its new plan each time it is bound.
        MaterialItem materialItem = new MaterialItem(holder.itemView, MaterialViewType.BUTTON_SECONDARY, payPlan.getName(), payPlan.getPriceText(),
                true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPayPlanClick(payPlan);
            }
        });
        Helper.constructMaterialView(activity, materialItem);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created lazily from the first parent's context and reused for every later button.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new SimpleViewHolder(inflater.inflate(R.layout.tmpl_button, parent, false));
    }

    @Override
    public void updateDataSet(String string) { }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View view) {
            super(view);
        }
    }
}
