/*
 * Shows downloaded assets in a vertical poster grid, with a download-status overlay on each
 * poster. addItem picks each asset's poster URL using DisplayMgr's poster template and size before
 * storing the item. onBindViewHolder sizes the cell from the grid dimensions, loads the poster,
 * remembers the holder and then calls updateOverlayInfo. That method rewrites the name, state text
 * and size or percentage of every remembered holder. Overlays change only while the current
 * back-stack entry's tag contains "DownloadsFr", and taps reach OnItemClickListener when the touch
 * is released.
 */
package tv.galderel.vod.components.rvPoster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.data.models.download.AssetDownloadInfo;
import tv.galderel.vod.data.models.download.AssetDownloadItem;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/**
 * Grid of downloaded assets with a status overlay on each poster. Holders are recorded once each
 * and matched to items by their current position when the overlays are refreshed.
 */
public class DownloadedVerticalPosterGridAdapter extends RecyclerView.Adapter<DownloadedVerticalPosterGridAdapter.SimpleViewHolder> {

    public interface OnItemClickListener {
        boolean onListItemClick(AssetDownloadItem assetDownloadItem);
    }

    /**
     * Items in display order; holder layout positions are resolved against these indexes when
     * overlays are rewritten.
     */
    private ArrayList<AssetDownloadItem> items = new ArrayList<>();
    /**
     * Grows by one entry per distinct holder that gets bound and is not trimmed anywhere in this
     * class. It can therefore include holders that are detached or now show other items.
     */
    private ArrayList<SimpleViewHolder> holders = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * The activity passed in, used as the Context when setting custom fonts on the overlay text.
     */
    private Context context;

    public DownloadedVerticalPosterGridAdapter(Activity activity, ArrayList<AssetDownloadItem> items, OnItemClickListener listener) {
        this.context = activity;

        for(AssetDownloadItem item : items) {
            addItem(item);
        }

        this.listener = listener;
    }

