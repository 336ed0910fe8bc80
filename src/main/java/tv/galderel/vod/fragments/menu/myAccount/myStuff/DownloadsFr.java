/*
 * Lists the current user's downloaded, downloading and scheduled assets as a poster grid, filtered
 * by the download filter key held in DataStore. loadAssetDownloadItems walks the user's cached
 * assets and tallies each one's HSS downloads and scheduled downloads into completed, active and
 * scheduled counts. It keeps only the assets that the active filter matches. onViewCreated sets
 * the title bar and calls constructLayout, which adds the filter dropdown, then either the grid or
 * an empty notice, and starts a 2-second loop that refreshes the adapter's overlays until
 * onDetach. update() reloads the list after a 50 ms delay and swaps the grid adapter or the notice
 * in place.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomNestedScrollView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPoster.DownloadedVerticalPosterGridAdapter;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridDecoration;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.download.AssetDownloadInfo;
import tv.galderel.vod.data.models.download.AssetDownloadItem;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.data.models.download.UserBasedAssetCache;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class DownloadsFr extends BaseFragment {
    private static final String TAG = DownloadsFr.class.getSimpleName();


    private DataStore dataStore;

    /**
     * Root view inflated in onCreateView; constructLayout looks up scrollView through it.
     */
    private View rootView;
    private LinearLayout container;
    private View posterGridView;
    private View loadingView;
    private RelativeLayout posterGridContainer;

    /**
     * Null until a non-empty list has been shown; overlayUpdater skips its refresh while it is
     * null.
     */
    private DownloadedVerticalPosterGridAdapter adapter;

    private RecyclerView posterGrid;

    private DeodService deodService;
    /**
     * Raised in onDetach before handler is nulled; overlayUpdater checks it first and returns,
     * which ends the polling loop.
     */
    boolean detached = false;
    /**
     * Created with the fragment, so it runs overlayUpdater on the looper of the thread that
     * constructed the fragment; onDetach sets it to null.
     */
    Handler handler = new Handler();
    private TextViewBody filterText;
    /**
     * The empty notice currently inside container, or null; update removes it before deciding what
     * to show next.
     */
    private TextViewBody emptyMessage;
    /**
     * List built by constructLayout; update builds its own list and does not store it here.
     */
    private ArrayList<AssetDownloadItem> assetDownloadItems;

    public DownloadsFr() {

    }

    public static DownloadsFr newInstance() {
        return new DownloadsFr();
    }

    /**
     * Compares two objects by Java serialization: each one is written to its own byte buffer, and
     * the two byte arrays must match exactly. Any IOException, including one for an object that is
     * not Serializable, prints the stack trace and yields false, so two equal but unserializable
     * values compare unequal. Two nulls serialize identically and compare equal.
     */
    public static boolean deepCompare(Object o1, Object o2) {
        try {
            ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream1 = null;

            objectOutputStream1 = new ObjectOutputStream(byteArrayOutputStream1);

            objectOutputStream1.writeObject(o1);
            objectOutputStream1.close();
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream2 = new ObjectOutputStream(byteArrayOutputStream2);
            objectOutputStream2.writeObject(o2);
            objectOutputStream2.close();
            return Arrays.equals(byteArrayOutputStream1.toByteArray(),
                    byteArrayOutputStream2.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void constructLayout() {
        // Needs container, rootView and dataStore from onCreate and onCreateView. Calling it again
        // without clearing container would add a second dropdown, which is why update removes all
        // views before rebuilding.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated against container so it gets LinearLayout params, but added by hand on the next
        // line.
        RelativeLayout dropDown = (RelativeLayout)
                inflater.inflate(R.layout.tmpl_dropdown, container, false);
        container.addView(dropDown);

        // The click handler is guarded by ScreenMgr's click-in-progress flag, so only the first of
        // several quick taps opens the filter screen; DownloadsGenreFilterFr resets that flag.
        MaterialItem dropDownItem = new MaterialItem(dropDown,
                MaterialViewType.DROPDOWN_DOWN_ARROW, dataStore.findResourceString("_All_Downloads_"),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                            ScreenMgr.getInstance().setClickInProgress();

                            // Add genre item here
                            ArrayList<Genre> genreList = new ArrayList<>();

                            // These four keys are used both as resource-string keys and as the
                            // values loadAssetDownloadItems compares against; each becomes a Genre
                            // whose name is the key itself.
                            String[] genreArray = {
                                     "_All_Downloads_",
                                     "_Completed_Downloads_",
                                     "_Active_Downloads_",
                                     "_Scheduled_Downloads_"
                            };

                            for (String item : genreArray) {

                                Genre genre = new Genre();
                                genre.name = item;

                                genreList.add(genre);
                            }

                            ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOADS_GENRE_FILTER,
                                    genreList, false);
                        }
                    }
                });
        Helper.constructMaterialView(getActivity(), dropDownItem);

        this.filterText = dropDown.findViewById(R.id.txtDropdown);
        // The active filter key is looked up as a resource string, so the label shows the
        // localized text for the current filter.
        filterText.setText(dataStore.findResourceString(dataStore.getActiveDownloadFilter()));

        assetDownloadItems = loadAssetDownloadItems();

        // With no items, the notice is shown and the dropdown hidden only under _All_Downloads_.
        // Under any other filter the dropdown stays visible so the user can switch filters, and
        // nothing else is added.
        if (assetDownloadItems.size() == 0) {
            if (dataStore.getActiveDownloadFilter().contentEquals("_All_Downloads_")) {

                //Hide the filter
                dropDown.setVisibility(View.GONE);
                TextViewBody txtMessage = (TextViewBody) inflater.inflate(
                        R.layout.tmpl_text_view_body, container, false);
                String message = dataStore.findResourceString("_msg_download_no_item_message_");

                txtMessage.setText(message);
                txtMessage.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");

                int paddingDp = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);

                txtMessage.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                container.addView(txtMessage);
                emptyMessage = txtMessage;
            }
        } else {
            dropDown.setVisibility(View.VISIBLE);
            posterGridView = inflater.inflate(R.layout.tmpl_poster_grid, container, false);
            // The loading footer is inflated without a parent and added after the grid, so it gets
            // default LinearLayout params.
            loadingView = inflater.inflate(R.layout.tmpl_loading_more, null);

            container.addView(posterGridView);
            container.addView(loadingView);

            CustomNestedScrollView scrollView = (CustomNestedScrollView)
                    rootView.findViewById(R.id.scrollView);
            posterGridContainer = (RelativeLayout) this.posterGridView.findViewById(
                    R.id.rlPosterGrid);
            posterGrid = (RecyclerView) this.posterGridView.findViewById(
                    R.id.rvPosterGrid);

            for (AssetDownloadItem assetDownloadItem : assetDownloadItems) {

                String val = "Download asset name: " + assetDownloadItem.asset.name;
            }

            adapter = new DownloadedVerticalPosterGridAdapter(
                    getActivity(), assetDownloadItems,
                    new DownloadedVerticalPosterGridAdapter.OnItemClickListener() {
                        @Override
                        public boolean onListItemClick(AssetDownloadItem assetDownloadItem) {

                            // Same click guard as the dropdown; a tap asks NavAssetMgr for the
                            // asset by its id and then returns false.
                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                ScreenMgr.getInstance().setClickInProgress();

                                Asset asset = assetDownloadItem.asset;
                                NavAssetMgr.getInstance().getAsset(asset.id);
                            }


                            return false;
                        }
                    });

            // The padding is in pixels from getDimension, truncated to int, and applied on every
            // side of the grid container.
            int paddingDp = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            posterGridContainer.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            int itemCount;

            // The column count is DisplayMgr's vertical-grid item count truncated to int; for
            // example, 3.0 gives 3 columns.
            itemCount = (int) DisplayMgr.getInstance().getDimensions().vGrid.itemCount;
            GridLayoutManager manager = new GridLayoutManager(getActivity(), itemCount, GridLayoutManager.VERTICAL, false);
            posterGrid.setLayoutManager(manager);

            // The decoration's spacing comes from the same vGrid dimensions, truncated to whole
            // pixels.
            posterGrid.addItemDecoration(new VerticalPosterGridDecoration(
                    1,
                    (int) DisplayMgr.getInstance().getDimensions().vGrid.spacing
            ));

            // Fixed size, no nested scrolling and no split touches: adapter swaps do not resize
            // the grid, and scrolling is left to the enclosing layout.
            posterGrid.setHasFixedSize(true);
            posterGrid.setNestedScrollingEnabled(false);
            posterGrid.setMotionEventSplittingEnabled(false);
            posterGrid.setFocusable(false);

            posterGrid.setAdapter(adapter);
        }

        // Removes pending what-0 messages from handler, then posts overlayUpdater to run at once;
        // it then reschedules itself every 2000 ms.
        handler.removeMessages(0);
        handler.post(overlayUpdater);
    }

    /**
     * Returns true when both lists are null, or when both have the same size and every pair at the
     * same index has downloadInfo that serializes to the same bytes via deepCompare; the asset
     * field is not compared. Order matters: [A, B] against [B, A] is false unless A and B carry
     * identical download info. If exactly one list is null, the result is false.
     */
    public boolean isTwoArrayListsWithSameValues(ArrayList<AssetDownloadItem> list1,
                                                 ArrayList<AssetDownloadItem> list2) {

        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 == null && list2 != null || list1 != null && list2 == null) {
            return false;
        } else if (list1.size() != list2.size()) {
            return false;
        }


        for (int i = 0; i < list1.size(); i++) {

            boolean check = deepCompare(list1.get(i).downloadInfo, list2.get(i).downloadInfo);

            if (!check) {

                return false;
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = DataStore.getInstance();
        // Service client used by loadAssetDownloadItems for the user's HSS downloads; it is set
        // here, before any view is built.
        deodService = DeodServiceClient.getInstance().getClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_my_acc_downloads, container, false);
        Helper.setAppBackground(rootView);

        this.container = rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        return rootView;
    }

    @Override
    public void onDetach() {
        // detached is raised before the handler is cleared and nulled, so any later run of
        // overlayUpdater returns instead of reposting.
        detached = true;
        handler.removeMessages(0);
        handler = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String linkText = dataStore.findCollectionNameInRootTree("nav", "link",
                "downloads");

       // A missing link name becomes an empty title, so the toUpperCase call below does not
       // receive null.
       linkText =  ((linkText == null) ?  "" : linkText) ;
       linkText = linkText.toUpperCase();
        Menu.Icon[] leftIcons = {Menu.Icon.IC_BACK};
        Helper.configureTitleBar(getActivity(), view, linkText, leftIcons);

        // Built here, after onCreateView has set container and rootView, so constructLayout can
        // attach its views to them.
        constructLayout();
    }


    /**
     * Polls every 2 seconds: it refreshes the adapter's overlay info when a grid exists, then
     * posts itself again. The detached check ends the loop after onDetach.
     */
    Runnable overlayUpdater = new Runnable() {
        @Override
        public void run() {
            if (detached)
                return;
            if (adapter != null) {

                adapter.updateOverlayInfo();
            }
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * Waits 50 ms on a new Handler for the calling thread's looper, then reloads the items,
     * refreshes the filter label and replaces what the list shows. An empty result drops the old
     * notice, adds a new notice only under _All_Downloads_, and removes the grid's adapter if a
     * grid exists. A non-empty result with no grid yet clears container and lets constructLayout
     * rebuild everything, which also posts overlayUpdater again. Otherwise a fresh adapter
     * replaces the old one in the existing grid.
     */
    public void update() {

        // Make a delay here
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // getActivity is read when the delayed task runs, not when update is called, so
                // the fragment must still be attached at that point.
                LayoutInflater inflater = getActivity().getLayoutInflater();
                ArrayList<AssetDownloadItem> data = loadAssetDownloadItems();

                String val = "assetDownloadItems.size(): " + assetDownloadItems.size();

                filterText.setText(dataStore.findResourceString(dataStore.getActiveDownloadFilter()));

                // The old notice is removed first so that the branch below can add it again
                // without leaving two copies.
                if (emptyMessage != null) {
                    container.removeView(emptyMessage);
                    emptyMessage = null;
                }

                if (data.size() == 0) {

                    if (dataStore.getActiveDownloadFilter().contentEquals("_All_Downloads_")) {
                        TextViewBody txtMessage = (TextViewBody) inflater.inflate(
                                R.layout.tmpl_text_view_body, container, false);
                        String message = dataStore.findResourceString("_msg_download_no_item_message_");
                        txtMessage.setText(message);
                        txtMessage.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");

                        int paddingDp = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);

                        txtMessage.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

                        container.addView(txtMessage);
                        emptyMessage = txtMessage;
                    }

                    // The grid view stays in the layout with no adapter, so it shows no posters.
                    if (posterGrid != null) {
                        posterGrid.setAdapter(null);
                    }
                } else if (posterGrid == null) {
                    // The grid was never built, so the whole layout is built again.
                    container.removeAllViews();
                    constructLayout();
                } else {

                    // The new adapter is also stored in the field, so overlayUpdater refreshes the
                    // list that is now on screen.
                    adapter = new DownloadedVerticalPosterGridAdapter(
                            getActivity(), data,
                            new DownloadedVerticalPosterGridAdapter.OnItemClickListener() {
                                @Override
                                public boolean onListItemClick(AssetDownloadItem assetDownloadItem) {

                                    if (!ScreenMgr.getInstance().isClickInProgress()) {
                                        ScreenMgr.getInstance().setClickInProgress();

                                        Asset asset = assetDownloadItem.asset;
                                        NavAssetMgr.getInstance().getAsset(asset.id);
                                    }

                                    return false;
                                }
                            });


                    posterGrid.setAdapter(adapter);
                }
            }
        }, 50);
    }

    /**
     * Builds one AssetDownloadItem for each cached asset of the current user and keeps it only
     * when the active filter matches its counts; a null cache gives an empty list. For each asset
     * it first calls getHSSDownloadByAssetVideo on every downloadable trailer, preview, freeview
     * and main video. It then scans all of the user's HSS downloads and scheduled downloads, so
     * the work grows with the number of assets times the number of downloads.
     */
    private ArrayList<AssetDownloadItem> loadAssetDownloadItems() {
        UserBasedAssetCache userBasedAssetCache = UserDataMgr.getInstance().
                getAssetCacheByUser(getActivity(), AuthMgr.getCurrentUser());

        ArrayList<AssetDownloadItem> list = new ArrayList();

        if (userBasedAssetCache != null) {

            for (Asset asset : userBasedAssetCache.assets) {

                // Look up HSS downloads for trailer videos
                ArrayList<AssetVideo> assetVideos = ComponentFactory.getInstance().
                        findDownloadableVideos(true, asset, "trailer");
                for (AssetVideo assetVideo : assetVideos) {
                    deodService.getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), assetVideo);
                }

                // Look up HSS downloads for preview videos
                assetVideos = ComponentFactory.getInstance().
                        findDownloadableVideos(true, asset, "preview");
                assetVideos.size();
                for (AssetVideo assetVideo : assetVideos) {
                    deodService.getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), assetVideo);
                }

                // Look up HSS downloads for freeview videos
                assetVideos = ComponentFactory.getInstance().
                        findDownloadableVideos(true, asset, "freeview");
                assetVideos.size();
                for (AssetVideo assetVideo : assetVideos) {
                    deodService.getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), assetVideo);
                }

                // Look up HSS downloads for main videos
                assetVideos = ComponentFactory.getInstance().
                        findDownloadableVideos(true, asset, "main");
                assetVideos.size();
                for (AssetVideo assetVideo : assetVideos) {
                    deodService.getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), assetVideo);
                }

                // Now add HSSDownloads into the model
                AssetDownloadInfo assetDownloadInfo = new AssetDownloadInfo();

                // Counts start at zero for each asset; an asset whose three counts stay at zero
                // passes no filter.
                assetDownloadInfo.completedCnt = 0;
                assetDownloadInfo.activeCnt = 0;
                assetDownloadInfo.scheduledCnt = 0;

                // The full download list is fetched again for every asset. Only downloads whose
                // serializable extra, cast to DownloadableVideoData, carries this asset's id are
                // counted.
                List<HSSDownload> downloads = deodService.getHSSDownloadsByUser(
                        AuthMgr.getCurrentUser());
                for (HSSDownload download : downloads) {
                    DownloadableVideoData videoData = (DownloadableVideoData)
                            download.getSerializableExtra();

                    if (videoData.asset.id == asset.id) {

                        // A status of finished with state DONE counts as completed. A status of
                        // downloading counts as active only in RUNNING, PAUSED or WAITING, so
                        // downloading with state DONE adds nothing. Any other status counts as
                        // active only when it carries an error.
                        if (download.getStatus() == HSSDownloadStatus.STATUS_FINISHED &&
                                download.getState() == HSSDownloadState.DONE) {

                            assetDownloadInfo.completedCnt++;
                        } else if (download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {

                            if (download.getState() == HSSDownloadState.RUNNING ||
                                    download.getState() == HSSDownloadState.PAUSED ||
                                    download.getState() == HSSDownloadState.WAITING) {

                                assetDownloadInfo.activeCnt++;
                            }

                        } else {
                            if (download.getError() != null) {
                                assetDownloadInfo.activeCnt++;
                            }
                        }
                    }
                }

                // Scheduled downloads are matched by asset id, and each match adds one, so two
                // schedules for the same asset give scheduledCnt 2.
                List<ScheduledDownload> scheduledDownloads = UserDataMgr.getInstance().
                        getScheduledDownloadsByUser(getActivity(), AuthMgr.getCurrentUser());
                for (ScheduledDownload schDownload : scheduledDownloads) {

                    String val = "asset.id: " + asset.id;
                    val = "schDownload.asset.id: " + schDownload.asset.id;
                    val = "schDownload.asset.name: " + schDownload.asset.name;

                    if (schDownload.asset.id == asset.id) {

                        assetDownloadInfo.scheduledCnt++;
                    }
                }

                AssetDownloadItem item = new AssetDownloadItem();
                item.asset = asset;
                item.downloadInfo = assetDownloadInfo;

                // Filter keys must match exactly, and an unknown key adds nothing. For example,
                // under _Completed_Downloads_ an asset with completed 0 and active 2 is left out,
                // while under _All_Downloads_ it is kept because one of its counts is above zero.
                if (dataStore.getActiveDownloadFilter().contentEquals("_All_Downloads_")) {
                    if (assetDownloadInfo.completedCnt > 0 || assetDownloadInfo.activeCnt > 0 ||
                            assetDownloadInfo.scheduledCnt > 0) {

                        list.add(item);
                    }
                } else if (dataStore.getActiveDownloadFilter().contentEquals("_Completed_Downloads_")) {

                    if (assetDownloadInfo.completedCnt > 0) {

                        list.add(item);
                    }
                } else if (dataStore.getActiveDownloadFilter().contentEquals("_Active_Downloads_")) {

                    if (assetDownloadInfo.activeCnt > 0) {

                        list.add(item);
                    }
                } else if (dataStore.getActiveDownloadFilter().contentEquals("_Scheduled_Downloads_")) {

                    if (assetDownloadInfo.scheduledCnt > 0) {

                        list.add(item);
                    }
                }
            }
        }

        return list;
    }
}
