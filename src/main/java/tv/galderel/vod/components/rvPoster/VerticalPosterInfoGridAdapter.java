/*
 * Feeds a RecyclerView grid of tiles that pair a poster image with the asset's title. Each asset's
 * image URL is resolved once, when the asset is added. Tile height comes from the channel logo
 * dimensions plus a padding resource, and the poster view is made as wide as the tile is high.
 * Tile width comes from the horizontal poster info grid width. Taps reach the listener through a
 * touch listener set on each bind, which passes the event on unconsumed.
 */
package tv.galderel.vod.components.rvPoster;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class VerticalPosterInfoGridAdapter extends RecyclerView.Adapter<VerticalPosterInfoGridAdapter.SimpleViewHolder> {

    /**
     * The Activity from the constructor; onBindViewHolder reads the stdPadding2X dimension through
     * it.
     */
    private Context context;
    private ArrayList<Asset> assets = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        boolean onListItemClick(Asset asset);
    }

    private ArrayList<VerticalPosterInfoGridAdapter.SimpleViewHolder> holders = new ArrayList<>();

    public VerticalPosterInfoGridAdapter(Activity pContext, ArrayList<Asset> pAssets, OnItemClickListener listener) {
        context = pContext;

        for(Asset lAsset : pAssets){
            addItem(lAsset);
        }

        this.listener = listener;
    }

    /**
     * Uses the same resolution as the poster grid: the last size matching the configured poster
     * template and scale sets imgUrl. With no match, imgUrl is left as it was.
     */
    public void addItem(Asset pAsset){
        String lTempl = DisplayMgr.getInstance().getDimensions().poster.tmpl;
        String lSize = DisplayMgr.getInstance().getDimensions().poster.size;

        for(Image lImg: pAsset.images){
            if(lImg.template.contentEquals(lTempl)){
                for(Size lSize2 : lImg.sizes){
                    if(lSize2.scale.contentEquals(lSize))
                        pAsset.imgUrl = lSize2.url;
                }
            }
        }
        assets.add(pAsset);

        // Called once per added asset, so the constructor requests a refresh for each element.
        notifyDataSetChanged();
    }
    public void clearItems(){
        assets.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) { super(itemView); }
        public void bind(final Asset asset, final OnItemClickListener listener) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()){
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // Fires on each lift. The false result below lets the ripple wrapper
                            // still receive the event.
                            listener.onListItemClick(asset);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View convertView;


        // attachToRoot is false because the RecyclerView attaches the view itself.
        convertView = inflater.inflate(R.layout.tmpl_poster_info_grid_item, parent, false);


        MaterialRippleLayout ripple = MaterialRippleLayout.on(convertView)
                .rippleOverlay(true)
                .rippleAlpha(UIConfigMgr.getInstance().getColors().posterTapTransparency)
                .rippleColor(Color.BLACK)
                .rippleHover(true)
                .create();

        SimpleViewHolder lHolder = new VerticalPosterInfoGridAdapter.SimpleViewHolder(ripple);
        // The app background is applied once per created tile, not on each bind, because it takes
        // nothing from the asset.
        Helper.setAppBackground(lHolder.itemView.findViewById(R.id.rlPosterGridItem));

        return lHolder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        Asset asset = assets.get(position);
        holder.bind(asset, listener);
        if (!holders.contains(holder)) {
            holders.add(holder);
        }

        /**
         * Calculate and set view dimensions.
         */
        double defChLogoHeight = DisplayMgr.getInstance().calculateChannelLogoW() / DisplayMgr.getInstance().getDimensions().channelLogo.aspect + 0.5;
        double width = DisplayMgr.getInstance().calculateHPosterInfoGridItemW();
        // The logo height already includes +0.5 before the padding is added, and the (int) cast
        // below truncates. For example, logo width 120 and aspect 1.5 give 80.5; adding 32 px of
        // padding gives 112.5, stored as 112.
        double height = defChLogoHeight + context.getResources().getDimension(R.dimen.stdPadding2X);

        RelativeLayout lRlPosterGridItem = (RelativeLayout)holder.itemView.findViewById(R.id.rlPosterGridItem);
        // Width is rounded half up. Unlike the poster grid, no per-column spacing is subtracted.
        lRlPosterGridItem.getLayoutParams().width = (int) Math.floor(width + 0.5);
        lRlPosterGridItem.getLayoutParams().height = (int)height;

        /**
         * Load the asset image and place the poster.
         */
        ImageView lImgPoster = (ImageView) holder.itemView.findViewById(R.id.imgPoster);
        ViewGroup.LayoutParams lImgParams = lImgPoster.getLayoutParams();
        // Setting the poster width to the tile height makes the poster slot as wide as the tile is
        // tall, 112 px in the example above.
        lImgParams.width = (int)height;
        holder.itemView.findViewById(R.id.llPosterInfo).setVisibility(View.VISIBLE);
        TextViewBody lTxtAssetTitle = (TextViewBody) holder.itemView.findViewById(R.id.txtAssetTitle);
        lTxtAssetTitle.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);
        // This grid shows asset.title, while the poster grid shows asset.name.
        lTxtAssetTitle.setText(asset.title);

        // The app background colour, tinted by a half-alpha white SRC_ATOP filter, sits behind the
        // poster wherever the image does not cover it.
        int lColor = UIConfigMgr.getInstance().getColors().back;
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(lColor);
        cd.setColorFilter(new PorterDuffColorFilter(Helper.adjustAlpha(Color.WHITE, 0.5f), PorterDuff.Mode.SRC_ATOP));
        Helper.setBackgroundAndKeepPadding(lImgPoster, cd);

        // Only the general URL loader is used here; the poster-grid-specific one is not called.
        ImageLoader.placeImgFromUrl(lImgPoster, asset.imgUrl);

    }
}