    public void addItem(AssetDownloadItem item) {
        // Template and scale are read on each call, so items added after a display change use the
        // new dimensions.
        String grid = DisplayMgr.getInstance().getDimensions().poster.tmpl;
        String size = DisplayMgr.getInstance().getDimensions().poster.size;
        // Every image whose template equals the grid template is searched for a size with the same
        // scale. If several sizes match, the last one wins; if none do, imgUrl keeps whatever the
        // asset already had. The asset is changed in place.
        for(Image image: item.asset.images) {
            if(image.template.contentEquals(grid)) {
                for(Size size1 : image.sizes){
                    if(size1.scale.contentEquals(size)) {
                        item.asset.imgUrl = size1.url;
                    }
                }
            }
        }

        this.items.add(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateOverlayInfo() {

        // Only the current back-stack entry's tag is checked; that entry and its tag must be
        // non-null here.
        if(ScreenMgr.getCurrentBackStackItem().tag.contains("DownloadsFr")) {
            for (int x = 0; x < holders.size(); x++) {

                // If a recorded holder's position has no matching item, this throws, that holder is
                // skipped, and the loop moves on to the next one.
                try {
                    final SimpleViewHolder holder = holders.get(x);
                    // getLayoutPosition is the position from the latest layout pass, or -1
                    // (RecyclerView.NO_POSITION) when the holder has none, and -1 makes items.get
                    // throw.
                    AssetDownloadItem item = items.get(holder.getLayoutPosition());
                    LinearLayout downloadInfoLayout = (LinearLayout) holder.itemView.findViewById(R.id.llDownloadInfo);
                    TextViewBody txtDownloadingAssetName = (TextViewBody) downloadInfoLayout.findViewById(R.id.txtDownloadingAssetName);
                    TextViewBody txtDownloadInfo = (TextViewBody) downloadInfoLayout.findViewById(R.id.txtDownloadInfo);
                    TextViewBody txtDownloadPercentage = (TextViewBody) downloadInfoLayout.findViewById(R.id.txtDownloadPercentage);

                    DataStore dataStore = DataStore.getInstance();

                    // Name, colours, font, single-line mode and end ellipsis are reapplied on
                    // every refresh, before the branch below sets texts and visibility.
                    txtDownloadingAssetName.setText(item.asset.name);
                    txtDownloadingAssetName.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                    txtDownloadingAssetName.setVisibility(View.VISIBLE);
                    txtDownloadInfo.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                    txtDownloadInfo.setCustomFont(context, "MONTSERRAT_SEMI_BOLD");
                    txtDownloadInfo.setSingleLine();
                    txtDownloadInfo.setEllipsize(TextUtils.TruncateAt.END);
                    txtDownloadPercentage.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
                    txtDownloadPercentage.setCustomFont(context, "MONTSERRAT_SEMI_BOLD");
                    txtDownloadPercentage.setSingleLine();
                    txtDownloadPercentage.setEllipsize(TextUtils.TruncateAt.END);
                    AssetDownloadInfo ai = item.downloadInfo;

                    // Branches are tried in order, and a total above one wins. Completed 1 plus
                    // scheduled 1 gives a total of 2, so the multiple-downloads text shows. With
                    // all three counts at 0 no branch runs, and the overlay keeps what it last
                    // showed.
                    if (ai.completedCnt + ai.activeCnt + ai.scheduledCnt > 1) {
                        txtDownloadInfo.setText(dataStore.findResourceString("_Multiple_Downloads_"));
                        txtDownloadPercentage.setVisibility(View.GONE);
                        txtDownloadPercentage.setVisibility(View.GONE);
                        txtDownloadInfo.setVisibility(View.VISIBLE);
                        downloadInfoLayout.setVisibility(View.VISIBLE);
                    } else if (ai.completedCnt == 1) {
                        // Fetches this asset's download for the current user through the service
                        // client. If none is found, only the downloaded label is set and the size
                        // text stays as before.
                        HSSDownload download = DeodServiceClient.getInstance().getClient().getHSSDownloadByAssetId(AuthMgr.getCurrentUser(), item.asset.id);
                        if (download != null) {
                            // Integer division truncates, so a size of 2,750,000,000 shows as
                            // "2750MB" and 999,999 shows as "0MB".
                            txtDownloadPercentage.setText(((int) (download.getSize() / 1000000L)) + "MB");
                            // Release builds keep the size hidden; other builds show it.
                            if(Helper.isRelease()) {
                                txtDownloadPercentage.setVisibility(View.GONE);
                            } else {
                                txtDownloadPercentage.setVisibility(View.VISIBLE);
                            }
                        }
                        txtDownloadInfo.setText(dataStore.findResourceString("_Downloaded_"));
                        txtDownloadInfo.setVisibility(View.VISIBLE);
                        downloadInfoLayout.setVisibility(View.VISIBLE);
                    } else if (ai.activeCnt == 1) {
                        HSSDownload download = DeodServiceClient.getInstance().getClient().getHSSDownloadByAssetId(AuthMgr.getCurrentUser(), item.asset.id);
                        if (download != null) {
                            // A download counted as active but already finished and done is shown
                            // as downloaded, with its size visible in every build.
                            if (download.getStatus() == HSSDownloadStatus.STATUS_FINISHED && download.getState() == HSSDownloadState.DONE) {
                                txtDownloadInfo.setText(dataStore.findResourceString("_Downloaded_"));
                                txtDownloadPercentage.setText(((int) (download.getSize() / 1000000L)) + "MB");
                                txtDownloadPercentage.setVisibility(View.VISIBLE);
                                txtDownloadInfo.setVisibility(View.VISIBLE);
                                downloadInfoLayout.setVisibility(View.VISIBLE);
                            } else if (download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                                if (download.getState() == HSSDownloadState.RUNNING) {
                                    txtDownloadInfo.setText(dataStore.findResourceString("_Downloading_"));
                                    // The cast truncates, so 42.9 percent shows as "42%".
                                    txtDownloadPercentage.setText(((int) download.getPercentComplete()) + "%");
                                    txtDownloadPercentage.setVisibility(View.VISIBLE);
                                    txtDownloadInfo.setVisibility(View.VISIBLE);
                                    downloadInfoLayout.setVisibility(View.VISIBLE);
                                } else if (download.getState() == HSSDownloadState.PAUSED) {
                                    txtDownloadInfo.setText(dataStore.findResourceString("_Paused_Download_"));
                                    txtDownloadPercentage.setVisibility(View.GONE);
                                    txtDownloadPercentage.setVisibility(View.GONE);
                                    txtDownloadInfo.setVisibility(View.VISIBLE);
                                    downloadInfoLayout.setVisibility(View.VISIBLE);
                                } else if (download.getState() == HSSDownloadState.WAITING) {
                                    if (download.getError() != null) {
                                        txtDownloadInfo.setText(dataStore.findResourceString("_Failed_Download_"));
                                        txtDownloadPercentage.setVisibility(View.GONE);
                                        txtDownloadPercentage.setVisibility(View.GONE);
                                        txtDownloadInfo.setVisibility(View.VISIBLE);
                                        downloadInfoLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        txtDownloadInfo.setText(dataStore.findResourceString("_Waiting_"));
                                        txtDownloadPercentage.setText(((int) download.getPercentComplete()) + "%");
                                        txtDownloadPercentage.setVisibility(View.VISIBLE);
                                        txtDownloadInfo.setVisibility(View.VISIBLE);
                                        downloadInfoLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // Any other status shows the failure text only when the download
                                // has an error; otherwise the overlay is left unchanged.
                                if (download.getError() != null) {
                                    txtDownloadInfo.setText(dataStore.findResourceString("_Failed_Download_"));
                                    txtDownloadPercentage.setVisibility(View.GONE);
                                    txtDownloadPercentage.setVisibility(View.GONE);
                                    txtDownloadInfo.setVisibility(View.VISIBLE);
                                    downloadInfoLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (ai.scheduledCnt == 1) {
                        txtDownloadInfo.setText(dataStore.findResourceString("_Scheduled_Download_"));
                        txtDownloadPercentage.setVisibility(View.GONE);
                        txtDownloadPercentage.setVisibility(View.GONE);
                        txtDownloadInfo.setVisibility(View.VISIBLE);
                        downloadInfoLayout.setVisibility(View.VISIBLE);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        AssetDownloadItem item = items.get(position);
        holder.attachTouchListener(item, listener);
        // Each holder is remembered the first time it is bound; binding it again later does not
        // add it twice.
        if (!holders.contains(holder)) holders.add(holder);

        // The width is rounded half up, and cells in the first column skip the spacing offset.
        // With itemCount 3, positions 0 and 3 start a row and get offset 0, while position 4 gets
        // the spacing. A spacing of 7.5 rounds to 8, so an itemWidth of 120.4 gives 120 for a
        // first-column cell and 112 for the others.
        double itemWidth = DisplayMgr.getInstance().calculateVPosterGridItemW();
        int spacing = (int)Math.floor(DisplayMgr.getInstance().getDimensions().vGrid.spacing + 0.5);
        int itemIndex = position;
        // the first item of each row gets no spacing offset
        int spacingOffset = itemIndex % DisplayMgr.getInstance().getDimensions().vGrid.itemCount == 0 ? 0 : spacing;
        RelativeLayout rlPosterGridItem = (RelativeLayout) holder.itemView.findViewById(R.id.rlPosterGridItem);
        rlPosterGridItem.getLayoutParams().width = (int)Math.floor(itemWidth + 0.5) - spacingOffset;
        // Height comes from the unrounded width divided by the poster aspect. For example, 120.4 /
        // 0.7 = 172.0, and floor(172.5) = 172; the spacing offset never reduces the height.
        rlPosterGridItem.getLayoutParams().height = (int)Math.floor((itemWidth / DisplayMgr.getInstance().getDimensions().poster.aspect) + 0.5);

        ImageLoader.placeVGridPoster((ImageView) holder.itemView.findViewById(R.id.imgPoster), item.asset.imgUrl);
        // Refreshes every remembered holder, not just this one, so each bind walks the whole
        // holder list.
        updateOverlayInfo();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // The inflated cell is wrapped in MaterialRippleLayout, so itemView is the wrapper and the
        // ids used above are found inside it.
        return new DownloadedVerticalPosterGridAdapter.SimpleViewHolder(
                MaterialRippleLayout.on(inflater.inflate(R.layout.tmpl_poster_grid_item, parent, false))
                        .rippleOverlay(true)
                        .rippleAlpha(UIConfigMgr.getInstance().getColors().posterTapTransparency)
                        .rippleColor(Color.BLACK)
                        .rippleHover(true)
                        .create()
        );
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View view) {
            super(view);
        }

        public void attachTouchListener(final AssetDownloadItem item, final OnItemClickListener listener) {
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                        } break;
                        // The listener is called on release without a null check, so it must be
                        // set whenever a touch can end. Returning false leaves the event to the
                        // view's own handling.
                        case MotionEvent.ACTION_UP: {
                            listener.onListItemClick(item);
                        } break;
                    }
                    return false;
                }
            });
        }
    }
}
