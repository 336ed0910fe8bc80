/*
 * Loads navigation collections and their content from the API and opens the screen that matches a
 * collection's type. loadRootCollection fetches the navigation tree into DataStore and preloads
 * two live collections found by slug. loadCollection fills one collection and then all of its
 * descendants. navigateToCollection checks connectivity and offline mode before openCollection
 * chooses a screen. The content for a single collection comes from loadCollectionData, which zips
 * up to four requests and writes their results into that Collection object through
 * attachCollectionData. Callers therefore read the filled objects themselves rather than the items
 * the streams emit.
 */
package tv.galderel.vod.data;

import android.app.Activity;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

import tv.galderel.vod.components.rvTVGuide.TVNowNextAdapter;
import tv.galderel.vod.data.models.EPGEventQueryParams;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Banner;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.MetaData;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.DateUtils;

public class CollectionMgr {
    private static final String TAG = "CollectionMgr";

    private DataStore dataStore;
    private Activity activity;

    /**
     * Set by the constructor; getInstance returns the most recently constructed manager, or null
     * before any exists.
     */
    private static CollectionMgr instance;

    public CollectionMgr(Activity activity) {
        instance = this;

        this.activity = activity;
        dataStore = DataStore.getInstance();
    }

    public static CollectionMgr getInstance() {
        return instance;
    }

