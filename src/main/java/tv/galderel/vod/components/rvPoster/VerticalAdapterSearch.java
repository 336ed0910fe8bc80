/*
 * Adapter that turns a list of assets into search-result rows for a RecyclerView, each with a
 * poster, type and name, a share button, an add-to dialog (playlist or favorites) and a like
 * button with touch colouring. addItem picks each asset's poster URL from the display dimensions
 * before storing it, and filterList swaps in a whole list. Binding records every view holder and
 * then calls updateOverlayInfo, which revisits all recorded holders on the downloads screen to
 * show download progress. Several parts of the binding depend on the tag of the current back-stack
 * screen.
 */
package tv.galderel.vod.components.rvPoster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.ImageLoader;

/**
 * RecyclerView Vertical Poster Adapter
 * <p/>
 */

public class VerticalAdapterSearch extends RecyclerView.Adapter<VerticalAdapterSearch.SimpleViewHolder> {

    private static final String TAG = "VerticalAdapterSearch";
    /**
     * Created on the first onCreateViewHolder from the parent's context and reused for every later
     * row.
     */
    private LayoutInflater inflater;
    /**
     * Passed to each holder's bind and called with the row's asset when a touch on the row ends.
     */
    private OnItemClickListener listener;
    // items
    private ArrayList<Asset> assets = new ArrayList<Asset>();
    /**
     * Each bound holder is recorded here once. Recycled holders are reused, so the list stays
     * bounded by the number of holders created.
     */
    private ArrayList<SimpleViewHolder> holders = new ArrayList<SimpleViewHolder>();
    /**
     * The activity from the constructor, used to start the share chooser, build dialogs, show
     * toasts and set fonts on overlay text.
     */
    private Context context;

    /**
     * Each asset goes through addItem so its poster URL is chosen. The listener is assigned only
     * after the loop, and each holder reads it from the field when it is bound.
     */
    public VerticalAdapterSearch(Activity act, ArrayList<Asset> assets, OnItemClickListener listener) {
        context = act;

        for (Asset asset : assets) {
            addItem(asset);
        }

        this.listener = listener;

    }


