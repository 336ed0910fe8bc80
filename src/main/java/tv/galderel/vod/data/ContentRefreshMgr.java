/*
 * Loads the navigation tree and its content as a chain of RxJava requests, each started from the
 * previous one's onCompleted. The order is collection tree, banners, assets for each child
 * collection, then, if an access token exists, token refresh and reminders. Each step does network
 * work on the io scheduler and handles results on the Android main thread, writing into the shared
 * mRootCollectionSet. The callback given to getNavigationRoot gets true when the chain finishes
 * and false through handleError when a step fails. getNavigationRoot must therefore run first,
 * since later steps read both that tree and that callback.
 */
package tv.galderel.vod.data;

import android.app.Activity;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.data.models.api.Token;
import tv.galderel.vod.data.models.collection.CollectionData;
import tv.galderel.vod.data.models.collection.CollectionSet;
import tv.galderel.vod.uiconfig.DisplayMgr;

public class ContentRefreshMgr {
    private final static String TAG = ContentRefreshMgr.class.getSimpleName();

    /**
     * Receives the chain's outcome: true when it finishes, false from handleError.
     */
    public interface OnGetNavRoot {
        void complete(boolean navRoot);
    }

    /**
     * Reports whether a single request stream completed (true) or failed (false).
     */
    public interface OnTaskCompleted {
        void OnTaskCompleted(boolean success);
    }

    /**
     * Root of the loaded tree; set to null when getNavigationRoot starts and filled by its onNext.
     */
    public CollectionSet mRootCollectionSet;
    /**
     * Id of the tree root, sent as the parameter of the banner request.
     */
    int rootCollectionId;
    /**
     * Position in assetCollections of the next asset response; it pairs each response with the
     * collection it was requested for.
     */
    int collectionIndex = 0;
    /**
     * Set by the constructor, so getInstance returns the most recently built manager, or null
     * before any is built.
     */
    private static ContentRefreshMgr instance = null;
    private OnGetNavRoot navRootCallback;
    private Activity activity;

    /**
     * Registers itself as the shared instance and keeps the activity, which getReminders passes to
     * UserDataMgr.
     */
    public ContentRefreshMgr(Activity act) {
        instance = this;
        this.activity = act;

        // init data store
        DataStore.getInstance();
    }

    public static ContentRefreshMgr getInstance() {
        return instance;
    }

