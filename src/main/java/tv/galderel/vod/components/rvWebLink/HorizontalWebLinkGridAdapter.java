/*
 * Fills a horizontal RecyclerView with web link assets, each drawn as a thumbnail beside its name,
 * summary and a localized "read more" label, all sized from DisplayMgr dimensions. The constructor
 * copies the assets into an internal list through addItem, which sets each asset's imgUrl from the
 * image size matching the configured thumbnail template and scale. When moreSize is above the page
 * size, the constructor appends a synthetic asset with id 100000 and the localized "_More_" name.
 * getItemViewType recognises that asset as type 1, and it is drawn as a text-only tile. Touches
 * are handed to the supplied listener when the finger lifts.
 */
package tv.galderel.vod.components.rvWebLink;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Primary Adapter for Web Link Grid
 */
public class HorizontalWebLinkGridAdapter extends RecyclerView.Adapter<HorizontalWebLinkGridAdapter.SimpleViewHolder> {
    /**
     * Internal list, separate from the constructor's argument; the caller's list never receives
     * the More asset.
     */
    private ArrayList<Asset> items;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    private Context context;

    public HorizontalWebLinkGridAdapter(Activity activity, int moreSize, ArrayList<Asset> items, OnItemClickListener onItemClickListener) {
        this.items = new ArrayList<>();
        this.context = activity;

        // Each asset goes through addItem so its imgUrl is resolved; this writes imgUrl onto the
        // caller's Asset objects themselves.
        for (Asset item : items) {
            this.addItem(item);
        }

        // Strictly greater: with a page size of 10, moreSize 12 adds the More tile while moreSize
        // 10 does not.
        if (moreSize > DisplayMgr.getInstance().getWebLinkGridPageSize()) {
            // Added directly to items, bypassing addItem, so no image lookup is run for this tile.
            Asset asset = new Asset();
            // The id and the localized name together are what getItemViewType tests to recognise
            // this tile.
            asset.id = 100000;
            asset.name = DataStore.getInstance().findResourceString("_More_");
            asset.type = "poster";
            this.items.add(asset);
        }

        this.listener = onItemClickListener;
    }