    /**
     * Walks every image of the asset and keeps only those whose template equals the configured
     * poster template, then every size whose scale equals the configured size. When several sizes
     * match, the last one wins. With no match, imgUrl keeps whatever it held before. The asset
     * object passed in is changed, and every call notifies, so a constructor given n assets sends
     * n notifications.
     */
    public void addItem(Asset asset) {

        String tmpl = DisplayMgr.getInstance().getDimensions().poster.tmpl;
        String size = DisplayMgr.getInstance().getDimensions().poster.size;

        // select poster image
        for (Image image : asset.images) {

            // contentEquals is an exact, case-sensitive comparison of characters.
            if (image.template.contentEquals(tmpl)) {
                for (Size sz : image.sizes) {
                    if (sz.scale.contentEquals(size)) {
                        asset.imgUrl = sz.url;
                    }
                }
            }
        }

        assets.add(asset);

        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the RecyclerView, so a caller has to notify or add items
     * afterwards to keep the shown count in step.
     */
    public void clearItems() {
        assets.clear();
    }

    // Replace the items with the given (filtered) list
    public void filterList(ArrayList<Asset> arrayList) {
        // Stores the caller's list itself, not a copy, so later addItem or clearItems calls change
        // that list as well. Assets arriving this way skip the poster selection in addItem and
        // keep whatever imgUrl they already carry.
        assets = arrayList;
        notifyDataSetChanged();
    }


    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    @Override
    public int getItemCount() {
        // Reads the current list, so after filterList the count comes from the replacement list.
        return assets.size();
    }


    /**
     * update overlay info
     */
    public void updateOverlayInfo() {

        // Download overlays apply only while the current back-stack screen's tag contains
        // "DownloadsFr". On any other screen this method does nothing.
        String currItemTag = ScreenMgr.getCurrentBackStackItem().tag;

        if (currItemTag.contains("DownloadsFr")) {
            // Covers every holder ever recorded, not only those on screen, and each one uses the
            // asset from its latest bind.
            for (int i = 0; i < holders.size(); i++) {
                try {
                    SimpleViewHolder holder = holders.get(i);

                    // Uses the asset this holder was last bound to.
                    Asset item = holder.boundItem;

                    // Builds a minimal video record whose stream URL and role are empty strings.
                    // It serves only as the key for looking up the current user's download of this
                    // asset.
                    AssetVideo streamInfo = new AssetVideo();

                    streamInfo.id = item.id;
                    streamInfo.name = item.name;
                    streamInfo.streamUrl = "";
                    streamInfo.videoRole = "";
                    streamInfo.asset = item;

                    HSSDownload download = DeodServiceClient.getInstance().getClient()
                            .getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), streamInfo);

                    // An asset with no download gets its row's overlay hidden.
                    if (download != null) {

                        LinearLayout llDownloadInfo = (LinearLayout) holder.itemView.findViewById(R.id.llDownloadInfo);

                        TextView txtDownloadingAssetName = (TextViewBody) llDownloadInfo.findViewById(R.id.txtDownloadingAssetName);
                        TextViewBody txtDownloadInfo = (TextViewBody) llDownloadInfo.findViewById(R.id.txtDownloadInfo);
                        TextViewBody txtDownloadPercentage = (TextViewBody) llDownloadInfo.findViewById(R.id.txtDownloadPercentage);

                        DataStore dataStore = DataStore.getInstance();

                        txtDownloadingAssetName.setText(item.name);
                        txtDownloadingAssetName.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                        txtDownloadingAssetName.setVisibility(View.VISIBLE);

                        // Three cases. Downloading and running shows a label and a percentage.
                        // Downloading but paused or waiting shows the failure text with no
                        // percentage. Finished shows only the name. Any other status and state
                        // leaves the overlay as it was. For example, 42.7 percent complete is cast
                        // down to 42 and shown as "42%".
                        if (download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING && download.getState() == HSSDownloadState.RUNNING) {

                            txtDownloadInfo.setText(dataStore.findResourceString("_Downloading_"));
                            txtDownloadInfo.setTextColor(UIConfigMgr.getInstance().getColors().primaryAccent);
                            txtDownloadInfo.setCustomFont(context, "MONTSERRAT_SEMI_BOLD");

                            txtDownloadPercentage.setText((int) download.getPercentComplete() + "%");
                            txtDownloadPercentage.setTextColor(UIConfigMgr.getInstance().getColors().primaryAccent);
                            txtDownloadPercentage.setCustomFont(context, "MONTSERRAT_SEMI_BOLD");

                            txtDownloadPercentage.setVisibility(View.VISIBLE);
                            txtDownloadInfo.setVisibility(View.VISIBLE);

                            llDownloadInfo.setVisibility(View.VISIBLE);

                        } else if (download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING && (download.getState() == HSSDownloadState.PAUSED || download.getState() == HSSDownloadState.WAITING)) {

                            // Reached for a downloading download that is paused or waiting.
                            txtDownloadInfo.setText(dataStore.findResourceString("_Download_Failed_Try_Again_"));

                            txtDownloadInfo.setTextColor(UIConfigMgr.getInstance().getColors().primaryAccent);
                            txtDownloadInfo.setCustomFont(context, "MONTSERRAT_SEMI_BOLD");

                            txtDownloadPercentage.setVisibility(View.GONE);

                            txtDownloadInfo.setVisibility(View.VISIBLE);
                            llDownloadInfo.setVisibility(View.VISIBLE);

                        } else if (download.getStatus() == HSSDownloadStatus.STATUS_FINISHED) {

                            txtDownloadInfo.setVisibility(View.GONE);
                            txtDownloadPercentage.setVisibility(View.GONE);

                            llDownloadInfo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.itemView.findViewById(R.id.llDownloadInfo).setVisibility(View.GONE);
                    }

                } catch (IndexOutOfBoundsException exception) {

                    // Only an index error is caught. The loop then moves on to the next holder,
                    // and any other exception leaves the method.
                    exception.printStackTrace();

                }
            }
        }
    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }

