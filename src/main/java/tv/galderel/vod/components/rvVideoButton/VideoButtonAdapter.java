/*
 * Shows a list of VideoButton objects in a RecyclerView, with a separate layout for download
 * buttons. getItemViewType maps each button to view type 0 or 1, and onCreateViewHolder inflates
 * the template for that type. onBindViewHolder then builds a MaterialItem around the holder's view
 * through Helper.constructMaterialView and caches it on the button. The holder records which
 * button it last received, and that record plus the cached MaterialItem decide whether a bind
 * rebuilds anything. The list passed to the constructor is kept by reference, not copied.
 */
package tv.galderel.vod.components.rvVideoButton;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.FlexibleAdapter;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.utilities.Helper;

public class VideoButtonAdapter extends FlexibleAdapter<VideoButtonAdapter.SimpleViewHolder, VideoButton> {

    /**
     * The same list object the caller passed in; changes the caller makes to it directly are not
     * reported to the RecyclerView, only those made through addItem.
     */
    private ArrayList<VideoButton> items;
    private LayoutInflater inflater;

    private Activity activity;

    public VideoButtonAdapter(Activity activity, ArrayList<VideoButton> items) {
        this.activity = activity;
        this.items = items;
    }

    public void addItem(VideoButton item) {
        this.items.add(item);
        // Redraws every row, not just the appended one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only BUTTON_TYPE_DOWNLOAD gets type 1; every other type, BTN_DOWNLOAD_CANCEL_REMOVE
        // included, shares type 0 and its holders.
        if (items.get(position).getType() == Common.ButtonType.BUTTON_TYPE_DOWNLOAD) {
            return 1;
        }
        return 0;
    }

    public ArrayList<VideoButton> getItems() {
        return this.items;
    }

    @Override
    public String toString() {
        return this.mItems.toString();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final VideoButton videoButton = items.get(position);

        // The material view is built when the button is first bound or lands on a different holder.
        // Later binds of the same button to the same holder skip this, so text or listener changes
        // made after that bind are not applied.
        if (videoButton.material == null || holder.boundButton != videoButton) {
            holder.boundButton = videoButton;
            // A cancel/remove button is built as a secondary button and then hidden at three
            // levels (material parent, button frame, whole row), so it still counts in
            // getItemCount but takes no space.
            if (videoButton.getType() == Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE) {
                videoButton.material = new MaterialItem(holder.itemView, MaterialViewType.BUTTON_SECONDARY, videoButton.getText(), false, videoButton.getClickListener());
                Helper.constructMaterialView(activity, videoButton.material);

                FrameLayout fl = (FrameLayout) videoButton.material.rlParent.findViewById(R.id.flButtonFrame);
                videoButton.material.rlParent.setVisibility(View.GONE);
                fl.setVisibility(View.GONE);
                holder.itemView.setVisibility(View.GONE);

            } else {
                // Holders of type 0 are recycled between cancel/remove buttons and other buttons,
                // so a holder hidden by an earlier bind must be made visible again here.
                holder.itemView.setVisibility(View.VISIBLE);
                videoButton.material = new MaterialItem(holder.itemView, MaterialViewType.BUTTON_ACCENT, videoButton.getText(), true, videoButton.getClickListener());
                Helper.constructMaterialView(activity, videoButton.material);

            }

        }

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            // Created once from the first parent's context and reused for every later holder.
            inflater = LayoutInflater.from(parent.getContext());
        }
        String s = "viewType: " + viewType;

        // Type 0 uses tmpl_button; any other value, which getItemViewType gives only for download
        // buttons, uses tmpl_button_download.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.tmpl_button, parent, false);
            return new SimpleViewHolder(view);

        } else {
            View view = inflater.inflate(R.layout.tmpl_button_download, parent, false);
            return new SimpleViewHolder(view);
        }


    }

    @Override
    public void updateDataSet(String data) {

    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Last button bound to this holder, compared by identity; it is null on a new holder, so
         * the first bind always builds the view.
         */
        VideoButton boundButton;

        SimpleViewHolder(View itemView) {
            super(itemView);
        }

    }


    public interface OnItemClickListener {

        boolean onListItemClick(VideoButton item);
    }


}
