/*
 * Feeds a RecyclerView grid of poster tiles from a list of assets. Each asset's image URL is
 * resolved once, when the asset is added. Each tile is sized, painted and labelled when it is
 * bound. Each bind also records the holder in a list, and the same bind ends by calling
 * updateOverlayInfo, which walks that list to refresh download text on every recorded tile, but
 * only while the current back stack entry's tag contains "DownloadsFr". Which title overlay a tile
 * shows is chosen from that same tag and from the overlay flag in the display dimensions.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class VerticalPosterGridAdapter extends RecyclerView.Adapter<VerticalPosterGridAdapter.SimpleViewHolder> {

    private Context context;
    /**
     * Backing list in display order: grid position n shows assets.get(n), and getItemCount reports
     * its size.
     */
    private ArrayList<Asset> assets = new ArrayList<>();
    /**
     * Created from the first parent passed to onCreateViewHolder and reused for every later
     * inflation.
     */
    private LayoutInflater inflater;
    /**
     * Stored after the constructor's addItem calls; holders only receive it in onBindViewHolder.
     */
    private OnItemClickListener listener;
    public interface OnItemClickListener {
        /**
         * Called on each finger lift over a tile; this adapter ignores the boolean it returns.
         */
        boolean onListItemClick(Asset asset);
    }

    /**
     * Keeps each bound holder once, so it holds no more entries than holders created.
     */
    private ArrayList<VerticalPosterGridAdapter.SimpleViewHolder> holders = new ArrayList<>();

    /**
     * Routes every given asset through addItem so each one gets its image URL resolved. The list
     * itself is not kept, but its assets are changed in place.
     */
    public VerticalPosterGridAdapter(Activity pContext, ArrayList<Asset> pAssets, OnItemClickListener listener) {
        context = pContext;

        for(Asset lAsset : pAssets){
            addItem(lAsset);
        }

        this.listener = listener;
    }

    public void addItem(Asset pAsset){
        // Resolves imgUrl from images whose template equals the configured poster template and,
        // within them, from sizes whose scale equals the configured poster size. Every match
        // overwrites imgUrl, so the last match wins. With no match, imgUrl keeps whatever the
        // asset already held.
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

        // Called once per added asset, so the constructor requests a full refresh for each element
        // it adds.
        notifyDataSetChanged();
    }
    public void clearItems(){
        assets.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type, any created holder can be rebound to any position.
        return 0;
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) { super(itemView); }
        public void bind(final Asset asset, final OnItemClickListener listener) {
            // Replacing the touch listener on every bind keeps the captured asset in step with the
            // position the holder now shows.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()){
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // Fires on every lift, including one that ends a move.
                            listener.onListItemClick(asset);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the ripple wrapper and other
                    // handlers still receive it.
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


        // attachToRoot is false because the RecyclerView attaches the returned view itself.
        convertView = inflater.inflate(R.layout.tmpl_poster_grid_item, parent, false);


        // The inflated tile is wrapped in a ripple layout. That wrapper becomes the holder's
        // itemView, so the later findViewById calls search inside it.
        MaterialRippleLayout ripple = MaterialRippleLayout.on(convertView)
                .rippleOverlay(true)
                .rippleAlpha(UIConfigMgr.getInstance().getColors().posterTapTransparency)
                .rippleColor(Color.BLACK)
                .rippleHover(true)
                .create();

        return new VerticalPosterGridAdapter.SimpleViewHolder(ripple);
    }

    /**
     * Update UI text values if it is required by current display mode.
     */
    public void updateOverlayInfo(){
        // Outside a back stack entry whose tag contains DownloadsFr, this returns without touching
        // any tile.
        if(ScreenMgr.getCurrentBackStackItem().tag.contains("DownloadsFr")){
            // Walks every holder recorded so far, not only the one just bound, so a single call
            // refreshes all tiles that still have a layout position.
            for(int i = 0; i < holders.size(); i++) {

                try {

                    SimpleViewHolder holder = holders.get(i);
                    // Each holder is paired with the asset at its layout position. The catch skips
                    // holders that are not bound to a position in the asset list.
                    Asset asset = assets.get(holder.getLayoutPosition());

                    // Builds an AssetVideo holding only the asset's id, name and the asset itself,
                    // with an empty stream URL and role. It is the key for looking up the current
                    // user's download.
                    AssetVideo video = new AssetVideo();
                    video.id = asset.id;
                    video.name = asset.name;
                    video.streamUrl = "";
                    video.videoRole = "";
                    video.asset = asset;

                    HSSDownload download = DeodServiceClient.getInstance().getClient().getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), video);

                    if (download != null) {

                        LinearLayout lLlInfo = (LinearLayout) holder.itemView.findViewById(R.id.llDownloadInfo);
                        TextViewBody lTxtAssetTitle = (TextViewBody) lLlInfo.findViewById(R.id.txtDownloadingAssetName);
                        TextViewBody lTxtUpdate = (TextViewBody) lLlInfo.findViewById(R.id.txtDownloadInfo);
                        TextViewBody lTxtDownloadPercentage = (TextViewBody) lLlInfo.findViewById(R.id.txtDownloadPercentage);

                        DataStore lDs = DataStore.getInstance();
                        lTxtAssetTitle.setText(asset.name);
                        lTxtAssetTitle.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                        lTxtAssetTitle.setVisibility(View.VISIBLE);

                        // For a running download, shows the downloading label and a whole
                        // percentage. The cast truncates, so 42.9 is shown as 42%.
                        if (download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING
                                && download.getState() == HSSDownloadState.RUNNING) {
                            lTxtUpdate.setText(lDs.findResourceString("_Downloading_"));
                            lTxtUpdate.setTextColor(UIConfigMgr.getInstance().getColors().primaryAccent);
                            lTxtUpdate.setCustomFont(this.context, "MONTSERRAT_SEMI_BOLD");
                            lTxtDownloadPercentage.setText((int) download.getPercentComplete() + "%");
                            lTxtDownloadPercentage.setTextColor(UIConfigMgr.getInstance().getColors().primaryAccent);
                            lTxtDownloadPercentage.setCustomFont(this.context, "MONTSERRAT_SEMI_BOLD");
                            lTxtDownloadPercentage.setVisibility(View.VISIBLE);
                            lTxtUpdate.setVisibility(View.VISIBLE);
                            lLlInfo.setVisibility(View.VISIBLE);
                        } else if (download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING
                                && (download.getState() == HSSDownloadState.PAUSED
                                || download.getState() == HSSDownloadState.WAITING)) {
                            // A PAUSED or WAITING download whose status is still downloading
                            // lands here.
                            lTxtUpdate.setText(lDs.findResourceString("_Download_Failed_Try_Again_"));
                            lTxtUpdate.setTextColor(UIConfigMgr.getInstance().getColors().primaryAccent);
                            lTxtUpdate.setCustomFont(this.context, "MONTSERRAT_SEMI_BOLD");
                            lTxtDownloadPercentage.setVisibility(View.GONE);
                            lTxtUpdate.setVisibility(View.VISIBLE);
                            lLlInfo.setVisibility(View.VISIBLE);
                        } else if (download.getStatus() == HSSDownloadStatus.STATUS_FINISHED) {
                            lTxtUpdate.setVisibility(View.GONE);
                            lTxtDownloadPercentage.setVisibility(View.GONE);
                            lLlInfo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When the asset has no download, the whole info block is hidden.
                        holder.itemView.findViewById(R.id.llDownloadInfo).setVisibility(View.GONE);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        Asset asset = assets.get(position);
        // The holder is rebound before it is recorded, so updateOverlayInfo sees the new position.
        holder.bind(asset, listener);
        // A holder is added only once, even when it is bound again.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }

        /**
         * Calculate and set view dims.
         */
        double width = DisplayMgr.getInstance().calculateVPosterGridItemW();

        // Spacing is rounded half up; for example, 7.6 becomes floor(8.1) = 8.
        int spacing = (int) Math.floor(DisplayMgr.getInstance().getDimensions().vGrid.spacing + 0.5);
        // The first tile of each row, where the position is a multiple of the per-row count, gets
        // no spacing. The per-row count must be nonzero, or the modulo throws.
        spacing = position % DisplayMgr.getInstance().getDimensions().vGrid.itemCount == 0 ? 0 : spacing;

        RelativeLayout lRlPosterGridItem = (RelativeLayout)holder.itemView.findViewById(R.id.rlPosterGridItem);
        // Every tile except the first in its row is narrowed by the spacing. With width 180.4,
        // spacing 8 and three per row, position 0 gets 180 px, and positions 1 and 2 get 172.
        lRlPosterGridItem.getLayoutParams().width = (int) Math.floor(width + 0.5) - spacing;
        // Height uses the unreduced width divided by the poster aspect, rounded half up, so all
        // tiles in a row get the same height. For width 180.4 and aspect 0.675 this is
        // floor(267.76) = 267.
        lRlPosterGridItem.getLayoutParams().height = (int) Math.floor((width / DisplayMgr.getInstance().getDimensions().poster.aspect) + 0.5);

        /**
         * Load the asset image and place the poster.
         */
        ImageView lImgPoster = (ImageView) holder.itemView.findViewById(R.id.imgPoster);

        // The app background colour, tinted by a half-alpha white SRC_ATOP filter, becomes the
        // poster view's background and shows wherever the loaded image does not cover it.
        int lColor = UIConfigMgr.getInstance().getColors().back;
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(lColor);
        cd.setColorFilter(new PorterDuffColorFilter(Helper.adjustAlpha(Color.WHITE, 0.5f), PorterDuff.Mode.SRC_ATOP));
        Helper.setBackgroundAndKeepPadding(lImgPoster, cd);

        // Both loaders receive the same URL, in this order.
        ImageLoader.placeImgFromUrl(lImgPoster, asset.imgUrl);
        ImageLoader.placeVGridPoster(lImgPoster, asset.imgUrl);

        /**
         * Checking is require to display the overlay info.
         */

        String lTag = ScreenMgr.getCurrentBackStackItem().tag;

        // The collection, search and playlist title overlays appear only when the grid dimensions
        // enable overlay info. The tag checks use contains and are separate ifs, so every matching
        // branch runs.
        if(DisplayMgr.getInstance().getDimensions().vGrid.overlayInfo){
            if(lTag.contains("VodCollectionFr")) {
                LinearLayout lLlInfo = (LinearLayout) holder.itemView.findViewById(R.id.llAssetInfo);
                TextViewBody lTxtAssetTitle = (TextViewBody) holder.itemView.findViewById(R.id.txtAssetName);
                lTxtAssetTitle.setText(asset.name);
                lTxtAssetTitle.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                lTxtAssetTitle.setVisibility(View.VISIBLE);
                lLlInfo.setVisibility(View.VISIBLE);
            }
            if(lTag.contains("SearchFr")) {
                LinearLayout lLlInfo = (LinearLayout) holder.itemView.findViewById(R.id.llAssetInfo);
                final TextViewBody lTxtAssetTitle = (TextViewBody) holder.itemView.findViewById(R.id.txtAssetName);
                lTxtAssetTitle.setText(asset.name);
                lTxtAssetTitle.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                lTxtAssetTitle.setVisibility(View.VISIBLE);
                lLlInfo.setVisibility(View.VISIBLE);
            }
            if(lTag.contains("PlaylistFr")) {
                LinearLayout lLlInfo = (LinearLayout) holder.itemView.findViewById(R.id.llAssetInfo);
                final TextViewBody lTxtAssetTitle = (TextViewBody) holder.itemView.findViewById(R.id.txtAssetName);
                lTxtAssetTitle.setText(asset.name);
                lTxtAssetTitle.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                lTxtAssetTitle.setVisibility(View.VISIBLE);
                lLlInfo.setVisibility(View.VISIBLE);
            }
        }

        // The rented or owned overlay is shown whatever the overlay flag says. It adds a time-left
        // line under the title.
        if(lTag.contains("RentedOwnedFr")) {
            LinearLayout lLlInfo = (LinearLayout) holder.itemView.findViewById(R.id.llAssetInfo);
            final TextViewBody lTxtAssetTitle = (TextViewBody) holder.itemView.findViewById(R.id.txtAssetName);
            final TextViewBody lTxtTimeLeft = (TextViewBody) holder.itemView.findViewById(R.id.txtTimeLeft);
            lTxtAssetTitle.setText(asset.name);

            String lExpInfoText = DataStore.getInstance().findResourceString("_Expired_");
            // expiresIn is split as seconds: 3725 gives 1 h, 2 min and 5 s and prints 01:02:05.
            // %02d widens past two digits, so 100 hours prints as 100. Zero or a negative value
            // keeps the expired text.
            int lExpInfo = asset.expiresIn;
            if(lExpInfo > 0){
                int hours = lExpInfo / 3600;
                int minutes = (lExpInfo % 3600) / 60;
                int seconds = lExpInfo % 60;
                lExpInfoText = DataStore.getInstance().findResourceString("_Time_left_") + ": " + String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }

            lTxtTimeLeft.setText(lExpInfoText);
            lTxtAssetTitle.setVisibility(View.VISIBLE);
            lTxtAssetTitle.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
            lTxtTimeLeft.setVisibility(View.VISIBLE);
            lTxtTimeLeft.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
            lLlInfo.setVisibility(View.VISIBLE);
        }

        /**
         * Updating download related info.
         */
        updateOverlayInfo();
    }
}