    public void addItem(Asset item) {
        String tmpl = DisplayMgr.getInstance().getDimensions().webLinkThumb.tmpl;
        String size = DisplayMgr.getInstance().getDimensions().webLinkThumb.size;

        // Every size whose scale matches, inside every image whose template matches, overwrites
        // imgUrl, so the last match wins; with no match imgUrl keeps its previous value.
        for (Image img : item.images) {
            if (img.template.contentEquals(tmpl)) {
                for (Size sz : img.sizes) {
                    if (sz.scale.contentEquals(size)) {
                        item.imgUrl = sz.url;
                    }
                }
            }
        }


        this.items.add(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Nothing is notified here; the RecyclerView refreshes only on a later addItem or a notify
        // from the caller.
        this.items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Asset asset = items.get(position);
        // Both checks must pass; a real asset that happens to have id 100000 but a different name
        // stays type 0.
        if (asset.id == 100000 && asset.name.contentEquals(DataStore.getInstance().findResourceString("_More_"))) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final Asset asset = items.get(position);

        // Replaces the touch listener on every bind, since a view keeps only one, so a recycled
        // row always reports its current asset.
        holder.bind(asset, listener);


        // Logo width divided by logo aspect, plus 0.5 so the later int cast rounds: width 160 with
        // aspect 1.6 gives 100.5, and adding a stdPadding2X of 16 gives 116.5, cast to 116.
        double h = DisplayMgr.getInstance().calculateChannelLogoW() / DisplayMgr.getInstance().getDimensions().channelLogo.aspect + 0.5;
        double gridItemW = DisplayMgr.getInstance().calculateHWebLinkGridItemW();
        double gridItemH = h + context.getResources().getDimension(R.dimen.stdPadding2X);


        RelativeLayout rlGridItem = (RelativeLayout) holder.itemView.findViewById(R.id.rlWebLinkGridItem);

        // Rounds half up: 240.6 becomes floor(241.1) = 241.
        rlGridItem.getLayoutParams().width = (int)Math.floor((gridItemW + 0.5));
        rlGridItem.getLayoutParams().height = (int)gridItemH;

        ImageView imgThumb = (ImageView) holder.itemView.findViewById(R.id.imgThumb);
        // The thumbnail's width is set to the tile's height.
        imgThumb.getLayoutParams().width = (int) gridItemH;

        TextView txtPoster = (TextViewBody) holder.itemView.findViewById(R.id.txtPoster);

        // The More tile hides the info block and shows only the txtPoster label.
        if (getItemViewType(position) == 1) {
            holder.itemView.findViewById(R.id.llWebLinkInfo).setVisibility(View.GONE);

            txtPoster.setText(DataStore.getInstance().findResourceString("_More_"));

            txtPoster.setVisibility(View.VISIBLE);

        } else {
            holder.itemView.findViewById(R.id.llWebLinkInfo).setVisibility(View.VISIBLE);

            TextView txtWebLinkName = (TextViewBody) holder.itemView.findViewById(R.id.txtWebLinkName);

            txtWebLinkName.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);
            txtWebLinkName.setText(asset.name);

            TextView txtWebLinkSummary = (TextViewBody) holder.itemView.findViewById(R.id.txtWebLinkSummary);
            txtWebLinkSummary.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
            txtWebLinkSummary.setText(asset.summary);

            TextView txtWebLinkAction = (TextViewBody) holder.itemView.findViewById(R.id.txtWebLinkAction);
            txtWebLinkAction.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
            txtWebLinkAction.setText(DataStore.getInstance().findResourceString("_Read_More_"));


            // The thumbnail background is the theme's back colour, tinted by white at half alpha
            // through SRC_ATOP.
            int color = UIConfigMgr.getInstance().getColors().back;
            ColorDrawable cd = new ColorDrawable();
            cd.setColor(color);
            cd.setColorFilter(new PorterDuffColorFilter(Helper.adjustAlpha(0xFFFFFFFF, 0.5f), PorterDuff.Mode.SRC_ATOP));
            Helper.setBackgroundAndKeepPadding(imgThumb, cd);


            // Uses the URL chosen in addItem, or whatever imgUrl already held if no size matched.
            ImageLoader.placeImgFromUrl(imgThumb, asset.imgUrl);
        }

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.tmpl_weblink_grid_item, parent, false);

        // The inflated layout is wrapped in a ripple layout, so itemView is the wrapper and the
        // findViewById calls search inside it.
        view = MaterialRippleLayout.on(view)
                .rippleOverlay(true)
                .rippleAlpha(UIConfigMgr.getInstance().getColors().posterTapTransparency)
                .rippleColor(0xFF000000)
                .rippleHover(true)
                .create();

        SimpleViewHolder holder = new SimpleViewHolder(view);
        // Fixed per type at creation, since RecyclerView reuses a holder only for the same view
        // type: type 0 hides txtPoster and gets the app background, type 1 shows txtPoster.
        if (viewType == 0) {
            holder.itemView.findViewById(R.id.txtPoster).setVisibility(View.GONE);
            Helper.setAppBackground(holder.itemView.findViewById(R.id.rlWebLinkGridItem));
        } else {
            holder.itemView.findViewById(R.id.txtPoster).setVisibility(View.VISIBLE);
        }

        return holder;
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {


        SimpleViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(final Asset asset, final HorizontalWebLinkGridAdapter.OnItemClickListener listener) {
            // Reports a click on every ACTION_UP this view receives; returning false leaves each
            // event to the view's own touch handling, such as the ripple.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {

                    } else if (action == MotionEvent.ACTION_UP) {
                        listener.onListItemClick(asset);
                    }
                    return false;
                }
            });
        }

    }

    /**
     * bind ignores the boolean result.
     */
    public interface OnItemClickListener {
        boolean onListItemClick(Asset item);
    }

}
