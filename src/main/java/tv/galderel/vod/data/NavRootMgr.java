/*
 * Loads the navigation root collection named by DisplayMgr's slug, together with its banners and
 * the first page of content for its children, and reports the outcome to a single listener.
 * getNavigationRoot stores the listener, clears mRootCollectionSet and fetches the tree. Its
 * onCompleted calls getBanners, whose onCompleted calls getCollectionAssets. Child content is
 * fetched in order; at the end, offline data is stored and the listener receives true, while a
 * failure at any step reports false. Unlike the collection loader, banners are requested without
 * checking a banner count.
 */
package tv.galderel.vod.data;

import android.app.Activity;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.collection.CollectionData;
import tv.galderel.vod.data.models.collection.CollectionSet;
import tv.galderel.vod.uiconfig.DisplayMgr;

public class NavRootMgr {
    private static final String logTag = NavRootMgr.class.getSimpleName();
    private static NavRootMgr navRootMgr;
    /**
     * Id of the loaded root tree, set in getNavigationRoot's onNext and used by getBanners.
     */
    int rootId;
    public CollectionSet mRootCollectionSet;
    /**
     * Index into the local collections list of the next expected response; reset by
     * getCollectionAssets.
     */
    int childIndex = 0;

    /**
     * Set by getNavigationRoot and called from every onError and from the final onCompleted, so it
     * must be set before getBanners or getCollectionAssets run.
     */
    private OnGetNavRoot onGetNavRootListener;
    public interface OnGetNavRoot {
        void complete(boolean success);
    }

    /**
     * Registers itself as the shared instance returned by getInstance, replacing any earlier one.
     */
    public NavRootMgr(Activity activity) {
        navRootMgr = this;
        DataStore.getInstance();
    }

    public static NavRootMgr getInstance() {
        return navRootMgr;
    }

    /**
     * Stores the root's banners on the root set and then always continues with
     * getCollectionAssets.
     */
    public void getBanners() {
        DeodApiClient.getClient().getBanners(String.valueOf(rootId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    handleRetrofitError("getBanners", throwable);
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        getCollectionAssets();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        mRootCollectionSet.getParams().setBanners((ArrayList) apiResponse.result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getBanners", e);
                        onGetNavRootListener.complete(false);
                    }
                });
    }

    public void getCollectionAssets() {
        childIndex = 0;
        final ArrayList<Collection> collections = new ArrayList<Collection>();
        // Children are walked only when the tree's type is "root". Otherwise collections stays
        // empty, the stream completes at once, and the listener receives true with no child data.
        if (mRootCollectionSet.getParams().getTree().type.contentEquals("root")) {
            for (Collection col : mRootCollectionSet.getParams().getTree().childs) {
                // "vod", the TV types and "web-link" children are fetched and get a CollectionData
                // entry; other types such as "vod-info" or "pack" get neither.
                if (col.type.contentEquals("vod") || col.type.contentEquals("tv") || col.type.contentEquals("tv-now-next") || col.type.contentEquals("tv-guide") || col.type.contentEquals("web-link")) {
                    collections.add(col);
                    CollectionData colData = new CollectionData(col);
                    mRootCollectionSet.addChild(colData);
                } else if (col.type.contentEquals("gen")) {
                    CollectionData colData = new CollectionData(col);
                    mRootCollectionSet.addChild(colData);
                }
            }
        }

        final Observable<Collection> collectionObservable = Observable.from(collections);

        collectionObservable.concatMap(new Func1<Collection, Observable<ApiResponse<ArrayList<Asset>>>>() {
            @Override
            public Observable<ApiResponse<ArrayList<Asset>>> call(Collection _col) {
                // All three TV types fetch channel assets without paging or event parameters.
                if (_col.type.contentEquals("tv") || _col.type.contentEquals("tv-now-next") || _col.type.contentEquals("tv-guide")) {
                    return DeodApiClient.getClient().getCollectionAssets(_col.id, null, null, null, null, null, null, null);
                } else if (_col.type.contentEquals("web-link")) {
                    return DeodApiClient.getClient().getCollectionWebLinks(_col.id, DisplayMgr.getInstance().getWebLinkGridPageSize(), null);
                } else {
                    return DeodApiClient.getClient().getCollectionAssets(_col.id, DisplayMgr.getInstance().getGridPageSize(), 0, null, null, null, null, null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    handleRetrofitError("getCollectionAssets", throwable);
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Offline data is saved before the listener is told of success, so a
                        // listener reacting to true sees it already stored.
                        OfflineModeMgr.getInstance().storeOfflineData();
                        onGetNavRootListener.complete(true);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // concatMap keeps responses in request order, so the response at
                        // childIndex belongs to collections.get(childIndex); the matching child by
                        // id receives it.
                        int colId = collections.get(childIndex).id;

                        for (CollectionData colData : mRootCollectionSet.getChilds()) {
                            if (colData.getTree().id == colId) {
                                if (colData.getTree().type.contentEquals("web-link")) {
                                    colData.setWebLinks((ArrayList) apiResponse.result);
                                } else {
                                    colData.setAssets((ArrayList<Asset>) apiResponse.result);
                                }
                            }
                        }

                        childIndex++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getCollectionAssets", e);
                        onGetNavRootListener.complete(false);
                    }
                });
    }

    public void getNavigationRoot(final OnGetNavRoot listener) {
        onGetNavRootListener = listener;
        // Cleared so a failed fetch does not leave the previous root in place; it stays null until
        // the tree arrives in onNext.
        mRootCollectionSet = null;

        DeodApiClient.getClient().getCollectionTreeBySlug(DisplayMgr.getInstance().getNavigationRoot())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    handleRetrofitError("getNavigationRoot", throwable);
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        getBanners();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // A new set is built from the fetched tree, and its id becomes rootId for
                        // the banner request made in onCompleted.
                        mRootCollectionSet = new CollectionSet((Collection) apiResponse.result);
                        rootId = mRootCollectionSet.getParams().getTree().id;
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getNavigationRoot", e);
                        onGetNavRootListener.complete(false);
                    }
                });
    }

    /**
     * Only dismisses the loading dialog; callers learn about failures through the listener calls
     * in each onError.
     */
    private void handleRetrofitError(String identifier, Throwable throwable) {
        ProgressDialogMgr.getInstance().dismiss();
    }

}