    /**
     * Loads the given collection first and then all of its descendants at once. The listener gets
     * that same root object after every descendant has been filled. A null input, or any failure,
     * gives onComplete(null).
     */
    public void loadCollection(final Collection collection, final OnCompleteListener onCompleteListener) {
        // A null collection returns a null result at once, so callers can treat it the same as a
        // failed load.
        if (collection == null) {
            if (onCompleteListener != null)
                onCompleteListener.onComplete(null);

            return;
        }

        loadCollectionData(collection)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError("getCollectionTree", throwable);
                    }
                })
                .subscribe(new rx.Observer<Collection>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        handleError("getCollectionTree", e);

                        if (onCompleteListener != null)
                            onCompleteListener.onComplete(null);
                    }

                    @Override
                    public void onNext(final Collection collection) {
                        // Children are flattened so that deeper levels load in the same flatMap.
                        // For example, childs [A with child A1, B] become [A, A1, B], and three
                        // loads run at the same time.
                        Observable.from(flattenCollections(collection.childs))
                                .flatMap(new Func1<Collection, Observable<Collection>>() {
                                    @Override
                                    public Observable<Collection> call(Collection c) {
                                        return loadCollectionData(c);
                                    }
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        handleError("getCollectionTree", throwable);
                                    }
                                }).subscribe(new rx.Observer<Collection>() {
                            @Override
                            public void onCompleted() {
                                // The root is passed on rather than the emitted items, because
                                // each load has already written its data into its own Collection.
                                if (onCompleteListener != null)
                                    onCompleteListener.onComplete(collection);
                            }

                            @Override
                            public void onError(Throwable e) {
                                handleError("getCollectionTree", e);

                                if (onCompleteListener != null)
                                    onCompleteListener.onComplete(null);
                            }

                            @Override
                            public void onNext(Collection collection) {
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the collection tree for the slug that DisplayMgr gives as navigation root and stores
     * it in DataStore. It then loads the live-listen and live-watch collections, stores offline
     * data and returns the root to the listener.
     */
    public void loadRootCollection(final OnCompleteListener onCompleteListener) {
        DeodApiClient.getClient().getCollectionTreeDetailsBySlug(
                DisplayMgr.getInstance().getNavigationRoot())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError("getNavigationRoot", throwable);
                    }
                })
                .subscribe(new rx.Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Reads back the root that onNext saved, which depends on onNext having
                        // run before onCompleted.
                        final Collection rootCollection = dataStore.getRootCollection();
                        final ArrayList<Collection> nowLiveCollections = new ArrayList<>();

                        // Each slug is optional; a collection that is not found is simply left out
                        // of the list.
                        Collection listenNowCollection = dataStore.findCollectionBySlug(
                                rootCollection, "listen-live-menu-item-mobi");

                        if (listenNowCollection != null) {
                            nowLiveCollections.add(listenNowCollection);
                        }

                        Collection watchLiveCollection = dataStore.findCollectionBySlug(
                                rootCollection, "watch-live-menu-item");

                        if (watchLiveCollection != null) {
                            nowLiveCollections.add(watchLiveCollection);
                        }

                        // If neither slug is found the list is empty, the stream completes at
                        // once, and control goes straight to storing offline data.
                        Observable.from(nowLiveCollections)
                                .flatMap(new Func1<Collection, Observable<Collection>>() {
                                    @Override
                                    public Observable<Collection> call(Collection c) {
                                        return loadCollectionData(c);
                                    }
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        handleError("getCollectionTree", throwable);
                                    }
                                }).subscribe(new rx.Observer<Collection>() {
                            @Override
                            public void onCompleted() {
                                // Offline data is stored only after the live collections have
                                // their content attached, so that content is part of what gets
                                // stored.
                                OfflineModeMgr.getInstance().storeOfflineData();

                                if (onCompleteListener != null)
                                    onCompleteListener.onComplete(rootCollection);
                            }

                            @Override
                            public void onError(Throwable e) {
                                handleError("getCollectionTree", e);

                                if (onCompleteListener != null)
                                    onCompleteListener.onComplete(null);
                            }

                            @Override
                            public void onNext(Collection collection) {
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("getNavigationRoot", e);

                        if (onCompleteListener != null)
                            onCompleteListener.onComplete(null);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        dataStore.setRootCollection((Collection) apiResponse.result);
                    }
                });
    }

    /**
     * Opens the collection only while the device is connected. In offline mode it first tries to
     * go back online and opens the collection only if that succeeds; otherwise nothing happens.
     */
    public void navigateToCollection(final Collection collection) {
        if (Connectivity.isConnected(activity)) {
            if (ScreenMgr.getInstance().isOfflineMode()) {
                OfflineModeMgr.getInstance().tryGetOnline(new OfflineModeMgr.OnTriedGetOnline() {
                    @Override
                    public void complete(boolean success) {
                        if (success)
                            openCollection(collection);
                    }
                });
            } else {
                openCollection(collection);
            }
        } else {
            // With no connection it shows this fixed English message rather than a resource
            // string.
            ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
        }
    }

    /**
     * Refreshes the now/next events of a channel collection. It requests events from the current
     * UTC time with eventTake set to 2, and hands the channels and the response's event date range
     * to EPGEventMgr. It then dismisses the progress dialog and updates the adapter.
     */
    public void updateCurrentNowNextData(int collectionId, final TVNowNextAdapter adapter) {
        EPGEventQueryParams queryParams = new EPGEventQueryParams();
        queryParams.events = true;
        queryParams.eventStartDate = DateUtils.getISO8601UTCNow();
        // eventEndDate is not set here, so the request passes whatever default EPGEventQueryParams
        // holds.
        queryParams.eventTake = 2;

        DeodApiClient.getClient().getCollectionAssets (
                collectionId,
                null,
                null,
                null,
                queryParams.events,
                queryParams.eventStartDate,
                queryParams.eventEndDate,
                queryParams.eventTake)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError("getCurrentNowNextData", throwable);
                    }
                })
                .subscribe(new rx.Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogMgr.getInstance().dismiss();

                        // The adapter is updated only on completion, so after an error it keeps
                        // showing its previous data.
                        adapter.update();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("filterAssetsByGenre", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        MetaData md = apiResponse.metaData;
                        String minStartDate = md.eventMinStartDate;
                        String maxEndDate = md.eventMaxEndDate;

                        EPGEventMgr.getInstance().setChannelWithEvents(
                                (ArrayList) apiResponse.result,
                                minStartDate,
                                maxEndDate);

                        // Runs after setChannelWithEvents, so it works from the channel list
                        // stored on the line above.
                        EPGEventMgr.getInstance().getNowNextEventsByChannels();
                    }
                });
    }

    /**
     * Shows a loading dialog unless the current screen is the splash screen, loads the collection,
     * and then chooses the target screen from its type.
     */
    private void openCollection(Collection collection) {
        if (ScreenMgr.getCurrentBackStackItem().screenType != ScreenMgr.Type.SPLASH)
            ProgressDialogMgr.getInstance().show(dataStore.findResourceString("_Loading_"));

        loadCollection(collection, new OnCompleteListener() {
            @Override
            public void onComplete(Collection collection) {
                // A null result from a failed load only dismisses the dialog, and the current
                // screen stays.
                if (collection != null) {
                    // Types are matched exactly. A type not listed in these branches leaves the
                    // screen unchanged.
                    if (collection.type.contentEquals("gen")) {
                        ScreenMgr.getInstance().change(ScreenMgr.Type.GENERIC_COLLECTION, collection, false);
                    } else if (collection.type.contentEquals("tv") || collection.type.contentEquals("tv-now-next") || collection.type.contentEquals("tv-guide")) {
                        // The active TV collection is stored before the flag checks, so it is
                        // updated even when the branches below pop the back stack instead of
                        // opening a new screen.
                        dataStore.setActiveTVCollection(collection);

                        // During a login or payment flow, popping the back stack returns to the
                        // screen that started that flow. The flag is then cleared so that the next
                        // open behaves normally. If both flags are set, the login branch is taken.
                        if (ScreenMgr.getInstance().getLoginProcessFlag()) {
                            ScreenMgr.getInstance().popBackStack();
                            ScreenMgr.getInstance().resetLoginProcessFlag();
                        } else if (ScreenMgr.getInstance().getPaymentActionFlag()){
                            ScreenMgr.getInstance().popBackStack();
                            ScreenMgr.getInstance().resetPaymentActionFlag();
                        } else {
                            if (collection.type.contentEquals("tv"))
                                ScreenMgr.getInstance().change(ScreenMgr.Type.TV_COLLECTION, collection, false);
                            else if(collection.type.contentEquals("tv-now-next"))
                                ScreenMgr.getInstance().change(ScreenMgr.Type.TV_NOW_NEXT, collection, false);
                            else if(collection.type.contentEquals("tv-guide"))
                                ScreenMgr.getInstance().change(ScreenMgr.Type.TV_GUIDE, collection, false);
                        }
                    } else if (collection.type.contentEquals("vod")) {
                        ScreenMgr.getInstance().change(ScreenMgr.Type.VOD_COLLECTION, collection, false);
                    } else if (collection.type.contentEquals("vod-info")) {
                        ScreenMgr.getInstance().change(ScreenMgr.Type.VOD_INFO_COLLECTION, collection, false);
                    } else if (collection.type.contentEquals("pack")) {
                        ScreenMgr.getInstance().change(ScreenMgr.Type.PACKAGES, collection, false);
                    } else if (collection.type.contentEquals("web-link")) {
                        ScreenMgr.getInstance().change(ScreenMgr.Type.WEBLINK_COLLECTION, collection, false);
                    }
                } else {
                    ProgressDialogMgr.getInstance().dismiss();
                }
            }
        });
    }

    static String getLogTag() {return TAG;}

    /**
     * Copies each non-null response into the collection and returns that same object. A null
     * response means the request was never made, so the matching fields keep their previous
     * values.
     */
    private Collection attachCollectionData(
            Collection collection,
            ApiResponse<ArrayList<Banner>> bannerResponse,
            ApiResponse<ArrayList<Genre>> genreResponse,
            ApiResponse<ArrayList<Asset>> assetResponse,
            ApiResponse<ArrayList<Asset>> webLinkResponse) {
        if (bannerResponse != null) {
            collection.banners = bannerResponse.result;
            // The count is taken from metaData.total, not from the size of the returned list.
            collection.bannerCount = bannerResponse.metaData.total;
        }

        if (genreResponse != null)
            collection.genres = genreResponse.result;

        if (assetResponse != null) {
            collection.assets = assetResponse.result;
            collection.assetCount = assetResponse.metaData.total;
            // The guide's timeline (days, hours) is built from the channels' events.
            if (collection.type.contentEquals("tv-guide"))
                EPGEventMgr.getInstance().setChannelWithEvents(assetResponse.result,
                        assetResponse.metaData.eventMinStartDate, assetResponse.metaData.eventMaxEndDate);
        }

        if (webLinkResponse != null) {
            collection.webLinks = webLinkResponse.result;
            collection.webLinkCount = webLinkResponse.metaData.total;
        }

        return collection;
    }

    /**
     * Builds one request for each kind of content the collection needs and zips the four sources.
     * A kind that is not needed uses Observable.just(null), so zip still gets exactly one item
     * from each source and emits once.
     */
    private Observable<Collection> loadCollectionData(final Collection collection) {
        Observable<ApiResponse<ArrayList<Banner>>> bannerResponse = Observable.just(null);

        // Banners are requested only when the collection reports a positive banner count; with 0
        // or less the source stays null.
        if (collection.bannerCount > 0)
            bannerResponse = DeodApiClient.getClient().getBanners(String.valueOf(collection.id))
                    .subscribeOn(Schedulers.io());

        Observable<ApiResponse<ArrayList<Genre>>> genreResponse = Observable.just(null);

        // Genres need both a type that supports filtering and genreFilter set to true; for
        // example, a vod collection with genreFilter false gets no genre request.
        if ((collection.type.contentEquals("vod") || collection.type.contentEquals("vod-info") ||
                collection.type.contentEquals("tv") || collection.type.contentEquals("tv-now-next") ||
                collection.type.contentEquals("tv-guide")) && collection.genreFilter)
            genreResponse = DeodApiClient.getClient().getGenres(String.valueOf(collection.id))
                    .subscribeOn(Schedulers.io());

        Observable<ApiResponse<ArrayList<Asset>>> assetResponse = Observable.just(null);

        // The two live slugs are checked before the type. Those collections always get the
        // detailed assets request, one grid page from offset 0, whatever their type.
        if (collection.type.contentEquals("pack") || collection.slug.contentEquals("watch-live-menu-item") ||
                collection.slug.contentEquals("listen-live-menu-item-mobi")) {
            assetResponse = DeodApiClient.getClient().getCollectionAssetsWithDetails(collection.id,
                    DisplayMgr.getInstance().getGridPageSize(), 0, null)
                    .subscribeOn(Schedulers.io());
        } else if ( collection.type.contentEquals("tv") || collection.type.contentEquals("tv-guide")) {
            // tv and tv-guide pass no page size or offset, so the channel list is requested
            // without paging.
            assetResponse = DeodApiClient.getClient().getCollectionAssets(
                    collection.id,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null)
                    .subscribeOn(Schedulers.io());
        } else if ( collection.type.contentEquals("tv-now-next") ) {
            // Uses the same query values as updateCurrentNowNextData, so the first load and later
            // refreshes ask for the same window of events.
            EPGEventQueryParams queryParams = new EPGEventQueryParams();
            queryParams.events = true;
            queryParams.eventStartDate = DateUtils.getISO8601UTCNow();
            queryParams.eventTake = 2;

            assetResponse = DeodApiClient.getClient().getCollectionAssets(
                    collection.id,
                    null,
                    null,
                    null,
                    queryParams.events,
                    queryParams.eventStartDate,
                    queryParams.eventEndDate,
                    queryParams.eventTake)
                    .subscribeOn(Schedulers.io());
        } else {
            // Every other type, including gen, vod, vod-info and web-link, loads the first page of
            // assets, sized by DisplayMgr's grid page size.
            assetResponse = DeodApiClient.getClient().getCollectionAssets(collection.id,
                    DisplayMgr.getInstance().getGridPageSize(),
                    0,
                    null,
                    null,
                    null,
                    null,
                    null)
                    .subscribeOn(Schedulers.io());
        }

        Observable<ApiResponse<ArrayList<Asset>>> webLinkResponse = Observable.just(null);

        // Web links are fetched only for web-link collections, also as the first grid page.
        if ((collection.type.contentEquals("web-link")))
            webLinkResponse = DeodApiClient.getClient().getCollectionWebLinks(collection.id,
                    DisplayMgr.getInstance().getGridPageSize(),
                    0)
                    .subscribeOn(Schedulers.io());

        // Each real request subscribes on io, so the requests run at the same time. If any one of
        // them fails, zip fails and no collection is emitted.
        return Observable.zip(bannerResponse, genreResponse, assetResponse, webLinkResponse,
                new Func4<ApiResponse<ArrayList<Banner>>,
                        ApiResponse<ArrayList<Genre>>,
                        ApiResponse<ArrayList<Asset>>,
                        ApiResponse<ArrayList<Asset>>,
                        Collection>() {
            @Override
            public Collection call(ApiResponse<ArrayList<Banner>> bannerResponse,
                                   ApiResponse<ArrayList<Genre>> genreResponse,
                                   ApiResponse<ArrayList<Asset>> assetResponse,
                                   ApiResponse<ArrayList<Asset>> webLinkResponse) {
                return attachCollectionData(collection, bannerResponse, genreResponse, assetResponse,
                        webLinkResponse);
            }
        });
    }

    /**
     * Walks the tree depth-first in pre-order: each element is followed by all of its descendants
     * before its next sibling. An empty list returns an empty result and ends that branch.
     */
    private ArrayList<Collection> flattenCollections(ArrayList<Collection> eventCollections) {
        ArrayList<Collection> returnCollections = new ArrayList<>();

        for (Collection element : eventCollections) {
            returnCollections.add(element);
            returnCollections.addAll(flattenCollections(element.childs));
        }

        return returnCollections;
    }

    private void handleError(String type, Throwable e) {
    }

    /**
     * Receives the loaded collection, or null after a null input or a failed load.
     */
    public interface OnCompleteListener {
        void onComplete(Collection collection);
    }
}
