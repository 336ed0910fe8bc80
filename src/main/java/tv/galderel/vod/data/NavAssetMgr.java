/*
 * Loads an asset and opens the screen that fits it. getAsset picks a path: online it calls
 * getAssetData, and offline it falls back to a downloaded copy. getAssetData, getChildsOfAsset,
 * getChildsOfChilds and getPackagesOfAsset then run as a chain, each starting the next from its
 * onCompleted on the main thread, with activeAsset as the state they share. getPackagesOfAsset
 * either returns to the screen that started a login or payment, or changes to the detail screen
 * for the asset's type. Other methods filter collection grids and TV guides by genre and run
 * searches, each showing a progress dialog that is dismissed on completion or by
 * handleRetrofitError on failure.
 */
package tv.galderel.vod.data;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.cytavex.hss.HSSDownload;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridAdapter;
import tv.galderel.vod.components.rvPoster.VerticalPosterInfoGridAdapter;
import tv.galderel.vod.components.rvTVChannels.ChannelAdapter;
import tv.galderel.vod.data.models.EPGEventQueryParams;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.DateUtils;

/**
 * Each construction replaces the static instance, so the most recently built manager, bound to its
 * own activity, is the one getInstance hands out.
 */
public class NavAssetMgr {

    /**
     * Written only by the constructor; null until the first NavAssetMgr is built.
     */
    private static NavAssetMgr instance;
    /**
     * Taken once at construction; every step of the asset chain writes its results into this
     * shared store.
     */
    private DataStore dataStore;

    private static final String TAG = "NavAssetMgr";

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns null if no NavAssetMgr has been constructed yet.
     */
    public static NavAssetMgr getInstance() {
        return instance;
    }

    /**
     * The asset the current chain is working on, set in getAssetData's onNext and then read and
     * filled in (childs, packages) by the later steps. Starting a new getAsset before a chain ends
     * replaces it, and the earlier chain's later steps then act on the new asset.
     */
    public Asset activeAsset;

    /**
     * Refers to this same object; the anonymous observers use it to reach activeAsset, though they
     * also read activeAsset directly.
     */
    final NavAssetMgr self = this;
    /** Child/Events Observables */
    int childIndex = 0;
    /** When set, a channel opens its own screen instead of redirecting from the guide to its program */
    private boolean skipGuideRedirect = false;
    /** Search Results */
    public interface OnTaskCompleted{
        /**
         * newSearch invokes this on the main thread with the list of assets from the first result
         * page.
         */
        void OnTaskCompleted(ArrayList<Asset> results);
    }
    /**
     * Replaced wholesale by newSearch's onNext; autoCompleteSearch uses its own local list and
     * does not touch this field.
     */
    ArrayList<Asset> searchResults = new ArrayList<>();

    /** Context */
    private FragmentActivity activity;

    /**
     * Registers this object as the shared instance before anything else, so code that calls
     * getInstance while this activity is alive gets it.
     */
    public NavAssetMgr(FragmentActivity activity) {
        instance = this;
        this.activity = activity;
        // Cached here, so a later replacement of the DataStore singleton is not seen by this
        // manager.
        dataStore = DataStore.getInstance();

        //make sure instance is initialized
        ErrorWarningDialogMgr.getInstance();
    }

    /**
     * Runs the search synchronously with Retrofit's execute, blocking the calling thread until the
     * reply arrives, so it has to be called off the main thread. It asks for one grid page from
     * offset 0 and returns an empty list when the body is null or the request throws IOException.
     */
    public ArrayList<Asset> autoCompleteSearch(String searchPhrase) {
        Call<ApiResponse<ArrayList<Asset>>> call;
        call = DeodApiClient.getClient().syncSearch(searchPhrase, DisplayMgr.getInstance().getGridPageSize(), 0);

        ArrayList<Asset> searchResults = new ArrayList<>();
        try {
            // Retrofit gives a null body for a non-success HTTP status, which takes the empty-list
            // path below.
            ApiResponse<ArrayList<Asset>> response = call.execute().body();
            if(response != null) {
                for(Asset asset: response.result) {
                    searchResults.add(asset);
                }
            }
        } catch (IOException e) {
            // The IOException is only printed, and the caller gets whatever was collected, which
            // here is always an empty list.
            e.printStackTrace();
        }
        return searchResults;
    }