    /**
     * Stores the callback before starting, because every later step and handleError report through
     * it.
     */
    public void getNavigationRoot(OnGetNavRoot navigation) {
        this.navRootCallback = navigation;
        mRootCollectionSet = null;


        ContentRefreshApiClient.getClient().
                getCollectionTreeBySlug(DisplayMgr.getInstance().getNavigationRoot())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Banners need rootCollectionId from onNext, so they start only once the
                        // tree response has completed.
                        getBanners();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("getNavigationRoot", e);

                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        mRootCollectionSet = new CollectionSet((Collection) apiResponse.result);
                        rootCollectionId = mRootCollectionSet.getParams().getTree().id;
                    }
                });
    }

    public void getReminders(final OnTaskCompleted callback) {
        ContentRefreshApiClient.getClient().
                getReminders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Completion comes after onNext has merged and stored the reminders.
                        callback.OnTaskCompleted(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("getReminders", e);
                        // A failure is reported twice: false to the chain callback through
                        // handleError, then false to this method's callback.
                        callback.OnTaskCompleted(false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        ArrayList<Reminder> oldReminders = UserDataMgr.getInstance().getReminders(activity);
                        ArrayList<Reminder> newReminders = (ArrayList<Reminder>)apiResponse.result;

                        //check which reminder was read and mark it
                        for (Reminder item : newReminders) {
                            // A new reminder with the same id as a stored one takes over its
                            // isNotified flag. Example: stored id 7 marked notified makes new id 7
                            // notified; new ids not in storage keep the value from the response.
                            for (Reminder old : oldReminders) {
                                if (item.id == old.id) {
                                    item.isNotified = old.isNotified;
                                }
                            }
                        }
                        //update UserDataMgr
                        UserDataMgr.getInstance().setReminders(activity, newReminders);
                    }
                });
    }

    public void refreshToken() {
        // Sends the stored refresh token; onNext applies the new token before onCompleted moves on
        // to reminders.
        ContentRefreshApiClient.getClient().
                refreshToken(AuthMgr.getInstance().getToken().refreshToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                        getReminders(new OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(boolean success) {

                                // The success flag is ignored, so the chain reports true even
                                // after a reminder failure, in which case handleError has already
                                // reported false.
                                navRootCallback.complete(true);

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("refreshToken", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // Only a status-200 response whose user is active replaces the session
                        // token; otherwise the old token stays and the chain still continues.
                        if (apiResponse.status == 200) {
                            Token token = (Token) apiResponse.result;
                            if (token.user.active) {
                                // add a new token into session
                                AuthMgr.setToken(token);
                            }
                        }
                    }
                });


    }

    public void getBanners() {
        ContentRefreshApiClient.getClient().
                getBanners(String.valueOf(rootCollectionId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Asset loading starts only after the banner stream completes.
                        getCollectionAssets();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("getBanners", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        mRootCollectionSet.getParams().setBanners((ArrayList) apiResponse.result);
                    }
                });
    }

    public void getCollectionAssets() {
        // Reset so the first asset response maps to index 0 of assetCollections.
        collectionIndex = 0;

        final ArrayList<Collection> assetCollections = new ArrayList<>();


        // Children are read only from a tree of type 'root'; any other type leaves
        // assetCollections empty, so the stream below completes at once and moves straight to
        // onCompleted.
        if (mRootCollectionSet.getParams().getTree().type.contentEquals("root")) {
            for (Collection col : mRootCollectionSet.getParams().getTree().childs) {
                // Six types have their content fetched and are added as children; 'gen' is added
                // without a fetch; every other type is skipped.
                if (col.type.contentEquals("vod") || col.type.contentEquals("vod-info")
                        || col.type.contentEquals("tv") || col.type.contentEquals("tv-now-next") || col.type.contentEquals("tv-guide")
                        || col.type.contentEquals("web-link")) {
                    assetCollections.add(col);
                    mRootCollectionSet.addChild(new CollectionData(col));

                } else if (col.type.contentEquals("gen")){
                    mRootCollectionSet.addChild(new CollectionData(col));
                }

            }
        }
        // concatMap subscribes to one request at a time, in list order, so responses arrive in the
        // same order as assetCollections, which the collectionIndex pairing relies on.
        Observable.from(assetCollections)
                .concatMap(new Func1<Collection, Observable<ApiResponse<ArrayList<Asset>>>>() {
                    @Override
                    public Observable<ApiResponse<ArrayList<Asset>>> call(Collection collection) {
                        // TV-type collections are requested with only the collection id, every
                        // other argument null.
                        if (collection.type.contentEquals("tv") || collection.type.contentEquals("tv-now-next") || collection.type.contentEquals("tv-guide")) {
                            return ContentRefreshApiClient.getClient().
                                    getCollectionAssets(collection.id,
                                            null, null, null, null, null, null, null);
                        } else if (collection.type.contentEquals("web-link")) {
                            // Web-link collections go through DeodApiClient's service with the
                            // web-link grid page size.
                            return DeodApiClient.getClient().
                                    getCollectionWebLinks(collection.id, DisplayMgr.getInstance().getWebLinkGridPageSize(), null);
                        } else {
                            // Other fetched types pass the grid page size and 0 after the
                            // collection id.
                            return ContentRefreshApiClient.getClient().
                                    getCollectionAssets(collection.id, DisplayMgr.getInstance().getGridPageSize(),
                                            0, null, null, null, null, null);
                        }
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                })
                .subscribe(new Observer<ApiResponse>() {

                    @Override
                    public void onCompleted() {

                        // With a non-empty access token the chain continues into refreshToken and
                        // reminders; with an empty one it ends here and reports true.
                        if (!AuthMgr.getInstance().getToken().accessToken.isEmpty()) {
                            refreshToken();
                        } else {
                            navRootCallback.complete(true);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("getCollectionAssets", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        // Example: with assetCollections [A, B], the first response is A's and the
                        // second B's, since collectionIndex starts at 0 and rises by one per
                        // response.
                        Collection collection = assetCollections.get(collectionIndex);
                        int dataIndex = collection.id;

                        // Every child with a matching id gets the result, so a duplicate id in the
                        // tree fills each matching entry.
                        for (CollectionData data : mRootCollectionSet.getChilds()) {
                            if (data.getTree().id == dataIndex) {
                                // Results for web-link children go to setWebLinks; results for all
                                // other types go to setAssets.
                                if (data.getTree().type.contentEquals("web-link")) {
                                    data.setWebLinks((ArrayList) apiResponse.result);
                                } else {
                                    data.setAssets((ArrayList<Asset>) apiResponse.result);
                                }
                            }
                        }
                        collectionIndex++;
                    }
                });
    }

    /**
     * Every failing step in the chain ends here and reports false to the navigation callback.
     */
    private void handleError(String method, Throwable throwable) {
        navRootCallback.complete(false);
    }
}
