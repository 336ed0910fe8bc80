/*
 * Shows payment transactions, one card per transaction, each pairing a label with the
 * transaction's number, date, description, amount and status. The constructor copies the given
 * transactions into the adapter's own list through addItem, and binding reads only that list.
 * Label texts are looked up from DataStore resource strings on every bind, and the date string is
 * formatted by DateUtils.
 */
package tv.galderel.vod.components.rvPaymentHistory;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.api.Transaction;
import tv.galderel.vod.utilities.DateUtils;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.SimpleViewHolder> {

    /**
     * Owned by the adapter; the list passed to the constructor is read once, so later changes to
     * it are not shown.
     */
    private ArrayList<Transaction> transactions = new ArrayList<>();
    private LayoutInflater inflater;

    public PaymentHistoryAdapter(Activity activity, int i, ArrayList<Transaction> transactions) {
        for(Transaction transaction : transactions) {
            addItem(transaction);
        }
    }

    public void addItem(Transaction transaction) {
        this.transactions.add(transaction);
        // Each addition redraws the whole list, so building the adapter with n transactions
        // notifies n times.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, and onCreateViewHolder ignores the type and always
        // inflates the payment-history layout.
        return 1;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final Transaction transaction = transactions.get(position);
        holder.attachTouchListener(transaction);

        // Views are looked up on every bind instead of being cached in the holder. If the layout
        // lacks one of these ids, the first setText on it throws a NullPointerException.
        TextViewBody lblTransactionNo = (TextViewBody)holder.itemView.findViewById(R.id.lblTransactionNumber);
        TextViewBody lblDate = (TextViewBody)holder.itemView.findViewById(R.id.lblDate);
        TextViewBody lblDescription = (TextViewBody)holder.itemView.findViewById(R.id.lblDescription);
        TextViewBody lblAmount = (TextViewBody)holder.itemView.findViewById(R.id.lblAmount);
        TextViewBody lblStatus = (TextViewBody)holder.itemView.findViewById(R.id.lblStatus);

        TextViewBody txtTransactionNo = (TextViewBody)holder.itemView.findViewById(R.id.txtTransactionNumber);
        TextViewBody txtDate = (TextViewBody)holder.itemView.findViewById(R.id.txtDate);
        TextViewBody txtDescription = (TextViewBody)holder.itemView.findViewById(R.id.txtDescription);
        TextViewBody txtAmount = (TextViewBody)holder.itemView.findViewById(R.id.txtAmount);
        TextViewBody txtStatus = (TextViewBody)holder.itemView.findViewById(R.id.txtStatus);

        lblTransactionNo.setText(DataStore.getInstance().findResourceString("_transaction_no_"));
        lblDate.setText(DataStore.getInstance().findResourceString("_date_"));
        lblDescription.setText(DataStore.getInstance().findResourceString("_description_"));
        lblAmount.setText(DataStore.getInstance().findResourceString("_Amount_"));
        lblStatus.setText(DataStore.getInstance().findResourceString("_status_"));

        // String.valueOf turns the numeric id into text, so an id of 1042 shows as "1042".
        txtTransactionNo.setText(String.valueOf(transaction.id));
        txtDate.setText(DateUtils.formatISO8601DateTime(transaction.date));
        txtDescription.setText(transaction.description);
        txtAmount.setText(transaction.amountText);
        txtStatus.setText(transaction.statusMessage);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new SimpleViewHolder(inflater.inflate(R.layout.tmpl_payment_history_item, parent, false));
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View view) {
            super(view);
        }

        public void attachTouchListener(final Transaction transaction) {
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                        } break;
                    }
                    return false;
                }
            });
        }
    }
}
