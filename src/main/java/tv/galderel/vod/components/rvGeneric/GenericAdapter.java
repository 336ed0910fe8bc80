/*
 * Shows collections as a flat RecyclerView list mixing title rows and clickable item rows. The
 * constructors flatten a parent collection and its children into one ArrayList in display order.
 * getItemViewType then uses each entry's level to pick the layout. Entries at level 0 become
 * clickable material list items that report their collection through OnItemClickListener. Entries
 * at any other level become plain title rows.
 */
package tv.galderel.vod.components.rvGeneric;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class GenericAdapter extends
		RecyclerView.Adapter<GenericAdapter.SimpleViewHolder> {
	private LayoutInflater inflater;
	private ArrayList<Collection> items = null;
	private Activity activity;

	public interface OnItemClickListener {
		boolean onListItemClick(Collection item);
	}

	static class SimpleViewHolder extends RecyclerView.ViewHolder {
		SimpleViewHolder(View itemView) {
			super(itemView);
		}
	}

	private OnItemClickListener itemClickListener;

	/**
	 * The parent is always the first row; its childs are appended only when its level is 1, so a
	 * level-2 parent is shown alone.
	 */
	public GenericAdapter(Activity activity, Collection parentItem,
			OnItemClickListener listener) {

		this.activity = activity;

		items = new ArrayList<Collection>();

		items.add(parentItem);

		if (parentItem.level == 1) {
			for (Collection item : parentItem.childs) {
				items.add(item);
			}
		}
		itemClickListener = listener;
	}

	/**
	 * Flattens one level deep: each collection is followed directly by its own childs. For
	 * example, [A with childs B and C, D] yields A, B, C, D, while grandchildren are never added.
	 */
	public GenericAdapter(Activity activity, ArrayList<Collection> items,
			OnItemClickListener listener) {

		this.activity = activity;

		this.items = new ArrayList<Collection>();
		for (Collection item : items) {
			this.items.add(item);

			if (item.childs != null) {
				for (Collection child : item.childs) {
					this.items.add(child);
				}
			}
		}
		itemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}

		SimpleViewHolder viewHolder;
		View resView;
		// Type 1, meaning level 0, gets the list-item layout; every other level gets the title
		// layout with its text colored from the UI configuration.
		if (viewType == 1) {
			resView = inflater.inflate(R.layout.tmpl_gen_list_item, parent,
					false);
			viewHolder = new SimpleViewHolder(resView);
		} else {
			RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(
					R.layout.tmpl_gen_list_title, parent, false);
			((TextViewBody) itemLayout.findViewById(R.id.txtListItem))
					.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);
			viewHolder = new SimpleViewHolder(itemLayout);
		}
		return viewHolder;

	}

	@Override
	public int getItemViewType(int position) {
		// A level 0 entry maps to 1 and any other level maps to 0; onCreateViewHolder relies on
		// this pairing.
		if (items.get(position).level == 0)
			return 1;
		else
			return 0;
	}

	@Override
	public void onBindViewHolder(SimpleViewHolder holder, final int position) {
		final Collection item = items.get(position);
		if (item.level == 0) {
			// The click listener captures this row's collection, so a click reports the entry
			// bound here, not whatever the row is recycled for later.
			MaterialItem listItem = new MaterialItem(holder.itemView,
					MaterialViewType.GENERIC_LIST_ITEM,
					item.name, true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							itemClickListener.onListItemClick(item);
						}
					});
			Helper.constructMaterialView(activity, listItem);
		} else {
			TextView txtView = (TextView) holder.itemView
					.findViewById(R.id.txtListItem);
			txtView.setText(item.name);
		}
	}
}
