/*
 * Binds a list of SeasonListItem to rows inflated from the generic list item layout. Each bind
 * builds a MaterialItem from the item's name and a click handler, and Helper.constructMaterialView
 * styles the row from it. The constructor's list is kept by reference, so later changes to it show
 * only after a notify call.
 */
package tv.galderel.vod.components.rvSeason;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.utilities.Helper;

/**
 * Lists a show's seasons as generic list rows; tapping a row hands its item to the listener.
 */
public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SimpleViewHolder> {
    private LayoutInflater inflater;
    /**
     * Must not be null: getItemCount and binding read it directly.
     */
    private ArrayList<SeasonListItem> items;
    private Activity activity;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        boolean onListItemClick(SeasonListItem seasonListItem);
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public SeasonAdapter(Activity activity, ArrayList<SeasonListItem> items, OnItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context, then reused for later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new SimpleViewHolder(inflater.inflate(R.layout.tmpl_gen_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // Final so the click handler keeps the item bound here, not the position.
        final SeasonListItem item = items.get(position);
        MaterialItem listItem = new MaterialItem(holder.itemView, MaterialViewType.GENERIC_LIST_ITEM,
                item.getName(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener's boolean result is ignored; the listener must be non-null
                        // when a row is tapped.
                        itemClickListener.onListItemClick(item);
                    }
                });
        // Runs on every bind, recycled rows included.
        Helper.constructMaterialView(activity, listItem);
    }
}