    /**
     * Reloads the first page of a collection with the genre as filter and puts the result into the
     * grid's current adapter. The adapter is cast to the class that matches the current screen
     * type, so the adapter must already be of that class.
     */
    public void filterAssetsByGenre(Collection collection, RecyclerView recyclerView, String genre) {

        // Shown before the request starts; it is dismissed in onCompleted or in
        // handleRetrofitError.
        ProgressDialogMgr.getInstance().show(dataStore.findResourceString("_Loading_"));

        // Page size comes from the display settings and the offset is 0, so only the first page is
        // loaded; the four trailing nulls leave out the event query parameters that the TV guide
        // methods use.
        DeodApiClient.getClient().getCollectionAssets(collection.id, DisplayMgr.getInstance().getGridPageSize(), 0, genre, null, null, null, null) //Filter by Genre parameter
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    // doOnError runs before the observer's own onError for the same failure, so
                    // handleRetrofitError is reached from both places.
                    @Override
                    public void call(Throwable e) {
                        handleRetrofitError("filterAssetsByGenre", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext has replaced the adapter's items, so the dialog stays
                        // up until the new data is in place.
                        ProgressDialogMgr.getInstance().dismiss();
                        /**Refresh the adapter*/
                        recyclerView.getAdapter().notifyItemRangeRemoved(0, recyclerView.getAdapter().getItemCount());
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("filterAssetsByGenre", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // Picks the adapter class from the screen on top of the back stack. On any
                        // other screen type the grid is left unchanged, but the total and genre
                        // below are still stored.
                        if(ScreenMgr.getCurrentBackStackItem().screenType == ScreenMgr.Type.VOD_COLLECTION) {
                            //Get Custom Adapter
                            VerticalPosterGridAdapter adapter = (VerticalPosterGridAdapter) recyclerView.getAdapter();
                            // Clearing first means the grid holds only the filtered page and not
                            // the old items plus the new ones.
                            adapter.clearItems();
                            for(Asset a: (ArrayList<Asset>)apiResponse.result)
                                adapter.addItem(a);

                            //Reset the adapter
                            recyclerView.setAdapter(adapter);

                        } else if(ScreenMgr.getCurrentBackStackItem().screenType == ScreenMgr.Type.VOD_INFO_COLLECTION) {
                            //Get Custom Adapter
                            VerticalPosterInfoGridAdapter adapter = (VerticalPosterInfoGridAdapter)recyclerView.getAdapter();
                            adapter.clearItems();
                            for(Asset a: (ArrayList<Asset>)apiResponse.result)
                                adapter.addItem(a);

                            //Reset the adapter
                            recyclerView.setAdapter(adapter);

                        } else if(ScreenMgr.getCurrentBackStackItem().screenType == ScreenMgr.Type.TV_COLLECTION) {
                            //Get Custom Adapter
                            ChannelAdapter adapter = (ChannelAdapter)recyclerView.getAdapter();
                            adapter.clearItems();
                            for(Asset a: (ArrayList<Asset>)apiResponse.result)
                                adapter.addItem(a);

                            //Reset the adapter
                            recyclerView.setAdapter(adapter);
                        }

                        // Stores the server's total for the filtered collection together with the
                        // genre that produced it.
                        dataStore.setActiveCollectionParams(apiResponse.metaData.total, genre);
                    }
                });

    }

