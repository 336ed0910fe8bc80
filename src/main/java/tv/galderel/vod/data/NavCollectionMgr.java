/*
 * Loads one selected collection from the API and then opens the screen for its type. getTree
 * checks connectivity and offline mode and then calls getCollectionTree. getCollectionTree
 * replaces the shared CollectionSet and fetches the tree. It then chains banners (when bannerCount
 * > 0) or genres, and finally getCollectionAssets; each step starts from the previous step's
 * onCompleted on the main thread. collectionId, collectionType and collectionSet are set by
 * getCollectionTree and read by every later step, so getBanners, getGenres and getCollectionAssets
 * depend on it having run first. updateCurrentNowNextData is a separate refresh that passes EPG
 * events to EPGEventMgr and redraws a now/next adapter.
 */
package tv.galderel.vod.data;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.components.rvTVGuide.TVNowNextAdapter;
import tv.galderel.vod.data.models.EPGEventQueryParams;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.MetaData;
import tv.galderel.vod.data.models.collection.CollectionData;
import tv.galderel.vod.data.models.collection.CollectionSet;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.DateUtils;

public class NavCollectionMgr {
    private static final String logTag = NavCollectionMgr.class.getSimpleName();
    private CollectionSet collectionSet;
    /**
     * Holds the most recently constructed manager; getInstance returns null until a constructor
     * has run, and each new construction replaces it.
     */
    private static NavCollectionMgr navCollectionMgr;
    private DataStore dataStore;
    private int collectionId;
    private String collectionType;
    /**
     * Position in the local collections list of the next response expected in "gen" mode;
     * getCollectionAssets resets it and each onNext advances it.
     */
    private int childIndex = 0;
    private Activity activity;

    /**
     * Registers itself as the shared instance; activity is kept for the connectivity check in
     * getTree.
     */
    public NavCollectionMgr(Activity activity) {
        navCollectionMgr = this;
        this.activity = activity;
        dataStore = DataStore.getInstance();
    }

    public static NavCollectionMgr getInstance() {
        return navCollectionMgr;
    }

