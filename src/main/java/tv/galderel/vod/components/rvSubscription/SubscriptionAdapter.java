/*
 * Shows a list of subscriptions in a RecyclerView, one card per Subscription, with localized
 * labels, formatted dates, a price and an unsubscribe button. onCreateViewHolder inflates the card
 * layout and the holder caches its child views. onBindViewHolder then fills those views from the
 * subscription at that position and calls bind to attach a touch handler. Label texts come from
 * DataStore by key on every bind. The unsubscribe button calls AccountMgr directly, while a
 * released touch on the card is reported to the OnItemClickListener given to the constructor.
 */
package tv.galderel.vod.components.rvSubscription;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.Subscription;
import tv.galderel.vod.utilities.DateUtils;
import tv.galderel.vod.utilities.Helper;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {
    private LayoutInflater inflater;
    /**
     * Held as given, not copied, so changes the caller makes to this list appear here once the
     * adapter is notified.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Receives a card's subscription when a touch on that card is released.
     */
    private SubscriptionAdapter.OnItemClickListener listener;
    /**
     * Used to build the unsubscribe button's view in onBindViewHolder.
     */
    private Activity activity;

    public SubscriptionAdapter(Activity activity, ArrayList<Subscription> subscriptions, SubscriptionAdapter.OnItemClickListener listener){
        this.activity = activity;
        this.subscriptions = subscriptions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    @Override
    public void onBindViewHolder(final SubscriptionViewHolder holder, int position) {

        final Subscription s = subscriptions.get(position);

        holder.bind(s, listener);
        holder.mTxtSubscriptionName.setText(s.assetName);
        holder.payPlanNameText.setText(s.payPlanName);

        // Label texts are looked up by resource key on every bind rather than once per holder.
        DataStore ds = DataStore.getInstance();
        holder.statusLabel.setText(ds.findResourceString("_status_"));
        holder.startDateLabel.setText(ds.findResourceString("_start_date_"));
        holder.endDateLabel.setText(ds.findResourceString("_end_date_"));
        holder.renewalDateLabel.setText(ds.findResourceString("_renewal_date_"));
        holder.cancelledDateLabel.setText(ds.findResourceString("_cancelled_date_"));
        holder.priceTextLabel.setText(ds.findResourceString("_price_"));

        holder.startDateText.setText(DateUtils.formatISO8601DateTime(s.startDate));
        holder.endDateText.setText(DateUtils.formatISO8601DateTime(s.endDate));

        // Each optional date row sets the visibility of both label and value in both branches
        // because holders are recycled: a holder last bound to a subscription with that date would
        // otherwise keep showing the row for one without it. A null or empty date hides the row
        // entirely.
        if(!Helper.isNullOrEmpty(s.startDate)){
            holder.startDateText.setText(DateUtils.formatISO8601DateTime(s.startDate));
            holder.startDateLabel.setVisibility(View.VISIBLE);
            holder.startDateText.setVisibility(View.VISIBLE);
        }
        else{
            holder.startDateLabel.setVisibility(View.GONE);
            holder.startDateText.setVisibility(View.GONE);
        }

        if(!Helper.isNullOrEmpty(s.endDate)){
            holder.endDateText.setText(DateUtils.formatISO8601DateTime(s.endDate));
            holder.endDateLabel.setVisibility(View.VISIBLE);
            holder.endDateText.setVisibility(View.VISIBLE);
        }
        else{
            holder.endDateLabel.setVisibility(View.GONE);
            holder.endDateText.setVisibility(View.GONE);
        }

        // Renewal and cancelled dates get their text only in these branches, so a hidden row may
        // still hold the previous subscription's text until it is shown again.
        if(!Helper.isNullOrEmpty(s.renewalDate)){
            holder.renewalDateText.setText(DateUtils.formatISO8601DateTime(s.renewalDate));
            holder.renewalDateLabel.setVisibility(View.VISIBLE);
            holder.renewalDateText.setVisibility(View.VISIBLE);
        }
        else{
            holder.renewalDateLabel.setVisibility(View.GONE);
            holder.renewalDateText.setVisibility(View.GONE);
        }

        if(!Helper.isNullOrEmpty(s.cancelDate)){
            holder.cancelledDateText.setText(DateUtils.formatISO8601DateTime(s.cancelDate));
            holder.cancelledDateLabel.setVisibility(View.VISIBLE);
            holder.cancelledDateText.setVisibility(View.VISIBLE);
        }
        else{
            holder.cancelledDateLabel.setVisibility(View.GONE);
            holder.cancelledDateText.setVisibility(View.GONE);
        }

        holder.priceText.setText(s.payPlanPriceText);

        // The unsubscribe button is offered only while the subscription has no cancel date; a
        // cancelled subscription hides the whole unsubscribe area.
        if(Helper.isNullOrEmpty(s.cancelDate)){
            RelativeLayout rl = (RelativeLayout) holder.itemView.findViewById(R.id.tmplRlButton);
            // The button is built into the card's tmplRlButton container with the localized label,
            // and its click passes only the subscription id to AccountMgr.cancelSubscription.
            MaterialItem button = new MaterialItem(rl, MaterialViewType.BUTTON_SECONDARY, ds.findResourceString("_Unsubscribe_"), "", false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountMgr.getInstance().cancelSubscription(s.id);
                }
            });

            Helper.constructMaterialView(activity, button);
            holder.unsubscribeLayout.setVisibility(View.VISIBLE);
        }
        else{
            holder.unsubscribeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the inflater once from the first parent's context and reuses it for every later
     * card; viewType i is ignored because all cards share one layout.
     */
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        return new SubscriptionViewHolder(inflater.inflate(R.layout.tmpl_subscription_list_item, parent, false));
    }

    /**
     * Caches the card's child views so that binds do not search the view tree each time; the
     * enclosing adapter reaches the private fields directly.
     */
    public class SubscriptionViewHolder extends RecyclerView.ViewHolder{
        public TextViewBody mTxtSubscriptionName;

        private TextViewBody payPlanNameText;
        private TextViewBody statusLabel;
        private TextViewBody startDateLabel;
        private TextViewBody endDateLabel;
        private TextViewBody renewalDateLabel;
        private TextViewBody cancelledDateLabel;
        private TextViewBody priceTextLabel;
        private TextViewBody startDateText;
        private TextViewBody endDateText;
        private TextViewBody renewalDateText;
        private TextViewBody cancelledDateText;
        private TextViewBody priceText;

        private LinearLayout unsubscribeLayout;

        public SubscriptionViewHolder(View view){
            super(view);

            mTxtSubscriptionName = view.findViewById(R.id.txtSubscriptionName);

            payPlanNameText = view.findViewById(R.id.txtPayPlanName);
            statusLabel = view.findViewById(R.id.lblStatus);
            startDateLabel = view.findViewById(R.id.lblStartDate);
            endDateLabel = view.findViewById(R.id.lblEndDate);
            renewalDateLabel = view.findViewById(R.id.lblRenewalDate);
            cancelledDateLabel = view.findViewById(R.id.lblCancelledDate);
            priceTextLabel = view.findViewById(R.id.lblPriceText);
            TextViewBody statusText = view.findViewById(R.id.txtStatus);
            startDateText = view.findViewById(R.id.txtStartDate);
            endDateText = view.findViewById(R.id.txtEndDate);
            renewalDateText = view.findViewById(R.id.txtRenewalDate);
            cancelledDateText = view.findViewById(R.id.txtCancelledDate);
            priceText = view.findViewById(R.id.txtPriceText);

            unsubscribeLayout = view.findViewById(R.id.llUnsubscribe);
        }

        /**
         * Installs a fresh touch listener on each bind, replacing the previous one, so a recycled
         * card reports the subscription it currently shows.
         */
        public void bind(final Subscription s, final SubscriptionAdapter.OnItemClickListener listener){
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only ACTION_UP notifies the listener, and its boolean result is ignored;
                    // returning false leaves the event to the view's own handling, so the touch is
                    // not consumed here.
                    int eventCode = motionEvent.getAction();
                    switch (eventCode) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            listener.onListItemClick(s);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Callback for a released touch on a card; the adapter does not use the returned value.
     */
    public interface OnItemClickListener {
        boolean onListItemClick(Subscription s);
    }
}
