/*
 * Supplies a RecyclerView with poster tiles whose size and image come from the DisplayMgr
 * dimensions. The constructor passes each given asset through addItem, which picks its image URL,
 * then appends a synthetic More asset when totalCount exceeds the grid page size. getItemViewType
 * marks that synthetic entry as type 1 and real assets as type 0. onCreateViewHolder uses the type
 * to set title visibility and background once per holder, while onBindViewHolder sizes the tile
 * and fills in the label or image for each row. Taps reach the OnItemClickListener through a touch
 * listener set on every bind.
 */
package tv.galderel.vod.components.rvPoster;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class HorizontalPosterGridAdapter extends RecyclerView.Adapter<HorizontalPosterGridAdapter.SimpleViewHolder> {


    /**
     * Receives the asset under the finger when a touch ends on a tile, including the synthetic
     * More asset with id 100000.
     */
    public interface OnItemClickListener {
        public boolean onListItemClick(Asset item);
    }

    /**
     * Real assets in the order given, then at most one More entry appended by the constructor.
     */
    private ArrayList<Asset> items;
    private LayoutInflater inflater;
    private HorizontalPosterGridAdapter.OnItemClickListener itemClickListener;


    /**
     * The assets are copied into a new list, so later changes to the caller's list do not reach
     * the adapter, but each Asset object is shared and gets its imgUrl overwritten by addItem.
     */
    public HorizontalPosterGridAdapter(Activity context, int totalCount, ArrayList<Asset> items, HorizontalPosterGridAdapter.OnItemClickListener itemClickListener) {
        this.items = new ArrayList<>();
        for (Asset item : items) {
            addItem(item);
        }
        // For example, with a page size of 20, a totalCount of 21 adds the More tile and a
        // totalCount of 20 does not.
        if (totalCount > DisplayMgr.getInstance().getGridPageSize()) {
            Asset more = new Asset();
            // This id together with the localised More name is what getItemViewType checks to
            // classify the entry as type 1.
            more.id = 100000;
            more.name = DataStore.getInstance().findResourceString("_More_");
            more.type = "poster";
            this.items.add(more);
        }
        this.itemClickListener = itemClickListener;
    }


    /**
     * item.type, item.images and every template, sizes and scale must be non-null, or
     * contentEquals and the loops throw a NullPointerException.
     */
    public void addItem(Asset item) {
        String currTmpl;
        String currSize;
        if (item.type.contentEquals("channel")) {
            currTmpl = DisplayMgr.getInstance().getDimensions().channelLogo.tmpl;
            currSize = DisplayMgr.getInstance().getDimensions().channelLogo.size;
        } else {
            currTmpl = DisplayMgr.getInstance().getDimensions().poster.tmpl;
            currSize = DisplayMgr.getInstance().getDimensions().poster.size;
        }
        // Every matching template and scale pair is visited, so the last match wins; if nothing
        // matches, imgUrl keeps whatever value the asset already had.
        for (Image img : item.images) {
            if (img.template.contentEquals(currTmpl)) {
                for (Size size : img.sizes) {
                    if (size.scale.contentEquals(currSize)) {
                        item.imgUrl = size.url;
                    }
                }
            }
        }
        this.items.add(item);
        // Refreshes the whole list on every add, so the constructor's loop triggers one full
        // refresh per asset.
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Asset asset = items.get(position);
        // Both checks must hold, so a real asset that happens to have id 100000 stays type 0
        // unless its name also equals the More resource string.
        if (asset.id == 100000 && asset.name.contentEquals(DataStore.getInstance().findResourceString("_More_"))) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {
        final Asset data = items.get(position);
        // Set again on every bind because a recycled holder shows other positions, and the
        // callback must report the asset shown now.
        viewHolder.bindTouchListener(data, itemClickListener);
        // measure poster image
        double imgWidth = DisplayMgr.getInstance().calculateHPosterGridItemW();
        RelativeLayout rl = (RelativeLayout) viewHolder.itemView.findViewById(R.id.rlPosterGridItem);
        // Adding 0.5 before floor rounds to the nearest pixel: a width of 200.0 stays 200, and
        // with aspect 0.7 the height is floor(285.71 + 0.5) = 286.
        rl.getLayoutParams().width = (int) Math.floor(imgWidth + 0.5);
        double aspect = data.type.contentEquals("channel") ? DisplayMgr.getInstance().getDimensions().channelLogo.aspect : DisplayMgr.getInstance().getDimensions().poster.aspect;
        rl.getLayoutParams().height = (int) Math.floor((imgWidth / aspect) + 0.5);

        ImageView imgPoster = (ImageView) viewHolder.itemView.findViewById(R.id.imgPoster);
        TextView txtPoster = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtPoster);
        if (getItemViewType(position) == 1) {
            // More
            txtPoster.setText(DataStore.getInstance().findResourceString("_More_"));
            txtPoster.setVisibility(View.VISIBLE);
        } else {
            // Poster
            if (DisplayMgr.getInstance().getDimensions().hGrid.overlayInfo) {
                // overlay info
                LinearLayout llInfo = (LinearLayout) viewHolder.itemView.findViewById(R.id.llAssetInfo);
                TextView txtName = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtAssetName);
                txtName.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                txtName.setText(data.title);
                txtName.setVisibility(View.VISIBLE);
                llInfo.setVisibility(View.VISIBLE);
            }
            int backColor = UIConfigMgr.getInstance().getColors().back;
            ColorDrawable cd = new ColorDrawable();
            cd.setColor(backColor);
            // SRC_ATOP draws half-transparent white over the back colour, so the image view's
            // background is a lightened version of the theme colour.
            cd.setColorFilter(new PorterDuffColorFilter(Helper.adjustAlpha(Color.WHITE, 0.5f), PorterDuff.Mode.SRC_ATOP));
            Helper.setBackgroundAndKeepPadding(imgPoster, cd);
            ImageLoader.placeImgFromUrl(imgPoster, data.imgUrl);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int ItemType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View itemView = inflater.inflate(R.layout.tmpl_poster_grid_item, parent, false);
        // tap transparency
        MaterialRippleLayout layout = MaterialRippleLayout.on(itemView)
                .rippleOverlay(true)
                .rippleAlpha(UIConfigMgr.getInstance().getColors().posterTapTransparency)
                .rippleColor(Color.BLACK)
                .rippleHover(true)
                .create();
        // holder.itemView is the layout returned by create(), and every later findViewById lookup
        // goes through it.
        SimpleViewHolder holder = new SimpleViewHolder(layout);

        // This setup is done once per holder because RecyclerView only gives a holder rows of the
        // view type it was created for. Type 1 shows the More label on the secondary colour.
        if (ItemType == 0) {
            // hide title
            holder.itemView.findViewById(R.id.txtPoster).setVisibility(View.GONE);
        } else {
            // secondary background for title
            holder.itemView.findViewById(R.id.txtPoster).setVisibility(View.VISIBLE);
            Helper.setBackgroundAndKeepPadding(holder.itemView, new ColorDrawable(UIConfigMgr.getInstance().getColors().secondary));
        }
        return holder;
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        SimpleViewHolder(View itemView) {
            super(itemView);
        }

        public void bindTouchListener(final Asset item, final HorizontalPosterGridAdapter.OnItemClickListener listener) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // do nothing
                            break;
                        case MotionEvent.ACTION_UP:
                            // Fires on each ACTION_UP whatever the gesture was; ACTION_DOWN and
                            // all other actions are ignored.
                            listener.onListItemClick(item);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own onTouchEvent
                    // still runs.
                    return false;
                }
            });
        }

    }
}
