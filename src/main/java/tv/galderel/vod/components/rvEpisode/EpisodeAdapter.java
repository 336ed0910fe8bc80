/*
 * Drives an expandable episode list in which each group row shows an episode's title and heading
 * with an expand indicator, and each child row shows the asset's short summary, its video buttons
 * and, when needed, its pay plans. Counts, ids and items come from an
 * AbstractEpisodeExpandableDataProvider by position. Binding a child also stores that child, its
 * button container and its button list in adapter fields. updateChildHolderContent later reuses
 * that state to label the buttons with download status, so it acts on the most recently bound
 * child. The status pass can rebuild the buttons itself when they no longer match the downloaded
 * count.
 */
package tv.galderel.vod.components.rvEpisode;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.ArrayList;
import java.util.Iterator;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.ExpandableItemIndicator;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.DialogDownloadWatchOptions;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvVideoButton.VideoButton;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class EpisodeAdapter
        extends AbstractExpandableItemAdapter<EpisodeAdapter.MyGroupViewHolder, EpisodeAdapter.MyChildViewHolder> {
    private AbstractEpisodeExpandableDataProvider dataProvider;
    private DataStore dataStore;
    private ComponentFactory componentFactory;
    /**
     * Shared across calls: set while a child is bound or while a status pass runs, then read by
     * refreshVideoButtons and updateDownloadStatus.
     */
    private LinearLayout videoButtonsLayout;
    private ArrayList<VideoButton> videoButtons;
    /**
     * Scratch references to the button being labelled in updateDownloadStatus; each loop pass
     * overwrites them.
     */
    private MaterialItem material = null;
    private TextViewBody statusText;
    private TextViewBody statusDetailText;
    private ImageView rightArrow;

    /**
     * Child most recently bound; refreshVideoButtons and updateDownloadStatus read its asset, so a
     * child must be bound before either runs.
     */
    private AbstractEpisodeExpandableDataProvider.ChildData currentChild;

    /**
     * Looks up the views that group and child layouts share; findViewById gives null for an id the
     * inflated layout lacks, so each subclass should use only the fields its layout provides.
     */
    public static abstract class MyBaseViewHolder extends AbstractExpandableItemViewHolder {
        public FrameLayout mContainer;
        public TextViewBody mTxtEpisodeTitle;
        public TextViewBody mTxtHeading;
        public TextViewBody mTxtShortSummary;
        public LinearLayout llVideoButtons;
        public LinearLayout llPayPlans;

        public MyBaseViewHolder(View v) {
            super(v);
            mContainer = (FrameLayout) v.findViewById(R.id.container);
            mTxtEpisodeTitle = (TextViewBody) v.findViewById(R.id.txtEpisodeTitle);
            mTxtHeading = (TextViewBody) v.findViewById(R.id.txtHeading);
            mTxtShortSummary = (TextViewBody) v.findViewById(R.id.txtShortSummary);
            llVideoButtons = (LinearLayout) v.findViewById(R.id.llVideoButtons);
            llPayPlans = (LinearLayout) v.findViewById(R.id.llPayPlans);
        }
    }

    public static class MyGroupViewHolder extends MyBaseViewHolder {
        public ExpandableItemIndicator mIndicator;

        public MyGroupViewHolder(View v) {
            super(v);
            mIndicator = (ExpandableItemIndicator) v.findViewById(R.id.indicator);
        }
    }

    public static class MyChildViewHolder extends MyBaseViewHolder {
        public MyChildViewHolder(View v) {
            super(v);
        }
    }

    public EpisodeAdapter(Activity activity, AbstractEpisodeExpandableDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        dataStore = DataStore.getInstance();
        componentFactory = ComponentFactory.getInstance();

        // ExpandableItemAdapter requires stable ID, and also
        // have to implement the getGroupId()/getChildId() methods appropriately.
        setHasStableIds(true);
    }

    /**
     * Clears the last bound child's container and rebuilds its buttons from that child's asset,
     * replacing videoButtons so the next status pass walks the new set.
     */
    private void refreshVideoButtons() {
        videoButtonsLayout.removeAllViews();
        videoButtons = componentFactory.placeVideoButtonRV(videoButtonsLayout, currentChild.getAsset());
    }

    @Override
    public int getGroupCount() {
        return dataProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return dataProvider.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come straight from the provider and must be unique and stable per item, as
        // setHasStableIds(true) requires.
        return dataProvider.getGroupItem(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return dataProvider.getChildItem(groupPosition, childPosition).getChildId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Always 0: one layout serves every group and one serves every child.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Public entry point for refreshing download labels; it targets the child bound last, not a
     * chosen position.
     */
    public void updateChildHolderContent(Activity activity) {
        updateDownloadStatus(activity);
    }

    @Override
    public void onBindChildViewHolder(MyChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // Kept in a field so a later updateDownloadStatus can reach this child's asset.
        currentChild = dataProvider.getChildItem(groupPosition, childPosition);
        Asset currentAsset = currentChild.getAsset();

        // Pay plans are cleared and hidden on every bind so a recycled row never keeps the
        // previous asset's plans.
        holder.llPayPlans.removeAllViews();
        holder.llPayPlans.setVisibility(View.GONE);

        // Video buttons
        videoButtonsLayout = holder.llVideoButtons;
        // The container is saved as the current one, then cleared and hidden before the new
        // buttons are placed; the list returned by placeVideoButtonRV is the one
        // updateDownloadStatus walks.
        videoButtonsLayout.removeAllViews();
        videoButtonsLayout.setVisibility(View.GONE);

        holder.mTxtShortSummary.setText(currentChild.getAsset().summaryShort);

        videoButtons = componentFactory.placeVideoButtonRV(videoButtonsLayout, currentAsset);

        // Pay plans appear only when the asset has no entitlements and at least one pay plan. For
        // example, null entitlements with two plans shows both, while any entitlement keeps the
        // section hidden.
        if (Helper.isNullOrEmpty(currentChild.getAsset().entitlements)
                && !Helper.isNullOrEmpty(currentChild.getAsset().payPlans)) {
            holder.llPayPlans.removeAllViews();

            // mark these payPlans with the asset id
            for (int i = 0; i < currentChild.getAsset().payPlans.size(); i++) {
                currentChild.getAsset().payPlans.get(i).setAssetId(currentAsset.id);
            }
            ComponentFactory.getInstance().placePayPlanRV(holder.llPayPlans, currentChild.getAsset().payPlans);
            holder.llPayPlans.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindGroupViewHolder(MyGroupViewHolder holder, int groupPosition, int viewType) {
        // group item
        final AbstractEpisodeExpandableDataProvider.GroupData item = dataProvider.getGroupItem(groupPosition);

        // set text
        holder.mTxtEpisodeTitle.setText(item.getTitle());
        holder.mTxtHeading.setText(item.getHeading());

        // make clickable
        holder.itemView.setClickable(true);

        // set multiple states indicator (target view ID: indicator)
        final int expandState = holder.getExpandStateFlags();

        // The indicator is updated only when the library flags the state as updated. It animates
        // only when the expanded state actually changed; otherwise it jumps straight to the
        // current state.
        if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            boolean isExpanded;
            boolean animateIndicator = ((expandState & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0);

            if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0) {
                isExpanded = true;
            } else {
                isExpanded = false;
            }
            holder.mIndicator.setExpandedState(isExpanded, animateIndicator);
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        AbstractEpisodeExpandableDataProvider.GroupData item = dataProvider.getGroupItem(groupPosition);
        // Pinned groups never expand or collapse, whatever was tapped.
        if (item.isPinned()) {
            return false;
        }

        // check is enabled
        if (!(holder.itemView.isEnabled() && holder.itemView.isClickable())) {
            return false;
        }

        // Otherwise any tap on an enabled, clickable group row toggles it; the x and y touch
        // coordinates are not checked.
        return true;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.tmpl_episode_info, parent, false);

        View divider = v.findViewById(R.id.divider);

        // The divider takes the UI config's backDivider colour, applied without losing the view's
        // padding.
        Helper.setBackgroundAndKeepPadding(divider, new ColorDrawable(UIConfigMgr.getInstance().getColors().backDivider));

        return new MyGroupViewHolder(v);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.tmpl_episode_content, parent, false);

        Helper.setAppBackground(v);

        return new MyChildViewHolder(v);
    }

    /**
     * Labels each video button of the last bound child with the download state of its videos. It
     * returns early when no buttons have been placed yet.
     */
    private void updateDownloadStatus(Activity activity) {
        DeodService deodService = DeodServiceClient.getInstance().getClient();

        HSSDownload download = null;
        ScheduledDownload scheduledDownload = null;

        boolean hasDownloadCancelRemove = false;

        if (videoButtons == null)
            return;

        // First pass: note whether a download cancel/remove button is present, so the next loop
        // can compare that with the downloaded count.
        for (VideoButton videoButton : videoButtons) {
            if (videoButton.getType() == Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE) {
                hasDownloadCancelRemove = true;
            }
        }

        for (VideoButton videoButton : videoButtons) {
            // The button's status views are looked up inside its material layout and kept in
            // fields for the branches below.
            material = videoButton.material;

            // get components of the button
            TextViewBody firstText = (TextViewBody) material.rlParent.findViewById(R.id.txtFirst);
            statusText = (TextViewBody) material.rlParent.findViewById(R.id.txtSecond);
            statusDetailText = (TextViewBody) material.rlParent.findViewById(R.id.txtThird);
            rightArrow = (ImageView) material.rlParent.findViewById(R.id.imgRightArrow);

            // check if this asset is downloaded to user
            int downloadedCount = deodService.getDownloadedVideoCountByAssetId(AuthMgr.getCurrentUser(), currentChild.getAsset().id);

            // rebuild the buttons when they no longer match the download state
            if (downloadedCount > 0) {
                // A mismatch triggers a rebuild. For example, a count of 1 with no cancel/remove
                // button, or 0 with one, rebuilds the buttons and returns without setting any
                // label; the new buttons are labelled only when this method runs again.
                if (!hasDownloadCancelRemove) {
                    refreshVideoButtons();
                    return;
                }
            } else {
                if (hasDownloadCancelRemove) {
                    refreshVideoButtons();
                    return;
                }
            }

            // Buttons with no downloadable videos are skipped and keep their current labels.
            if (videoButton.getDownloadableAssetVideos().size() > 0) {
                AssetVideo assetVideo = null;

                // Stops at the first of the button's videos that has either an HSS download or a
                // scheduled download. If none match, both end up null and the Downloadable label
                // is shown.
                for (Iterator iter = videoButton.getDownloadableAssetVideos().iterator(); iter.hasNext(); ) {
                    assetVideo = (AssetVideo) iter.next();

                    download = deodService.getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), assetVideo);
                    scheduledDownload = UserDataMgr.getInstance().getScheduledDownloadByUserAndVideoData(activity, AuthMgr.getCurrentUser(), assetVideo);

                    // check if there is a downloaded HSS or scheduled download by asset video
                    if (download != null || scheduledDownload != null)
                        break;
                }

                if (download != null) {
                    // The download's serializable extra is read as DownloadableVideoData so that
                    // its video role can be compared with the matched video's role.
                    DownloadableVideoData downloadableVideoData = (DownloadableVideoData) download.getSerializableExtra();

                    String logAssetName = "downloadableVideoData.asset.name: " + downloadableVideoData.asset.name;
                    String logVideoRole = "downloadableVideoData.assetVideo.videoRole: " + downloadableVideoData.assetVideo.videoRole;

                    if (downloadableVideoData.assetVideo.videoRole.contentEquals(assetVideo.videoRole)) {
                        String logName = "asset.name: " + downloadableVideoData.asset.name;
                        String logRole = "assetVideo.videoRole: " + downloadableVideoData.assetVideo.videoRole;
                        String logStreamUrl = "assetVideo.streamUrl: " + downloadableVideoData.assetVideo.streamUrl;
                        String logStatus = "download.getStatus(): " + download.getStatus();
                        String logState = "download.getState(): " + download.getState();
                        String logPercent = "download.getPercentComplete(): " + download.getPercentComplete();
                        if (download.getError() != null) {
                            String logErrorType = "download.getError().type: " + download.getError().type;
                        }

                        // With no error, the label depends on state and status together:
                        // DONE+FINISHED shows Downloaded without a percentage, RUNNING+DOWNLOADING
                        // and WAITING+DOWNLOADING show the percentage, and PAUSED hides it. Any
                        // other combination leaves the previous labels in place.
                        if (download.getError() == null) {
                            if (download.getState() == HSSDownloadState.DONE
                                    && download.getStatus() == HSSDownloadStatus.STATUS_FINISHED) {
                                statusText.setText(dataStore.findResourceString("_Downloaded_"));
                                statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                                statusText.setVisibility(View.VISIBLE);
                                statusDetailText.setText("0%");
                                statusDetailText.setVisibility(View.GONE);
                                rightArrow.setVisibility(View.VISIBLE);
                            } else if (download.getState() == HSSDownloadState.RUNNING
                                    && download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                                statusText.setText(dataStore.findResourceString("_Downloading_"));
                                statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                                statusText.setVisibility(View.VISIBLE);
                                // The (int) cast drops any fraction, so a completion of 42.9 would
                                // show as "42%".
                                statusDetailText.setText(((int) download.getPercentComplete()) + "%");
                                statusDetailText.setVisibility(View.VISIBLE);
                                rightArrow.setVisibility(View.VISIBLE);

                                // While a download-watch options dialog of type 0 is open and not
                                // yet marked playable, it is updated as soon as the service
                                // reports the running download as playable.
                                if (DialogDownloadWatchOptions.getInstance().getDialog() != null) {
                                    if (DialogDownloadWatchOptions.getInstance().getDialogType() == 0) {
                                        if (!DialogDownloadWatchOptions.getInstance().getCanPlayable()) {
                                            if (deodService.canPlayableWhileHSSDownloading(download)) {
                                                DialogDownloadWatchOptions.getInstance().update();
                                            }
                                        }
                                    }
                                }
                            } else if (download.getState() == HSSDownloadState.WAITING
                                    && download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                                statusText.setText(dataStore.findResourceString("_Waiting_"));
                                statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                                statusText.setVisibility(View.VISIBLE);
                                statusDetailText.setText(((int) download.getPercentComplete()) + "%");
                                statusDetailText.setVisibility(View.VISIBLE);
                                rightArrow.setVisibility(View.VISIBLE);
                            } else if (download.getState() == HSSDownloadState.PAUSED) {
                                statusText.setText(dataStore.findResourceString("_Paused_Download_"));
                                statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                                statusText.setVisibility(View.VISIBLE);
                                statusDetailText.setText(((int) download.getPercentComplete()) + "%");
                                statusDetailText.setVisibility(View.GONE);
                                rightArrow.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any error takes precedence over state: the Failed label is shown and
                            // the percentage is hidden.
                            statusText.setText(dataStore.findResourceString("_Failed_Download_"));
                            statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                            statusText.setVisibility(View.VISIBLE);
                            statusDetailText.setVisibility(View.GONE);
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A role mismatch ends the whole pass, so this button and any later ones
                        // are not labelled either.
                        return;
                    }
                } else if (scheduledDownload != null) {
                    // No HSS download but a scheduled one was found: the Scheduled label is shown
                    // with the percentage hidden.
                    statusText.setText(dataStore.findResourceString("_Scheduled_Download_"));
                    statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                    statusText.setVisibility(View.VISIBLE);
                    statusDetailText.setText("0%");
                    statusDetailText.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    // Neither kind was found: the Downloadable label is shown in the accent colour
                    // at 40% alpha; the second setTextColor replaces the first.
                    statusText.setText(dataStore.findResourceString("_Downloadable_"));
                    statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                    statusText.setTextColor(Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().accentText, 0.40f));
                    statusText.setVisibility(View.VISIBLE);
                    statusDetailText.setText("0%");
                    statusDetailText.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
