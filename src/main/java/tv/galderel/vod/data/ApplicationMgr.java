/*
 * Runs the startup requests against the API as a fixed chain. initiateAPI stores the callback and
 * starts getAPIConfig. The completion of each step starts the next: getApplication, then
 * getResourceStrings. The last step marks the store initialized, lets AuthMgr manage tokens and
 * then reports success. Each request runs on the io scheduler and is observed on the main thread,
 * so the stored results and the follow-up calls happen on the UI thread. A failure at any step
 * ends the chain, dismisses the progress dialog and reports false through the same callback.
 */
package tv.galderel.vod.data;

import android.app.Activity;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.api.ApiApplication;
import tv.galderel.vod.data.models.api.ApiConfig;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.LocaleHelper;

public class ApplicationMgr {
    private static final String TAG = "ApplicationMgr";

    private DataStore dataStore;
    private Activity activity;
    private ApiApplication apiApp;
    private OnGetApplication onGetApplication;

    /**
     * Set by the constructor, so getInstance returns the most recently constructed manager, or
     * null before any has been built.
     */
    private static ApplicationMgr instance;

    public ApplicationMgr(Activity activity) {
        instance = this;

        this.activity = activity;
        dataStore = DataStore.getInstance();
    }

    public static ApplicationMgr getInstance() {
        return instance;
    }

    public void getAPIConfig() {
        // The language is given to the client before the config request is issued.
        DeodApiClient.setLanguage(LocaleHelper.getLanguage(activity));

        DeodApiClient.getClient().getAPIConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        getApplication();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("getAPIConfig", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // onNext runs before onCompleted, so a non-empty base URI is applied to
                        // both API clients before getApplication issues its request. A null or
                        // empty value leaves the current base URIs as they were.
                        ApiConfig apiConfig = (ApiConfig)apiResponse.result;

                        if (!Helper.isNullOrEmpty(apiConfig.apiBaseUri)) {
                            DeodApiClient.setApiBaseUri(apiConfig.apiBaseUri);
                            ContentRefreshApiClient.setApiBaseUri(apiConfig.apiBaseUri);
                        }
                    }
                });
    }

    public ApiApplication getApiApp() {
        return apiApp;
    }

    /**
     * Public, but it is also reached from getAPIConfig's completion; on success it moves on to
     * getResourceStrings.
     */
    public void getApplication() {
        DeodApiClient.getClient().getApiApplication()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        getResourceStrings();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("getApplication", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        ApiApplication apiApplication = (ApiApplication) apiResponse.result;
                        // Only version, newVersion and forceUpdate are kept in apiApp; nothing
                        // else from this response is held by this class.
                        setApplicationInfo(apiApplication.version, apiApplication.newVersion,
                                apiApplication.forceUpdate);

                        // Settings go to the data store and to both UI config managers only when
                        // present, so an empty value leaves what they already hold.
                        if (!Helper.isNullOrEmpty(apiApplication.settings)) {
                            DataStore.getInstance().setApplicationSettings(apiApplication.settings);
                            DisplayMgr.getInstance().setUISettings(apiApplication.settings);
                            UIConfigMgr.getInstance().setUISettings(apiApplication.settings);
                        }
                    }
                });
    }

    public void getResourceStrings() {
        DeodApiClient.getClient().getResourceStrings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        dataStore.setApplicationInitializeFlag();
                        // Success is reported only after AuthMgr signals that its tokens are
                        // initialized, not when the strings arrive.
                        AuthMgr.getInstance().manageTokens(new AuthMgr.OnTokenInitialized() {
                            @Override
                            public void complete() {
                                onGetApplication.complete(true);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError("getResourceStrings", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        dataStore.setResourceStrings((ArrayList) apiResponse.result);
                        // The reminder template is looked up among the strings stored on the line
                        // above, so these two steps must stay in this order.
                        UserDataMgr.getInstance().setReminderBodyTemplate(activity,
                                dataStore.findResourceString("_msg_reminder_altert_body_"));
                    }
                });
    }

    /**
     * Must be called to start the chain, because both the success and the failure paths call the
     * callback stored here.
     */
    public void initiateAPI(OnGetApplication onGetApplication) {
        this.onGetApplication = onGetApplication;
        getAPIConfig();
    }

    private void setApplicationInfo(String version, String newVersion,
                                    boolean forceUpdate) {
        // Created on the first application response; getApiApp returns null until then, and later
        // responses overwrite the three fields in place.
        if (apiApp == null)
            apiApp = new ApiApplication();

        apiApp.version = version;
        apiApp.newVersion = newVersion;
        apiApp.forceUpdate = forceUpdate;
    }

    /**
     * Every step reports failure in the same way, whatever step or error caused it.
     */
    private void handleError(String type, Throwable e) {
        ProgressDialogMgr.getInstance().dismiss();

        onGetApplication.complete(false);
    }

    static String getLogTag() {return TAG;}

    public interface OnGetApplication {
        void complete(boolean success);
    }
}
