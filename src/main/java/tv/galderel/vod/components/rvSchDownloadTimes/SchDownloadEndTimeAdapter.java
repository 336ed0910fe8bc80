/*
 * Renders a RecyclerView list of end times for scheduled downloads. Each bound row is styled
 * through Helper.constructMaterialView and shown as active when its id equals schDownloadEndTime
 * in DataStore's current download settings. Every row passes taps to the listener given at
 * construction. All rows use one view type and one layout, inflated with an inflater created from
 * the first parent.
 */
package tv.galderel.vod.components.rvSchDownloadTimes;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.FlexibleAdapter;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.utilities.Helper;

public class SchDownloadEndTimeAdapter extends
        FlexibleAdapter<SchDownloadEndTimeAdapter.SimpleViewHolder, ArrayList> {
 
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<SchDownloadTimeItem> items = null;
    private OnItemClickListener listener;

    /**
     * Called when a row is tapped; this adapter ignores the boolean it returns.
     */
    public interface OnItemClickListener {
        public boolean onListItemClick(SchDownloadTimeItem item);
    }

    /**
     * The list is held by reference, so the caller must notify the adapter after changing it.
     */
    public SchDownloadEndTimeAdapter(Activity activity, ArrayList<SchDownloadTimeItem> items,
            OnItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void updateDataSet(String param) {

    }

        @Override
    public String toString() {
        return mItems.toString();
    }
    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // timeItem is final so that the click listeners built below keep the item bound at this
        // position.
        final SchDownloadTimeItem timeItem = items.get(position);
        // The active check runs on every bind, so a new end-time setting only changes the
        // highlight on rows that are rebound. For example, with schDownloadEndTime 3, only the
        // item whose id is 3 gets GENERIC_LIST_ITEM_ACTIVE.
        if (timeItem.id == DataStore.getInstance().getCurrentDownloadSettings().schDownloadEndTime) {
            MaterialItem item = new MaterialItem(holder.itemView, MaterialViewType.GENERIC_LIST_ITEM_ACTIVE, timeItem.text, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both branches attach the same handler, so active and inactive rows
                            // report taps the same way.
                            listener.onListItemClick(timeItem);
                        }
                    });
            Helper.constructMaterialView(activity, item);
        } else {
            MaterialItem item = new MaterialItem(holder.itemView, MaterialViewType.GENERIC_LIST_ITEM, timeItem.text, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onListItemClick(timeItem);
                        }
                    });
            Helper.constructMaterialView(activity, item);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Every position returns 0, so there is a single view type and onCreateViewHolder always
        // builds the same row.
        return 0;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is made once from the first parent's context and reused for later rows.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        return new SimpleViewHolder(inflater.inflate(R.layout.tmpl_genre_list_item, parent, false));
    }
}
