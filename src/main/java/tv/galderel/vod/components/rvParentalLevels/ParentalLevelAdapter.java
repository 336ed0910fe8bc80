/*
 * Shows parental ratings as material-style rows and passes a tapped Rating to OnItemClickListener.
 * On each bind the adapter compares the row's rating code with the parental level code selected in
 * DataStore. That comparison picks the active or plain row style. A MaterialItem wrapping the
 * inflated row view is then handed to Helper.constructMaterialView together with the activity.
 */
package tv.galderel.vod.components.rvParentalLevels;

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
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.utilities.Helper;

public class ParentalLevelAdapter extends FlexibleAdapter<ParentalLevelAdapter.SimpleViewHolder, ArrayList> {

    /**
     * Kept by reference from the constructor, so later changes by the caller alter the item count
     * and the bound rows; RecyclerView only picks them up once the adapter is notified.
     */
    private ArrayList<Rating> ratings = null;
    private LayoutInflater inflater;
    private Activity activity;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * The boolean the listener returns is not read by this adapter.
         */
        boolean onListItemClick(Rating rating);
    }

    public ParentalLevelAdapter(Activity activity, ArrayList<Rating> ratings, OnItemClickListener listener) {
        this.activity = activity;
        this.ratings = ratings;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }

    @Override
    public String toString() {
        return mItems.toString();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final Rating rating = ratings.get(position);

        // contentEquals compares characters, so a selected code of "PG" marks each row whose code
        // is "PG" as active. Several ratings sharing that code would all be marked. The choice is
        // made per bind, so rows show a new selection only after they are rebound.
        if(DataStore.getInstance().getSelectedParentalLevelCode().contentEquals(rating.code)) {
            MaterialItem materialItem = new MaterialItem(holder.itemView, MaterialViewType.PARENTAL_LIST_ITEM_ACTIVE, rating.code, rating.name, rating.descriptionShort, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onListItemClick(rating);
                }
            });
            Helper.constructMaterialView(activity, materialItem);
        } else {
            MaterialItem materialItem = new MaterialItem(holder.itemView, MaterialViewType.PARENTAL_LIST_ITEM, rating.code, rating.name, rating.descriptionShort, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onListItemClick(rating);
                }
            });
            Helper.constructMaterialView(activity, materialItem);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built once from the first parent's context and reused for every later
        // row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new SimpleViewHolder(inflater.inflate(R.layout.tmpl_parental_level_item, parent, false));
    }

    @Override
    public void updateDataSet(String string) { }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View view) {
            super(view);
        }
    }
}
