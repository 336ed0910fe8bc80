/*
 * Renders a flat list of DebugListItem entries in two kinds of row. Level 0 entries become
 * key/value rows; any other level becomes a colored title row that shows only the key.
 * getItemViewType turns the level into view type 1 or 0. onCreateViewHolder inflates the matching
 * layout and colors it if it is a title, and onBindViewHolder fills in the text. The items are
 * copied into the adapter's own list at construction.
 */
package tv.galderel.vod.components.rvDebug;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.FlexibleAdapter;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class DebugListAdapter extends FlexibleAdapter<DebugListAdapter.SimpleViewHolder, ArrayList> {
    private LayoutInflater inflater;
    private ArrayList<DebugListItem> items = null;

    /* ************************************************
     * Constructor
     ************************************************ */

    public DebugListAdapter(Activity activity, List<DebugListItem> items) {
        // Copied one element at a time, so later additions or removals on the caller's list do not
        // change the rows; an empty list gives no rows.
        this.items = new ArrayList<>(items.size());

        for (DebugListItem item : items) {
            this.items.add(item);
        }
    }

    /* ************************************************
     * Overrides
     ************************************************ */

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DebugListItem item = items.get(position);

        // The mapping is inverted relative to the level: level 0 gives type 1, the key/value
        // layout, while for example level 2 gives type 0, the title layout.
        if (item.getLevel() != 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return  mItems.toString();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        DebugListItem item = items.get(position);

        holder.bind(item);

        TextViewBody tvKey = holder.itemView.findViewById(R.id.txtKey);
        tvKey.setText(item.getKey());

        // Only level-0 rows have a value view to fill; title rows show just the key.
        if (item.getLevel() == 0) {
            final TextViewBody tvValue = holder.itemView.findViewById(R.id.txtValue);
            tvValue.setText(item.getValue());

            // A repeat limit of -1 makes the marquee scroll without end. A TextView only runs its
            // marquee while focused or selected, which is why the focusable flags are set as well.
            tvValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvValue.setMarqueeRepeatLimit(-1);
            tvValue.setHorizontallyScrolling(true);
            tvValue.setFocusable(true);
            tvValue.setFocusableInTouchMode(true);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }

        // Type 1 comes only from level-0 items, so this is the key/value layout.
        if (viewType == 1) {
            View itemView = this.inflater.inflate(R.layout.tmpl_debug_list_item, parent, false);
            final SimpleViewHolder holder = new SimpleViewHolder(itemView);

            return holder;
        } else {
            LinearLayout tmpl_debug_list_title = (LinearLayout) this.inflater.inflate(R.layout.tmpl_debug_list_title, parent, false);
            TextViewBody tvKey = tmpl_debug_list_title.findViewById(R.id.txtKey);
            // Title colors are set once, when the holder is created, not on each bind.
            // RecyclerView reuses a holder only for the same view type, so recycled title rows
            // keep these colors.
            Helper.setBackgroundAndKeepPadding(tmpl_debug_list_title, new ColorDrawable(UIConfigMgr.getInstance().getColors().primary));
            tvKey.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);

            return new SimpleViewHolder(tmpl_debug_list_title);
        }
    }

    @Override
    public void updateDataSet(String param) { }

    /* ************************************************
     * Embedded Classes/Interfaces
     ************************************************ */

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(DebugListItem item) {

        }
    }
}