    /**
     * Refilters a TV collection by genre for one of two layouts, "tv-now-next" or "tv-guide". The
     * matched branch stores the returned channels and their events in EPGEventMgr, then rebuilds
     * the fragment that shows them.
     */
    public void filterTVGuideByGenre(final Collection tvCollection, String genre) {
        ProgressDialogMgr.getInstance().show(dataStore.findResourceString("_Loading_"));

        // The now/next layout only needs each channel's events starting from the current UTC time.
        if(tvCollection.type.contentEquals("tv-now-next")) {
            EPGEventQueryParams queryParams = new EPGEventQueryParams();
            queryParams.events = true;
            queryParams.eventStartDate = DateUtils.getISO8601UTCNow();
            queryParams.eventTake = 2; //retrieve current show and next show

            // Page size and offset are null, so all channels in the collection are asked for in
            // one reply. The end date is never set on the params, so it goes out as null.
            DeodApiClient.getClient().getCollectionAssets(tvCollection.id, null, null, genre, queryParams.events, queryParams.eventStartDate, queryParams.eventEndDate, queryParams.eventTake)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // Same handler as onError below; both run for one failure.
                            handleRetrofitError("filterTVGuideByGenre", e);
                        }
                    })
                    .subscribe(new Observer<ApiResponse>() {
                        @Override
                        public void onCompleted() {
                            // The fragment refresh happens in onNext, so by the time the dialog
                            // closes the new data is already shown.
                            ProgressDialogMgr.getInstance().dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleRetrofitError("filterTVGuideByGenre", e);
                        }
                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            //Get the events from the collection.
                            tvCollection.assets = (ArrayList<Asset>)apiResponse.result;
                            // The collection object passed in is updated in place with the
                            // filtered channels and their total, so callers holding it see the new
                            // list.
                            tvCollection.assetCount = apiResponse.metaData.total;

                            String minStartEventDate = apiResponse.metaData.eventMinStartDate;
                            String maxEndEventDate = apiResponse.metaData.eventMaxEndDate;
                            // The reply's overall earliest start and latest end give EPGEventMgr
                            // the time span the events cover.
                            EPGEventMgr.getInstance().setChannelWithEvents((ArrayList<Asset>)apiResponse.result, minStartEventDate, maxEndEventDate);

                            //Refresh the fragment to show the result
                            BaseFragment fragment = (BaseFragment)activity.getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.collection.tv.TVNowNextFr");
                            if(fragment != null) {
                                activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                            }
                        }
                    });
        } else if(tvCollection.type.contentEquals("tv-guide")) {
            // The guide layout asks for events with no start date, end date or count, leaving the
            // event window to the server.
            DeodApiClient.getClient().getCollectionAssets(tvCollection.id, null, null, genre, true, null, null, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            handleRetrofitError("filterTVGuideByGenre", e);
                        }
                    })
                    .subscribe(new Observer<ApiResponse>() {
                        @Override
                        public void onCompleted() {
                            // Closes the loading dialog shown at the start of the method once the
                            // guide stream ends.
                            ProgressDialogMgr.getInstance().dismiss();
                        }

                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            // Unlike the now/next branch, the collection object is not updated
                            // here; only EPGEventMgr gets the new channels.
                            String minStartEventDate = apiResponse.metaData.eventMinStartDate;
                            String maxEndEventDate = apiResponse.metaData.eventMaxEndDate;
                            EPGEventMgr.getInstance().setChannelWithEvents((ArrayList<Asset>) apiResponse.result, minStartEventDate, maxEndEventDate);

                            //Refresh the fragment to show the result
                            BaseFragment fragment = (BaseFragment)activity.getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.collection.tv.TVGuideFr");
                            // The same detach/attach rebuild as above, but for the guide
                            // fragment's tag.
                            if(fragment != null) {
                                activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            handleRetrofitError("filterTVGuideByGenre", e);
                        }
                    });
        }
    }

    /**
     * The flag stays set until getPackagesOfAsset reaches the channel branch without redirecting;
     * only there is it cleared.
     */
    public void getAsset(int assetId, boolean skipGuide) {
        this.skipGuideRedirect = skipGuide;
        getAsset(assetId);
    }
    /**
     * The way the asset is loaded depends on two things: whether the device has a connection, and
     * whether the app is in offline mode. Connected and online, it loads from the API. Connected
     * but in offline mode, it first tries to go online. Not connected, it opens a downloaded copy
     * if one exists, and otherwise shows an error.
     */
    public void getAsset(final int assetId) {

        boolean isConnected = Connectivity.isConnected(activity);

        if (isConnected) {
            // The device has a connection but the app is still in offline mode, so it has to
            // switch back to online first; if that fails, nothing more happens and no message is
            // shown here.
            if(ScreenMgr.getInstance().isOfflineMode()) {
                OfflineModeMgr.getInstance().tryGetOnline(new OfflineModeMgr.OnTriedGetOnline() {
                    @Override
                    public void complete(boolean isOnline) {
                        if(isOnline) {
                            getAssetData(assetId);
                        }
                    }
                });
            } else {
                getAssetData(assetId);
            }

        } else {
            // In offline mode, a download is only looked up for a logged-in user; otherwise the
            // offline error is shown at once.
            if(ScreenMgr.getInstance().isOfflineMode()) {
                if(AuthMgr.isLoggedIn()) {
                    // The download record stores the asset inside its serializable extra. The
                    // asset found there is always opened in the movie details screen, whatever its
                    // type.
                    HSSDownload hssDownload = DeodServiceClient.getInstance().getClient().getHSSDownloadByAssetId(AuthMgr.getCurrentUser(), assetId);
                    if(hssDownload != null) {
                        DownloadableVideoData downloadableVideoData = (DownloadableVideoData) hssDownload.getSerializableExtra();
                        dataStore.setActiveMovie(downloadableVideoData.asset);
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MOVIE_DETAILS, null, false);
                    } else {
                        ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
                    }
                } else {
                    ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
                }
            } else {
                // Not in offline mode but with no connection, the same lookup runs without first
                // checking that a user is logged in.
                HSSDownload hssDownload = DeodServiceClient.getInstance().getClient().getHSSDownloadByAssetId(AuthMgr.getCurrentUser(), assetId);
                if(hssDownload != null) {

                    DownloadableVideoData downloadableVideoData = (DownloadableVideoData) hssDownload.getSerializableExtra();
                    dataStore.setActiveMovie(downloadableVideoData.asset);
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MOVIE_DETAILS, null, false);
                } else {
                    ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
                }
            }
        }

    }

    /**
     * First link of the online chain. It fetches the asset, stores it in activeAsset and the data
     * store, and then in onCompleted picks the next step from the asset type. The splash screen
     * gets no loading dialog.
     */
    public void getAssetData(final int assetId){
        if(ScreenMgr.getCurrentBackStackItem().screenType != ScreenMgr.Type.SPLASH) {
            ProgressDialogMgr.getInstance().show(dataStore.findResourceString("_Loading_"));
        }
        DeodApiClient.getClient().getAsset(assetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleRetrofitError("getAsset", e);
                    }
                })
                .subscribe (new Observer<ApiResponse> () {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // Set before onCompleted reads it; every later step in the chain works on
                        // this object.
                        self.activeAsset = (Asset)apiResponse.result;

                        // A season is kept apart from other assets in the data store, so that a
                        // season screen and an asset opened from it do not overwrite each other.
                        if(activeAsset.type.contentEquals("season")) {
                            dataStore.setCurrentSeason((Asset)apiResponse.result);
                        } else {
                            dataStore.setCurrentAsset((Asset)apiResponse.result);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Routing by type: movie, music, advertisement, channel, program and
                        // episode go straight to packages; show and season load children first. A
                        // pack, or a type not listed, ends the chain here by closing the dialog
                        // and clearing the click-in-progress state, so no screen change happens.
                        if(activeAsset.type.contentEquals("movie") || activeAsset.type.contentEquals("music") || activeAsset.type.contentEquals("advertisement")) {
                            getPackagesOfAsset();
                        } else if (activeAsset.type.contentEquals("show") || activeAsset.type.contentEquals("season")) {
                            getChildsOfAsset();
                        } else if(activeAsset.type.contentEquals("channel") || activeAsset.type.contentEquals("program")) { //Live TV
                            getPackagesOfAsset();
                        } else if(activeAsset.type.contentEquals("pack")) { //pack asset.
                            //No packages to fetch
                            ProgressDialogMgr.getInstance().dismiss();
                            ScreenMgr.getInstance().resetClickInProgress();
                        } else if(activeAsset.type.contentEquals("episode")) {
                            getPackagesOfAsset();
                        } else {
                            ProgressDialogMgr.getInstance().dismiss();
                            ScreenMgr.getInstance().resetClickInProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getAsset", e);
                    }
                });
    }
    //region Asset Childs
    public void getChildsOfAsset() {
        // Fetches the direct children of activeAsset, such as the seasons of a show or the
        // episodes of a season, and keeps them on the asset and in the data store.
        DeodApiClient.getClient().getChildrenOfAsset(self.activeAsset.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleRetrofitError("getChildsOfAsset", e);
                    }
                })
                .subscribe (new Observer<ApiResponse> () {
                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        // The children are attached to activeAsset itself; getChildsOfChilds then
                        // reads and fills this same list.
                        self.activeAsset.childs = (ArrayList<Asset>)apiResponse.result;
                        // Stores the child count as the collection total, with an empty genre
                        // because no filter applies.
                        dataStore.setActiveCollectionParams(apiResponse.metaData.total, "");

                        if(activeAsset.type.contentEquals("season") || activeAsset.type.contentEquals("episode")) {
                            // A season's children are stored as season children, so the parent
                            // show's children stored earlier are kept.
                            dataStore.setCurrentSeasonChilds((ArrayList<Asset>)apiResponse.result);
                        } else {
                            dataStore.setCurrentAssetChilds((ArrayList<Asset>)apiResponse.result);
                        }

                    }

                    @Override
                    public void onCompleted() {
                        // A show needs a second level (each season's episodes) before packages; a
                        // season goes straight to packages.
                        if (self.activeAsset.type.contentEquals("show")) {
                            getChildsOfChilds();
                        } else {
                            getPackagesOfAsset();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getChildsOfAsset", e);
                    }
                });
    }
    /**
     * Loads the children of every child of activeAsset, for example the episodes of each season of
     * a show, and then stores the filled list and moves on to packages.
     */
    public void getChildsOfChilds(){
        // Replies are matched to children by position, so the counter has to start at 0 on every
        // call.
        childIndex = 0;
        final ArrayList<Asset> children = self.activeAsset.childs;

        // concatMap subscribes to each child's request only after the previous one ends, so
        // replies come back in the same order as the list, which is what the childIndex pairing
        // needs. For seasons [S1, S2, S3], the first reply goes to S1 and the index becomes 1, the
        // second goes to S2, and so on. With an empty list the stream completes at once and
        // packages are fetched.
        Observable.from(children)
                .concatMap(new Func1<Asset, Observable<ApiResponse<ArrayList<Asset>>>>() {
                    @Override
                    public Observable<ApiResponse<ArrayList<Asset>>> call(Asset child) {
                        return DeodApiClient.getClient().getChildrenOfAsset(child.id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleRetrofitError("getChildsOfChilds", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Stores the same list again, now that each child carries its own
                        // children.
                        dataStore.setCurrentAssetChilds(children);
                        getPackagesOfAsset();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getChildsOfChilds", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        //Each response holds the childs of the next child in the list.
                        children.get(childIndex).childs = (ArrayList<Asset>)apiResponse.result;
                        childIndex++;
                    }
                });
    }
    //endregion

    //region User Rights && Packages
    public void getPackagesOfAsset() {
        // Last link of the chain. It loads the packages offered for activeAsset, stores them, and
        // in onCompleted decides where to navigate.
        DeodApiClient.getClient().getPackagesOfAsset(self.activeAsset.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleRetrofitError("getPackagesOfAsset", e);
                    }
                })
                .subscribe (new Observer<ApiResponse> () {
                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        self.activeAsset.packages = new ArrayList<>();
                        // The list made on the line above is replaced at once by the reply's list.
                        self.activeAsset.packages = (ArrayList)apiResponse.result;

                        if(activeAsset.type.contentEquals("season")) {
                            // Season packages are stored apart, matching how the season itself was
                            // stored in getAssetData.
                            dataStore.setCurrentSeasonPackages((ArrayList)apiResponse.result);
                        } else {
                            dataStore.setCurrentAssetPackages((ArrayList)apiResponse.result);
                        }

                    }

                    @Override
                    public void onCompleted() {
                        // Three cases, checked in order: returning after a login, returning after
                        // a payment, or a normal open. In the first two, the refreshed asset is
                        // put back into the slot the previous screen reads, that screen is popped
                        // back to, and the flag is reset.
                        try {
                            // The previous back-stack item is the screen the user left to log in;
                            // it decides which data-store slot gets the refreshed asset.
                            if(ScreenMgr.getInstance().getLoginProcessFlag()) {
                                ScreenMgr.Type previousScreen = ScreenMgr.getPreviousBackStackItem().screenType;
                                if (previousScreen == ScreenMgr.Type.MOVIE_DETAILS) {
                                    dataStore.setActiveMovie(self.activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetLoginProcessFlag();
                                } else if (previousScreen == ScreenMgr.Type.SHOW_DETAILS) {
                                    dataStore.setActiveShow(activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetLoginProcessFlag();
                                } else if (previousScreen == ScreenMgr.Type.MUSIC_DETAILS) {
                                    dataStore.setActiveMusic(self.activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetLoginProcessFlag();
                                } else if (previousScreen == ScreenMgr.Type.TV_CHANNEL) {
                                    dataStore.setActiveChannel(self.activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetLoginProcessFlag();
                                } else if (previousScreen == ScreenMgr.Type.TV_PROGRAM) {
                                    dataStore.setActiveProgram(self.activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetLoginProcessFlag();
                                } else if (previousScreen == ScreenMgr.Type.SEASON) {
                                    // When the refreshed asset is not the season itself (for
                                    // example an episode), the current season is loaded again with
                                    // a new chain. The login flag is left set, so that chain comes
                                    // back to this branch with a season asset and then pops and
                                    // resets.
                                    if (!activeAsset.type.contentEquals("season")) {
                                        getAsset(dataStore.getCurrentSeason().id);
                                    } else {
                                        ScreenMgr.getInstance().popBackStack();
                                        ScreenMgr.getInstance().resetLoginProcessFlag();
                                    }
                                } else if (previousScreen == ScreenMgr.Type.EPISODES) {
                                    dataStore.setCurrentSeason(activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetLoginProcessFlag();
                                } else if (previousScreen == ScreenMgr.Type.EPISODE_DETAILS) {
                                    dataStore.setActiveEpisode(activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetLoginProcessFlag();
                                } else {
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetLoginProcessFlag();
                                }
                            } else if(ScreenMgr.getInstance().getPaymentActionFlag()) {
                                ScreenMgr.Type previousScreen = ScreenMgr.getPreviousBackStackItem().screenType;
                                if (previousScreen == ScreenMgr.Type.MOVIE_DETAILS) {
                                    dataStore.setActiveMovie(self.activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetPaymentActionFlag();
                                } else if (previousScreen == ScreenMgr.Type.SHOW_DETAILS) {
                                    dataStore.setActiveShow(activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetPaymentActionFlag();
                                } else if (previousScreen == ScreenMgr.Type.MUSIC_DETAILS) {
                                    dataStore.setActiveMusic(self.activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetPaymentActionFlag();
                                } else if (previousScreen == ScreenMgr.Type.TV_CHANNEL) {
                                    dataStore.setActiveChannel(self.activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetPaymentActionFlag();
                                } else if (previousScreen == ScreenMgr.Type.TV_PROGRAM) {
                                    dataStore.setActiveProgram(self.activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetPaymentActionFlag();
                                } else if (previousScreen == ScreenMgr.Type.SEASON) {
                                    if (!activeAsset.type.contentEquals("season")) {
                                        // Like the login case: the flag stays set so the reloaded
                                        // season's chain comes back here and then pops.
                                        getAsset(dataStore.getCurrentSeason().id);
                                    } else {
                                        ScreenMgr.getInstance().popBackStack();
                                        ScreenMgr.getInstance().resetPaymentActionFlag();
                                    }
                                } else if (previousScreen != null && previousScreen == ScreenMgr.Type.EPISODES) {
                                    dataStore.setCurrentSeason(activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetPaymentActionFlag();
                                } else if (previousScreen != null && previousScreen == ScreenMgr.Type.EPISODE_DETAILS) {
                                    dataStore.setActiveEpisode(activeAsset);
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetPaymentActionFlag();
                                } else {
                                    ScreenMgr.getInstance().popBackStack();
                                    ScreenMgr.getInstance().resetPaymentActionFlag();
                                }
                            } else {
                                // A normal open ends the loading state first, then changes to the
                                // screen that fits the asset type.
                                ProgressDialogMgr.getInstance().dismiss();
                                ScreenMgr.getInstance().resetClickInProgress();

                                if (activeAsset.type.contentEquals("channel")) {
                                    ScreenMgr.Type currentScreen = ScreenMgr.getCurrentBackStackItem().screenType;
                                    // When a channel is tapped from the guide or now/next screen
                                    // without the skip flag, the channel is stored and the program
                                    // of the active event is loaded. That second chain comes back
                                    // here with a "program" asset and opens the program screen.
                                    if (!skipGuideRedirect && (currentScreen == ScreenMgr.Type.TV_GUIDE || currentScreen == ScreenMgr.Type.TV_NOW_NEXT)) {
                                        dataStore.setActiveChannel(activeAsset);
                                        getAsset(dataStore.getActiveEvent().program.id); //This will lead to one of the codeblocks below.
                                    } else {
                                        // The flag covers one navigation only, so the next channel
                                        // opened from the guide redirects to its program again.
                                        skipGuideRedirect = false; //reset the flag
                                        dataStore.setActiveChannel(activeAsset);
                                        ScreenMgr.getInstance().change(ScreenMgr.Type.TV_CHANNEL, null, false);
                                    }
                                } else if (activeAsset.type.contentEquals("program")) {
                                    dataStore.setActiveProgram(self.activeAsset);
                                    ScreenMgr.getInstance().change(ScreenMgr.Type.TV_PROGRAM, null, false);
                                } else if (activeAsset.type.contentEquals("movie") || activeAsset.type.contentEquals("advertisement")) {
                                    dataStore.setActiveMovie(self.activeAsset);
                                    ScreenMgr.getInstance().change(ScreenMgr.Type.MOVIE_DETAILS, null, false);
                                } else if (activeAsset.type.contentEquals("music")) {
                                    dataStore.setActiveMusic(self.activeAsset);
                                    ScreenMgr.getInstance().change(ScreenMgr.Type.MUSIC_DETAILS, null, false);
                                } else if (activeAsset.type.contentEquals("show")) {
                                    dataStore.setActiveShow(self.activeAsset);
                                    // A show is both stored and passed to the screen change; a
                                    // season below is only passed, since getAssetData already
                                    // stored it as the current season.
                                    ScreenMgr.getInstance().change(ScreenMgr.Type.SHOW_DETAILS, self.activeAsset, false);
                                } else if (activeAsset.type.contentEquals("season")) {
                                    ScreenMgr.getInstance().change(ScreenMgr.Type.SEASON, self.activeAsset, false);
                                } else if (activeAsset.type.contentEquals("episode")) {
                                    dataStore.setActiveEpisode(activeAsset);
                                    ScreenMgr.getInstance().change(ScreenMgr.Type.EPISODE_DETAILS, self.activeAsset, false);
                                }
                                else {
                                    // A pack or an unlisted type does not change screens; the
                                    // loading state was already cleared above, and this repeats
                                    // it.
                                    ProgressDialogMgr.getInstance().dismiss();
                                    ScreenMgr.getInstance().resetClickInProgress();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown during routing is printed, and the dialog and
                            // click state are cleared so the UI is not left blocked.
                            e.printStackTrace();
                            ProgressDialogMgr.getInstance().dismiss();
                            ScreenMgr.getInstance().resetClickInProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getPackagesOfAsset", e);
                    }
                });
    }
    //endregion

    //actual search
    public void newSearch(final OnTaskCompleted callback) {

        // Searches for the phrase held in the data store's search params, first page only, and
        // hands the results to the callback on the main thread.
        ProgressDialogMgr.getInstance().show(dataStore.findResourceString("_Loading_"));

        DeodApiClient.getClient().search(dataStore.getSearchParams().phrase, DisplayMgr.getInstance().getGridPageSize(), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleRetrofitError("newSearch", e);
                    }
                }).subscribe(new Observer<ApiResponse>() {
            @Override
            public void onNext(ApiResponse apiResponse) {
                // A non-200 status closes the dialog early, but the results are still stored and
                // passed on; onCompleted closes it again in every case.
                if(apiResponse.status != 200) ProgressDialogMgr.getInstance().dismiss();

                // Replaces the field's list with the reply's list, and the callback gets this same
                // list.
                searchResults = (ArrayList<Asset>) apiResponse.result;
                String phrase = dataStore.getSearchParams().phrase;
                // Stores the phrase again together with the server's total hit count.
                dataStore.setSearchParams(phrase, apiResponse.metaData.total);

                callback.OnTaskCompleted(searchResults);
            }

            @Override
            public void onCompleted() {
                ProgressDialogMgr.getInstance().dismiss();
            }

            @Override
            public void onError(Throwable e) {
                handleRetrofitError("newSearch", e);
            }
        });
    }

    /**
     * The only action taken on a failed request is closing the progress dialog, so a loading
     * screen does not stay up after an error. The click-in-progress state is not reset here.
     */
    private void handleRetrofitError(String screenName, Throwable e) {
        ProgressDialogMgr.getInstance().dismiss();
    }

}
