/*
 * Shows a list of operator data records in a RecyclerView, one card per record with a description,
 * a start date, an end date and a data balance. The constructor copies the supplied records into
 * the adapter's own list through addItem. onCreateViewHolder inflates a single card layout, and
 * onBindViewHolder fills it, looking up the labels and values again on each bind. Label captions
 * come from DataStore resource strings and value text comes straight from the record. For some
 * records the balance is converted from bytes to megabytes.
 */
package tv.galderel.vod.components.rvOperatorData;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.api.OperatorData;

public class OperatorDataAdapter extends RecyclerView.Adapter<OperatorDataAdapter.SimpleViewHolder> {

    /**
     * Backing list owned by the adapter; the positions that RecyclerView passes in index into it.
     */
    private ArrayList<OperatorData> items;
    /**
     * Created lazily from the first parent's context and reused for every later card.
     */
    private LayoutInflater inflater;

    public OperatorDataAdapter(Activity activity, int balanceId, ArrayList<OperatorData> operatorData) {

        // A fresh list is built so the adapter's rows do not share a list object with the caller;
        // a null operatorData throws from the loop.
        items = new ArrayList<>();
        for (OperatorData opData : operatorData)
            addItem(opData);

    }


    public void addItem(OperatorData data) {

        items.add(data);
        // Each addition refreshes the whole list, so the constructor triggers one refresh per
        // record.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so all cards share one layout and any holder can be
        // reused at any position.
        return 1;
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        OperatorData oData = items.get(position);
        holder.bind(oData);

        final TextViewBody lblODDescription = holder.itemView.findViewById(R.id.lblODDescription);
        final TextViewBody lblODStartDate = holder.itemView.findViewById(R.id.lblODStartDate);
        final TextViewBody lblODEndDate = holder.itemView.findViewById(R.id.lblODEndDate);
        final TextViewBody lblODBalance = holder.itemView.findViewById(R.id.lblODBalance);
        final TextViewBody txtODDescription = holder.itemView.findViewById(R.id.txtODDescription);
        final TextViewBody txtODStartDate = holder.itemView.findViewById(R.id.txtODStartDate);
        final TextViewBody txtODEndDate = holder.itemView.findViewById(R.id.txtODEndDate);
        final TextViewBody txtODData = holder.itemView.findViewById(R.id.txtODData);

        lblODDescription.setText(DataStore.getInstance().findResourceString("_description_"));
        lblODStartDate.setText(DataStore.getInstance().findResourceString("_start_date_"));
        lblODEndDate.setText(DataStore.getInstance().findResourceString("_end_date_"));
        lblODBalance.setText(DataStore.getInstance().findResourceString("_data_balance_"));

        String description = oData.description;
        txtODDescription.setText(description);
        txtODStartDate.setText(oData.startDate);
        txtODEndDate.setText(oData.endDate);
        // Only descriptions containing MyPlay get the byte conversion; description must not be
        // null or the contains call throws.
        if (description.contains( "MyPlay") == true) {
            // Divides by 1048576, so a value of 1572864 gives 1.5; text that is not numeric makes
            // parseDouble throw NumberFormatException.
            Double dbytes = (Double.parseDouble(oData.dataBytesText)) / ((double)1024*1024);
            // At most two decimals and no trailing zeros: 1.5 prints as 1.5, 2.0 as 2, and
            // 1.430511 as 1.43.
            DecimalFormat df = new DecimalFormat("#.##");
            String newDbytes = new String(df.format(dbytes) + " MB");
            txtODData.setText(newDbytes);
        }
        else
            txtODData.setText(oData.dataBytesText);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View root = inflater.inflate(R.layout.tmpl_operator_data_item, parent, false);
        return new SimpleViewHolder(root);

    }


    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View rootView) {
            super(rootView);
        }

        public void bind(OperatorData data) {

            View view = itemView;

            // Returning false for every action leaves each touch unconsumed, so the row's normal
            // touch handling still runs; each bind replaces the previous listener.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return false;
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_CANCEL:
                            return false;
                    }

                    return false;
                }
            });


        }
    }
}