        // The inflated row is wrapped in a ripple layout, so itemView is the wrapper, and later
        // findViewById calls search inside it. The ripple opacity comes from the colour
        // configuration.
        return new SimpleViewHolder(
                MaterialRippleLayout.on(inflater.inflate(R.layout.tmpl_item_search, viewGroup, false))
                        .rippleOverlay(true)
                        .rippleAlpha(UIConfigMgr.getInstance().getColors().posterTapTransparency)
                        .rippleColor(Color.BLACK)
                        .rippleHover(true)
                        .create()
        );
    }

    @Override
    public int getItemViewType(int position) {
        return 0;//as there is only one item type in this scenario
    }

    /**
     * The position is captured as final, so the click handlers below read assets.get(position)
     * when they run, not when they are bound. The method ends by calling updateOverlayInfo, so on
     * the downloads screen every bind repeats one download lookup per recorded holder.
     */
    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, final int position) {


        final Asset item = assets.get(position);
        // Sets the holder's boundItem, which updateOverlayInfo reads, and installs the row's touch
        // listener.
        viewHolder.bind(item, listener);

        if (!holders.contains(viewHolder)) {
            holders.add(viewHolder);
        }

        // calculate grid item width
        DisplayMgr.getInstance().calculateVPosterGridItemW();
        // The grid item width is recalculated first. Adding 0.5 before floor rounds halves upward,
        // so 7.5 gives 8 and 7.4 gives 7.
        int spacing = (int) Math.floor(DisplayMgr.getInstance().getDimensions().vGrid.spacing + 0.5);

        if (position % DisplayMgr.getInstance().getDimensions().vGrid.itemCount > 0) {
        } else if (position % DisplayMgr.getInstance().getDimensions().vGrid.itemCount == 0) {
        } else {
        }

        RelativeLayout vPosterGridItem = (RelativeLayout) viewHolder.itemView.findViewById(R.id.rlPosterGridItem_search);


        ImageView img1 = (ImageView) viewHolder.itemView.findViewById(R.id.imgPoster1);
        // Uses the URL chosen in addItem, or the asset's own imgUrl when it came in through
        // filterList.
        ImageLoader.placeImgFromUrl(img1, item.imgUrl);

        TextView txtAssetType = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtAssetType);
        txtAssetType.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
        txtAssetType.setText(item.type);

        TextView txtAssetName = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtAssetName);
        txtAssetName.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
        txtAssetName.setText(item.name);

        TextView share = (TextView) viewHolder.itemView.findViewById(R.id.share);
        // The shared text is the server URI, then the language, then "/search/", the asset id, "/"
        // and the slug, sent as plain text through a chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Asset item = assets.get(position);
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/search/" + item.id + "/" + item.slug);
                sharingIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sharingIntent, "Share Via "));
            }
        });

        TextView addtofavourites = (TextView) viewHolder.itemView.findViewById(R.id.addtofavourites);
        // The dialog's positive button leads to playlists and its negative button to favorites.
        // Tapping outside cancels it, since it is cancelable.
        addtofavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Add Your Selected Item To!");
                builder.setCancelable(true);
                builder.setPositiveButton("My PlayList", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The back stack is cleared down to home before the asynchronous account
                        // call starts.
                        ScreenMgr.getInstance().clearBackStackExceptHome();
                        final Asset item = assets.get(position);
                        // Requests the playlists container, and opens the add-to-playlist screen
                        // with the asset only when that succeeds. A failure shows nothing.
                        AccountMgr.getInstance().getContainers(new ArrayList<String>() {{
                            add("playlists");
                        }}, new AccountMgr.OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(boolean success) {
                                if (success) {
                                    ScreenMgr.getInstance().change(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, item, false);
                                }
                            }
                        });

                    }
                });
                builder.setNegativeButton("My Favorites", new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int id) {

                        ScreenMgr.getInstance().clearBackStackExceptHome();
                        final Asset item = assets.get(position);

                        // Adds the asset's id to the favorites container. The toast uses the
                        // application context and appears only on success.
                        AccountMgr.getInstance().addToContainer("favorites", item.id, new AccountMgr.OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(boolean success) {
                                if (success) {

                                    Toast.makeText(context.getApplicationContext(), "Added to Favorites", Toast.LENGTH_LONG).show();

                                }

                            }
                        });
                    }
                });


                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        final TextView like = (TextView) viewHolder.itemView.findViewById(R.id.like);
        // Returning true on a press consumes the touch so the release reaches this listener, which
        // turns the background black while pressed and gray on release. Every other event returns
        // false.
        like.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    like.setBackgroundColor(Color.GRAY);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    like.setBackgroundColor(Color.BLACK);

                    return true;
                }
                return false;
            }
        });


        // Read again at bind time, so the overlays follow whichever screen is current when the row
        // binds.
        String tag = ScreenMgr.getCurrentBackStackItem().tag;

        // configure overlay info options
        // enable overlay info
        if (DisplayMgr.getInstance().getDimensions().vGrid.overlayInfo) {
            // Each check is a separate substring test, so a tag containing more than one of these
            // names runs more than one block. All three blocks only run when the grid's
            // overlayInfo flag is set.
            if (tag.contains("VodCollectionFr")) {
                LinearLayout llAssetInfo = (LinearLayout) viewHolder.itemView.findViewById(R.id.llAssetInfo);

                TextView txtAssetInfo = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtAssetName);
                txtAssetInfo.setText(item.name);
                txtAssetInfo.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                txtAssetInfo.setVisibility(View.VISIBLE);
                llAssetInfo.setVisibility(View.VISIBLE);
            }

            if (tag.contains("SearchFr")) {
                LinearLayout llAssetInfo = (LinearLayout) viewHolder.itemView.findViewById(R.id.llAssetInfo);

                TextView txtAssetInfo = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtAssetName);
                txtAssetInfo.setText(item.name);
                txtAssetInfo.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                txtAssetInfo.setVisibility(View.VISIBLE);
                llAssetInfo.setVisibility(View.VISIBLE);
            }

            if (tag.contains("PlaylistFr")) {
                LinearLayout llAssetInfo = (LinearLayout) viewHolder.itemView.findViewById(R.id.llAssetInfo);

                TextView txtAssetInfo = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtAssetName);
                txtAssetInfo.setText(item.name);
                txtAssetInfo.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                txtAssetInfo.setVisibility(View.VISIBLE);
                llAssetInfo.setVisibility(View.VISIBLE);
            }

        }


        // enable overlay info rented movies
        if (tag.contains("RentedOwnedFr")) {
            // Rented or owned rows show their name and remaining time whether or not the
            // overlayInfo flag is set.
            LinearLayout llAssetInfo = (LinearLayout) viewHolder.itemView.findViewById(R.id.llAssetInfo);

            TextView txtAssetInfo = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtAssetName);
            TextView txtTimeLeft = (TextViewBody) viewHolder.itemView.findViewById(R.id.txtTimeLeft);
            txtAssetInfo.setText(item.name);

            // set remaining time
            int timeInSecs = item.expiresIn;

            String timeStr = DataStore.getInstance().findResourceString("_Expired_");

            // Zero or negative seconds keep the expired text. For example, 3725 seconds gives 1
            // hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours above 99 widen the field,
            // so 360000 seconds gives "100:00:00".
            if (timeInSecs > 0) {
                // calculate in hh:mm:ss
                int hours = timeInSecs / 3600;
                int minutes = (timeInSecs % 3600) / 60;
                int seconds = timeInSecs % 60;

                timeStr = DataStore.getInstance().findResourceString("_Time_left_") + ": " + String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }

            txtTimeLeft.setText(timeStr);


            txtAssetInfo.setVisibility(View.VISIBLE);
            txtAssetInfo.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);

            txtTimeLeft.setVisibility(View.VISIBLE);
            txtTimeLeft.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);

            llAssetInfo.setVisibility(View.VISIBLE);
        }

        // update overlay info
        updateOverlayInfo();

    }

    /**
     * Holds the asset from the holder's latest bind, so the download overlay pass can find a row's
     * asset without knowing its position.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        Asset boundItem;

        SimpleViewHolder(View view) {
            super(view);


        }

        /**
         * Each bind replaces the row's touch listener with one tied to the new asset. A press does
         * nothing, and a release calls the listener. Returning false lets the view's own touch
         * handling still run.
         */
        public void bind(final Asset item, final OnItemClickListener listener) {

            boundItem = item;

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            listener.onListItemClick(item);
                            break;
                    }
                    return false;
                }
            });

        }


    }


    /**
     * bind ignores the boolean that onListItemClick returns.
     */
    public interface OnItemClickListener {
        /**
         * Handle item click.
         *
         * @param item Asset
         */
        boolean onListItemClick(Asset item);
    }


}