    /**
     * Fetches banners for the collection set by getCollectionTree, stores them on the set's
     * params, and then moves on according to collectionType.
     */
    public void getBanners() {
        DeodApiClient.getClient().getBanners(String.valueOf(collectionId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    handleRetrofitError("getBanners", throwable);
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // "gen", "pack" and "web-link" go straight to assets, the video and TV
                        // types load genres first, and any other type ends the chain here.
                        if (collectionType.contentEquals("gen")) {
                            getCollectionAssets();
                        } else if (collectionType.contentEquals("vod") || collectionType.contentEquals("vod-info") || collectionType.contentEquals("tv") || collectionType.contentEquals("tv-now-next") || collectionType.contentEquals("tv-guide")) {
                            getGenres();
                        } else if (collectionType.contentEquals("pack")) {
                            getCollectionAssets();
                        } else if (collectionType.contentEquals("web-link")) {
                            getCollectionAssets();
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        collectionSet.getParams().setBanners((ArrayList) apiResponse.result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getBanners", e);
                    }
                });
    }

    public void getCollectionAssets() {
        // Reset to 0 because onNext uses this counter to pair each response with its entry in
        // collections, starting from the first.
        childIndex = 0;
        final ArrayList<Collection> collections = new ArrayList<Collection>();

        // For "gen", only children of the listed types are fetched and given a CollectionData
        // entry; others are skipped. For example, children [vod 5, pack 6, tv 7] give collections
        // [5, 7] and two requests.
        if (this.collectionType.contentEquals("gen")) {
            for (Collection col : collectionSet.getParams().getTree().childs) {
                if (col.type.contentEquals("vod") || col.type.contentEquals("vod-info") || col.type.contentEquals("tv") || col.type.contentEquals("tv-now-next") || col.type.contentEquals("tv-guide") || col.type.contentEquals("web-link")) {
                    collections.add(col);
                    CollectionData colData = new CollectionData(col);
                    collectionSet.addChild(colData);
                }
            }
        } else if (this.collectionType.contentEquals("tv") || this.collectionType.contentEquals("tv-now-next") || this.collectionType.contentEquals("tv-guide") || this.collectionType.contentEquals("vod") || this.collectionType.contentEquals("vod-info") || this.collectionType.contentEquals("pack") || this.collectionType.contentEquals("web-link")) {
            // Every other supported type fetches just its own tree as a single request; an
            // unlisted type leaves collections empty.
            collections.add(collectionSet.getParams().getTree());
        }

        final Observable<Collection> collectionObservable = Observable.from(collections);

        // concatMap subscribes to each request only after the previous one completes, so responses
        // arrive in the same order as collections, which is what the childIndex pairing in onNext
        // depends on.
        collectionObservable.concatMap(new Func1<Collection, Observable<ApiResponse<ArrayList<Asset>>>>() {
            @Override
            public Observable<ApiResponse<ArrayList<Asset>>> call(Collection _col) {
                if (_col.type.contentEquals("tv")) {
                    return DeodApiClient.getClient().getCollectionAssets(_col.id, null, null, null, null, null, null, null);
                } else if (_col.type.contentEquals("tv-now-next")) {
                    // Asks for events starting now in ISO-8601 UTC with eventTake 2; eventEndDate
                    // is passed as whatever the new EPGEventQueryParams holds.
                    EPGEventQueryParams epgConfig = new EPGEventQueryParams();
                    epgConfig.events = true;
                    epgConfig.eventStartDate = DateUtils.getISO8601UTCNow();
                    epgConfig.eventTake = 2;
                    return DeodApiClient.getClient().getCollectionAssets(_col.id, null, null, null, epgConfig.events, epgConfig.eventStartDate, epgConfig.eventEndDate, epgConfig.eventTake);
                } else if (_col.type.contentEquals("tv-guide")) {
                    // TV guide requests events with no date bounds; the range comes back in
                    // metaData and is read in onNext.
                    return DeodApiClient.getClient().getCollectionAssets(_col.id, null, null, null, true, null, null, null);
                } else if (_col.type.contentEquals("pack")) {
                    // Packages fetch the first page (offset 0) with details, using DisplayMgr's
                    // grid page size.
                    return DeodApiClient.getClient().getCollectionAssetsWithDetails(_col.id, DisplayMgr.getInstance().getGridPageSize(), 0, null);
                } else if (_col.type.contentEquals("web-link")) {
                    // Web links use their own endpoint and the web-link grid page size.
                    return DeodApiClient.getClient().getCollectionWebLinks(_col.id, DisplayMgr.getInstance().getWebLinkGridPageSize(), null);
                } else {
                    // "vod", "vod-info" and any other type fetch the first grid page of plain
                    // assets.
                    return DeodApiClient.getClient().getCollectionAssets(_col.id, DisplayMgr.getInstance().getGridPageSize(), 0, null, null, null, null, null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    handleRetrofitError("getChildCollections", throwable);
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Runs once all requests have finished and switches to the screen that
                        // matches collectionType.
                        if (collectionType.contentEquals("gen")) {
                            ScreenMgr.getInstance().change(ScreenMgr.Type.GENERIC_COLLECTION, null, false);
                        } else if (collectionType.contentEquals("tv") || collectionType.contentEquals("tv-now-next") || collectionType.contentEquals("tv-guide")) {
                            // When returning from login or payment, the existing screen is popped
                            // back to instead of pushing a new one, and the flag is cleared; the
                            // login flag is checked before the payment flag.
                            if (ScreenMgr.getInstance().getLoginProcessFlag()) {
                                ScreenMgr.getInstance().popBackStack();
                                ScreenMgr.getInstance().resetLoginProcessFlag();
                            } else if (ScreenMgr.getInstance().getPaymentActionFlag()) {
                                ScreenMgr.getInstance().popBackStack();
                                ScreenMgr.getInstance().resetPaymentActionFlag();
                            } else if (collectionType.contentEquals("tv")) {
                                ScreenMgr.getInstance().change(ScreenMgr.Type.TV_COLLECTION, null, false);
                            } else if (collectionType.contentEquals("tv-now-next")) {
                                ScreenMgr.getInstance().change(ScreenMgr.Type.TV_NOW_NEXT, null, false);
                            } else if (collectionType.contentEquals("tv-guide")) {
                                ScreenMgr.getInstance().change(ScreenMgr.Type.TV_GUIDE, null, false);
                            }
                        } else if (collectionType.contentEquals("vod")) {
                            ScreenMgr.getInstance().change(ScreenMgr.Type.VOD_COLLECTION, null, false);
                        } else if (collectionType.contentEquals("vod-info")) {
                            ScreenMgr.getInstance().change(ScreenMgr.Type.VOD_INFO_COLLECTION, null, false);
                        } else if (collectionType.contentEquals("pack")) {
                            ScreenMgr.getInstance().change(ScreenMgr.Type.PACKAGES, null, false);
                        } else if (collectionType.contentEquals("web-link")) {
                            ScreenMgr.getInstance().change(ScreenMgr.Type.WEBLINK_COLLECTION, null, false);
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        if (collectionType.contentEquals("gen")) {
                            // The response belongs to collections.get(childIndex); with
                            // collections [5, 7], the first response fills child 5 and the second
                            // fills child 7.
                            int colId = collections.get(childIndex).id;

                            for (CollectionData colData : collectionSet.getChilds()) {
                                if ((colData.getTree().id == colId) && (colData.getTree().id == colId)) {
                                    if (colData.getTree().type.contentEquals("web-link")) {
                                        // Web-link children keep their result as web links; all
                                        // others store it as assets.
                                        colData.setWebLinks((ArrayList) apiResponse.result);
                                    } else {
                                        colData.setAssets((ArrayList<Asset>) apiResponse.result);

                                    }
                                }
                            }

                            childIndex++;
                        } else if (collectionType.contentEquals("vod") || collectionType.contentEquals("vod-info") || collectionType.contentEquals("tv") || collectionType.contentEquals("tv-now-next") || collectionType.contentEquals("pack")) {
                            // Single-collection types store the one result directly on the set's
                            // params.
                            collectionSet.getParams().setAssets((ArrayList<Asset>) apiResponse.result);
                        } else if (collectionType.contentEquals("tv-guide")) {
                            collectionSet.getParams().setAssets((ArrayList<Asset>) apiResponse.result);
                            // The TV guide also hands the channels and the event start and end
                            // range from metaData to EPGEventMgr, so metaData must be present in
                            // this response.
                            MetaData metaData = apiResponse.metaData;
                            String minStartDate = metaData.eventMinStartDate;
                            String maxEndDate = metaData.eventMaxEndDate;
                            EPGEventMgr.getInstance().setChannelWithEvents((ArrayList<Asset>) apiResponse.result, minStartDate, maxEndDate);
                        } else if (collectionType.contentEquals("web-link")) {
                            collectionSet.getParams().setWebLinks((ArrayList) apiResponse.result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getChildCollections", e);
                    }
                });
    }

    public void getCollectionTree(Collection col) {
        // Sets the shared state that every later step in the chain reads.
        this.collectionId = col.id;
        this.collectionType = col.type;
        String collectionSlug = col.slug;

        // A new CollectionSet discards the data from any earlier load before the fetch starts.
        collectionSet = new CollectionSet(col);

        // The loading dialog is not shown over the splash screen; the later steps or the error
        // handler dismiss it.
        if (ScreenMgr.getCurrentBackStackItem().screenType != ScreenMgr.Type.SPLASH) {
            ProgressDialogMgr.getInstance().show(dataStore.findResourceString("_Loading_"));
        }

        DeodApiClient.getClient().getCollectionTree(String.valueOf(collectionId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    handleRetrofitError("getCollectionTree", throwable);
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Banners take priority: any collection with bannerCount > 0 goes through
                        // getBanners, which then picks the genre or asset step itself.
                        if (collectionSet.getParams().getTree().bannerCount > 0) {
                            getBanners();
                        } else if (collectionType.contentEquals("gen") || collectionType.contentEquals("pack")) {
                            getCollectionAssets();
                        } else if (collectionType.contentEquals("vod") || collectionType.contentEquals("vod-info") || collectionType.contentEquals("tv") || collectionType.contentEquals("tv-now-next") || collectionType.contentEquals("tv-guide")) {
                            getGenres();
                        } else if (collectionType.contentEquals("web-link")) {
                            getCollectionAssets();
                        } else {
                            // Unhandled types load nothing more, so the click lock and loading
                            // dialog are released here.
                            ScreenMgr.getInstance().resetClickInProgress();
                            ProgressDialogMgr.getInstance().dismiss();
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // The tree is stored both as DataStore's root tree and on params;
                        // onCompleted then reads bannerCount from the params copy.
                        dataStore.setRootTree((Collection) apiResponse.result);
                        collectionSet.getParams().setTree((Collection) apiResponse.result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getCollectionTree", e);
                    }
                });
    }

    /**
     * Stores the collection's genres on params and then always continues with getCollectionAssets.
     */
    public void getGenres() {
        DeodApiClient.getClient().getGenres(String.valueOf(collectionId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    handleRetrofitError("getGenres", throwable);
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        getCollectionAssets();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        collectionSet.getParams().setGenres((ArrayList) apiResponse.result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getGenres", e);
                    }
                });
    }

    /**
     * Entry point for opening a collection. In offline mode the load waits for OfflineModeMgr to
     * try to reconnect and happens only if it succeeds; with no connection, only an error dialog
     * is shown.
     */
    public void getTree(Collection col) {
        if (Connectivity.isConnected(activity)) {
            if (ScreenMgr.getInstance().isOfflineMode()) {
                OfflineModeMgr.getInstance().tryGetOnline(new OfflineModeMgr.OnTriedGetOnline() {
                    @Override
                    public void complete(boolean hasConnection) {
                        if (hasConnection) {
                            getCollectionTree(col);
                        }
                    }
                });
            } else {
                getCollectionTree(col);
            }
        } else {
            ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
        }
    }

    /**
     * Refreshes now/next events for the given collection id, independent of the shared
     * collectionSet. It asks for two events from the current UTC time, feeds them to EPGEventMgr,
     * and rebuilds the now/next lists there before the adapter is notified.
     */
    public void updateCurrentNowNextData(final int collectionId, final TVNowNextAdapter tvNowNextAdapter) {
        EPGEventQueryParams epgConfig = new EPGEventQueryParams();
        epgConfig.events = true;
        epgConfig.eventStartDate = DateUtils.getISO8601UTCNow();
        epgConfig.eventTake = 2;

        DeodApiClient.getClient().getCollectionAssets(collectionId, null, null, null, epgConfig.events, epgConfig.eventStartDate, epgConfig.eventEndDate, epgConfig.eventTake)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    handleRetrofitError("getCurrentNowNextData", throwable);
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // The adapter is notified only after onNext has updated EPGEventMgr, so
                        // the redraw sees the new events.
                        ProgressDialogMgr.getInstance().dismiss();

                        tvNowNextAdapter.notifyDataSetChanged();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        MetaData metaData = apiResponse.metaData;
                        String minStartDate = metaData.eventMinStartDate;
                        String maxEndDate = metaData.eventMaxEndDate;
                        EPGEventMgr.getInstance().setChannelWithEvents((ArrayList<Asset>) apiResponse.result, minStartDate, maxEndDate);
                        EPGEventMgr.getInstance().getNowNextEventsByChannels();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("filterAssetsByGenre", e);
                    }
                });
    }

    /**
     * Logs the failure under the step name, then releases the click lock and dismisses the loading
     * dialog so the UI can accept input again.
     */
    private void handleRetrofitError(String identifier, Throwable throwable) {
        Log.e(logTag, identifier, throwable);
        ScreenMgr.getInstance().resetClickInProgress();
        ProgressDialogMgr.getInstance().dismiss();
    }

}
