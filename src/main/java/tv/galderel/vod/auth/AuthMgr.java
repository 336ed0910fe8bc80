/*
 * Keeps the app's login state in static fields (token, current user, logged-in flag, device token)
 * and runs the account-related server requests: password and social login, token restore and
 * refresh at start-up, sign-up, activation, reset-password codes, session lookups, bookmarks and
 * purchase transactions. Each request comes from DeodApiClient as an RxJava Observable. It runs on
 * the io scheduler and delivers its callbacks on the Android main thread, where they drive the
 * progress dialog, ScreenMgr navigation and error dialogs. A successful login adopts the token
 * through setToken and may save it as JSON under the "TokenObject" preference; manageTokens reads
 * that back at start-up and refreshToken renews it. The constructor must run before the static
 * token methods, since it sets the Activity, the instance that getInstance returns and the first
 * Token object.
 */
package tv.galderel.vod.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.net.HttpURLConnection;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.ErrorWarningDialogMgr;
import tv.galderel.vod.data.OfflineModeMgr;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.Token;
import tv.galderel.vod.data.models.api.User;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.DeodApplication;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.Helper;

// Central helper class which handles all users related stuff: Login, getToken, setTokenFromService, logout, manageTokens, SendResetPasswordCode, ResetPassword, ...
public class AuthMgr {

    private static final String TAG = AuthMgr.class.getSimpleName();

    /**
     * The shared login token. setToken and setTokenFromService replace it with a new object, while
     * resetToken clears the existing object in place.
     */
    private static Token token;
    /**
     * Null until setCurrentUser first runs. After a login it is the same object as token.user.
     */
    private static User currentUser;

    /**
     * Kept separately from the token's contents. setToken, setTokenFromService and
     * setLoginStatus(true) set it, and resetToken clears it.
     */
    private static boolean loggedIn;
    /**
     * Starts empty. setDeviceToken writes it together with token.deviceToken, and setToken copies
     * it from the incoming token.
     */
    private static String deviceToken = "";

    /**
     * Holds the result of the latest startTransaction onNext so that onCompleted can pass it to
     * the caller. It starts empty.
     */
    String transactionId = "";
    /**
     * Static, so it always refers to the Activity of the most recently constructed AuthMgr. It is
     * used for SharedPreferences, system services, saving the last login and the connectivity
     * check.
     */
    private static Activity activity;

    /**
     * Each construction replaces both the static activity and the instance that getInstance
     * returns. It builds a Token with an attached User so that resetToken can write the user
     * fields, then resets it, which also leaves loggedIn false.
     */
    public AuthMgr(Activity a){
        activity = a;
        instance = this;
        token = new Token();
        token.user = new User();
        resetToken();
    }

    /**
     * Returns null until a login has gone through setCurrentUser.
     */
    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * Reads the username of the shared token, so after resetToken this returns "". It expects
     * token.user to be non-null, as the constructor leaves it.
     */
    public static String getCurrentUsername() {
        return token != null ? token.user.username : "";
    }

    /**
     * Returns "" until setDeviceToken or setToken assigns a value.
     */
    public static String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Returns the live shared object, not a copy, so changes made by a caller change the stored
     * login state.
     */
    public static Token getToken() {
        return token;
    }


    //region Public Methods:
    public static boolean isLoggedIn() { return loggedIn; }

    /**
     * Clears the fields of the current Token object rather than replacing it, so any reference
     * obtained earlier from getToken sees the cleared values too. A user id of -1 marks that no
     * user is set. The device token, currentUser and the saved "TokenObject" preference are left
     * as they are; logout adds the preference removal.
     */
    public static void resetToken() {
        loggedIn = false;
        token.accessToken = "";
        token.refreshToken = "";
        token.expiresIn = 0;
        token.user.username = "";
        token.user.id = -1;
        token.user.active = false;
    }

    /**
     * Stores the given user as the current user and records it as the last login through
     * UserDataMgr. It needs a non-null user and an active partner from TenantMgr.
     */
    public static void setCurrentUser(User user){
        if (currentUser == null){
            currentUser = new User();
        }

        // Stamps the user with the active partner's id before storing it. Because the same object
        // is kept, the token's user carries this id as well.
        user.partnerId = TenantMgr.getInstance().getActivePartner().id;
        currentUser = user;

        // Uses the static activity, so the constructor must have run before any login.
        UserDataMgr.getInstance().saveLastLogin(activity, currentUser);
    }

    /**
     * Writes both copies so that getDeviceToken and the token sent around agree. A later setToken
     * call replaces both with the incoming token's value.
     */
    public static void setDeviceToken(String deviceToken) {
        AuthMgr.deviceToken = deviceToken;
        token.deviceToken = deviceToken;
    }

    /**
     * Changes only the flag and leaves the token untouched.
     */
    public static void setLoginStatus(boolean loginStatus) {
        loggedIn = loginStatus;
    }

    /**
     * Adopts the new token object and its device token, then runs setCurrentUser, which stamps the
     * partner id and saves the last login. Saving the token to preferences is left to the callers.
     */
    public static void setToken(Token newToken){

        loggedIn = true;
        deviceToken = newToken.deviceToken;
        token = newToken;
        setCurrentUser(newToken.user);

    }

    /**
     * Adopts the token and its device token like setToken, but does not call setCurrentUser.
     * currentUser and the last-login record therefore stay unchanged.
     */
    public static void setTokenFromService(Token newToken){

        loggedIn = true;
        token = new Token();
        token = newToken;
        deviceToken = newToken.deviceToken;

    }

    //region Tokens Stuff:
    public void ResetPassword(final View view, String username, String code, String password, String confirmPassword){

        // The dialog is dismissed by onNext on a non-OK status and by handleRequestError on
        // failure.
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        // Runs the network call on the io scheduler and observes on the main thread, because the
        // callbacks touch views, the keyboard and screens.
        DeodApiClient.getClient().resetPassword(username, code, password, confirmPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // Hides the soft keyboard that belongs to the view the form passed in.
                        InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // From the RESET_PASS screen the flow moves on to RESET_PASS_SUCCESS. From
                        // any other screen it just goes back one step.
                        if(ScreenMgr.getCurrentBackStackItem().screenType == ScreenMgr.Type.RESET_PASS)
                            ScreenMgr.getInstance().change(ScreenMgr.Type.RESET_PASS_SUCCESS, null, false);
                        else
                            ScreenMgr.getInstance().popBackStack();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only dismisses the progress dialog; no message is shown for transport
                        // errors.
                        handleRequestError("resetPassword", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        // A status other than 200 shows the text found for the server's error key.
                        // For example, a 400 with key K opens an error dialog with the string for
                        // K, while a 200 leaves the handling to onCompleted.
                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                        }

                    }
                });
    }

    /**
     * Sends the activation code the user entered. When the call completes, it opens
     * ACTIVATION_SUCCESS, hides the keyboard and closes the progress dialog.
     */
    public void activate(final View view, String username, String code){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        // On failure the doOnError hook runs before the Observer's onError. Both only dismiss the
        // progress dialog.
        DeodApiClient.getClient().activate(username, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRequestError("activate", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // The screen changes before the keyboard is hidden and the dialog
                        // dismissed. The hide call uses the window token of the view passed in,
                        // which may by then be off screen.
                        ScreenMgr.getInstance().change(ScreenMgr.Type.ACTIVATION_SUCCESS, null, false);
                        InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        ProgressDialogMgr.getInstance().dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("activate", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        // Shows the server's error text for non-OK statuses. A 200 response does
                        // nothing here and relies on onCompleted.
                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                        }

                    }
                });
    }

    /**
     * Asks the server for session data for downloading the given asset video and role. The result
     * is handed to onTaskCompleted on the main thread.
     */
    public void getDownloadSessionInfo(int assetVideoId, String videoRole, final OnTaskCompleted onTaskCompleted){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        DeodApiClient.getClient().getDownloadSessionInfo(assetVideoId, videoRole)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRequestError("getSessionInfo", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogMgr.getInstance().dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("getSessionInfo", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        // On a non-OK status the dialog is closed and the server error shown
                        // before the callback below runs.
                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);

                        }

                        // The callback runs after the status check in both branches. It receives
                        // apiResponse.result cast to SessionInfo.
                        onTaskCompleted.OnTaskCompleted((SessionInfo)apiResponse.result);
                    }
                });
    }

    /**
     * Same flow as getDownloadSessionInfo but calls the session endpoint. Its progress dialog
     * closes in onCompleted or on error.
     */
    public void getSessionInfo(int assetVideoId, String videoRole, final OnTaskCompleted onTaskCompleted){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        DeodApiClient.getClient().getSessionInfo(assetVideoId, videoRole)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRequestError("getSessionInfo", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogMgr.getInstance().dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("getSessionInfo", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                        }

                        // Hands apiResponse.result, cast to SessionInfo, to the caller after the
                        // status check.
                        onTaskCompleted.OnTaskCompleted((SessionInfo)apiResponse.result);
                    }
                });
    }

    /**
     * Logs in with an access token from a social provider. The value of fragmentType picks the
     * "facebook" or "google" endpoint, and the device description from DataStore is sent along.
     * The outcome reaches onLoginCompleted as true or false, and navigation happens after the
     * reminders load.
     */
    public void getTokenSocial(final View view, String fragmentType, String AccessToken, final OnSocialLoginCompleted onLoginCompleted) {

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        // Device info is set by manageTokens, which therefore has to run before any login request.
        DataStore.DeviceInfo devInfo = DataStore.getInstance().getDeviceInfo();

        // This local Observable shadows the static token field inside this method. The static
        // field is touched only through setToken, resetToken and getToken below.
        Observable<ApiResponse<Token>> token;

        if(fragmentType == "facebook")
            token = DeodApiClient.getClient().tokenFacebook(AccessToken, devInfo.deviceName, devInfo.deviceFingerprint, devInfo.deviceOs, devInfo.deviceOsVersion, devInfo.deviceModel, devInfo.deviceType, devInfo.deviceVendor);
        else if(fragmentType == "google")
            token = DeodApiClient.getClient().tokenGoogle(AccessToken, devInfo.deviceName, devInfo.deviceFingerprint, devInfo.deviceOs, devInfo.deviceOsVersion, devInfo.deviceModel, devInfo.deviceType, devInfo.deviceVendor);
        else {
            // Any other type reports failure at once and sends no request.
            onLoginCompleted.OnTaskCompleted(false);
            return;
        }

        token.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error reports failure to the caller. The Observer's onError
                        // below reports it as well.
                        onLoginCompleted.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse> () {

                    @Override
                    public void onCompleted() {
                        // After the keyboard is hidden, the user's reminders load first.
                        // Navigation waits for that callback whatever bSuccess says.
                        InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        //Load the reminders of the logged in user
                        AccountMgr.getInstance().getReminders(new AccountMgr.OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(boolean bSuccess) {
                                // Navigation only happens when onNext actually logged the user in.
                                // A rejected response has already called resetToken, which sets
                                // loggedIn to false.
                                if (isLoggedIn()) {
                                    //store offline data for signed in user
                                    OfflineModeMgr.getInstance().storeOfflineData();

                                    // When the token carries a url, the login flag is set, the
                                    // current screen is popped and a web view for that url opens.
                                    // Otherwise the back stack is rebuilt for the logged-in state.
                                    if(!Helper.isNullOrEmpty(AuthMgr.getToken().url)) {
                                        WebViewData data = new WebViewData("", AuthMgr.getToken().url);
                                        ScreenMgr.getInstance().setLoginProcessFlag();
                                        ScreenMgr.getInstance().popBackStack();
                                        ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, data, false);
                                    }
                                    else
                                        ScreenMgr.getInstance().refreshBackStackAfterSuccessLogin();

                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        // A rejected login shows the server's error, clears any token data and
                        // reports false.
                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                            resetToken();
                            onLoginCompleted.OnTaskCompleted(false);
                        }
                        else {
                            // The token is adopted and saved only for an active user, and social
                            // logins always save it. For an inactive user the callback still gets
                            // true, but the token and login flag are left untouched.
                            Token receivedToken = (Token) apiResponse.result;
                            if (receivedToken.user.active) {
                                setToken(receivedToken);

                                activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE)
                                        .edit().putString("TokenObject", new Gson().toJson(receivedToken)).commit();
                            }

                            onLoginCompleted.OnTaskCompleted(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoginCompleted.OnTaskCompleted(false);
                    }
                });

    }

    /**
     * Removes the saved token with a synchronous commit, then clears the in-memory token. The
     * device token and currentUser remain.
     */
    public void logout() {
        activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE)
                .edit().remove("TokenObject").commit();
        resetToken();
    }

    /**
     * Start-up routine, with the order of steps mattering. Device info is set first for later
     * login requests, then a device token from preferences, then any saved token. With a saved
     * token the user is treated as logged in and refreshToken decides what follows, so
     * onTokenInitialized fires when the refresh ends. Without one the token is reset and the
     * callback fires at once.
     */
    public void manageTokens(final OnTokenInitialized onTokenInitialized){

        // The cast requires the application object to be a DeodApplication. It supplies the device
        // id used as the fingerprint.
        DeodApplication app = (DeodApplication)(activity.getApplication());

        //Provide deviceInfo (hardcoded for non-release builds)
        DataStore.getInstance().setDeviceInfo(
                Helper.getDeviceName(),
                app.getHSSDeviceId(),
                "Android", Build.VERSION.RELEASE,
                Build.MODEL, Helper.isTablet(activity.getApplicationContext()) ? "tablet" : "mobile", Build.MANUFACTURER
        );

        // In non-release builds the detected device info and device token are overwritten with
        // fixed values. The preference and saved token read below can still replace that device
        // token.
        if(!Helper.isRelease()) {
            DataStore.getInstance().setDeviceInfo("Samsung SM-G935F",
                    "4C:66:41:8B:ED:8C",
                    "Android", "7.0",
                    "SM-G935F", "mobile", "samsung");

            setDeviceToken("YOUR_DEBUG_DEVICE_TOKEN");
        }

        Token receivedToken;

        //Check if we have DeviceToken already
        SharedPreferences pref = activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
        // Reads the "DeviceToken" preference, with an empty string meaning none is stored.
        String deviceToken = pref.getString("DeviceToken", "");
        if (!deviceToken.isEmpty()) {
            setDeviceToken(deviceToken);
        }

        //Check to see if you have tokens saved
        receivedToken = new Gson().fromJson(pref.getString("TokenObject", ""), Token.class);

        if (receivedToken != null) {
            setLoginStatus(true);
            setToken(receivedToken);
            // The saved token's device token wins over the "DeviceToken" preference and the debug
            // value set above.
            setDeviceToken(receivedToken.deviceToken);
            //refresh this token and update it.
            refreshToken(onTokenInitialized);
        }
        else {
            resetToken();
            onTokenInitialized.complete();
        }
    }

    /**
     * Sends the current refresh token. A 200 response with an active user replaces and saves the
     * token. Any other status leaves the restored token and the loggedIn flag as they are. A
     * stream error logs out, which removes the saved token. In every case onTokenInitialized
     * fires, so start-up goes on.
     */
    public void refreshToken(final OnTokenInitialized onTokenInitialized){
        DeodApiClient.getClient().refreshToken(getToken().refreshToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRequestError("refreshToken", throwable);
                        // getInstance returns the most recently constructed AuthMgr, which may be
                        // a different object from this one.
                        getInstance().logout();
                        onTokenInitialized.complete();
                    }
                })
                .subscribe(new Observer<ApiResponse> () {

                    @Override
                    public void onCompleted() {
                        onTokenInitialized.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("refreshToken", e);
                        getInstance().logout();
                        onTokenInitialized.complete();
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        if (apiResponse.status == HttpURLConnection.HTTP_OK)
                        {
                            Token receivedToken = (Token) apiResponse.result;
                            // An inactive user in the refreshed token leaves the earlier token in
                            // place.
                            if(receivedToken.user.active) {
                                setToken(receivedToken);
                                activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE)
                                        .edit().putString("TokenObject", new Gson().toJson(receivedToken)).commit();
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server to send an activation code to the given email. When the call completes, it
     * hides the keyboard, clears ScreenMgr's click guard and goes back one screen.
     */
    public void sendActivationCode(final View view, String email){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        DeodApiClient.getClient().sendActivationCode(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        ScreenMgr.getInstance().resetClickInProgress();
                        ScreenMgr.getInstance().popBackStack();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("send Activation Code", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        // Non-OK statuses show the server's error text. The progress dialog is
                        // otherwise left open here, since onCompleted does not dismiss it.
                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                        }

                    }
                });
    }

    /**
     * Asks the server for a reset-password code for the email. From FORGOT_PASS it then moves on
     * to RESET_PASS; from any other screen it clears the click guard and goes back.
     */
    public void sendResetPassCode(final View view, String email){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        DeodApiClient.getClient().sendResetPasswordCode(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse> () {
                    @Override
                    public void onCompleted() {
                        InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        if(ScreenMgr.getCurrentBackStackItem().screenType == ScreenMgr.Type.FORGOT_PASS)
                            ScreenMgr.getInstance().change(ScreenMgr.Type.RESET_PASS, null, false);
                        else {
                            ScreenMgr.getInstance().resetClickInProgress();
                            ScreenMgr.getInstance().popBackStack();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("sendResetPassCode", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                        }

                    }
                });
    }

    /**
     * Sends the playback position for the session: the video id and role, the serialized session
     * data, service type, session id, seek time and time-shift offset. No progress dialog is used.
     * The caller gets the whole ApiResponse, including non-OK ones, after any error dialog.
     */
    public void setBookmark(final SessionInfo sessionInfo, String xmlSessionData, final OnBookmarkCompleted onBookmarkCompleted){

        DeodApiClient.getClient().setBookmark(sessionInfo.assetVideo.id, sessionInfo.assetVideo.videoRole, xmlSessionData, sessionInfo.serviceType, sessionInfo.sessionId, sessionInfo.seekTime, sessionInfo.timeShiftOffset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRequestError("setBookmark", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse> () {
                    // Left empty, because the result reaches the caller only through onNext.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("setBookmark", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            showServerError(apiResponse.error.key);
                        }
                        onBookmarkCompleted.OnBookmarkCompleted(apiResponse);

                    }
                });
    }

    /**
     * Registers a new account. When the call completes, it opens the ACTIVATION screen with the
     * email as its data, hides the keyboard and closes the progress dialog.
     */
    public void signUp(final View view, final String firstName, String lastName, final String email, String mobile, String username,
                       String password, String age, String gender, String addressLine1, String addressLine2, Boolean campaignsAccepted){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        DeodApiClient.getClient().signup(firstName, lastName, email, mobile, username, password, age, gender, addressLine1, addressLine2, campaignsAccepted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRequestError("signUp", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        // The email is passed on so that the activation screen has the address
                        // that was just registered.
                        ScreenMgr.getInstance().change(ScreenMgr.Type.ACTIVATION, email, true);
                        InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        ProgressDialogMgr.getInstance().dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("signUp", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                        }

                    }
                });
    }

    /**
     * Starts a purchase for the account and package. onNext stores the server's transaction id in
     * the field, and onCompleted reports success with it. A stream error reports false with ""
     * before the dialog is dismissed.
     */
    public void startTransaction(int accountId, int packageId, String productData, final OnStartTransactionCompleted onStartTransactionCompleted){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        DeodApiClient.getClient().startTransaction(accountId, packageId, productData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRequestError("startTransaction", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        onStartTransactionCompleted.OnStartTransactionCompleted(true, transactionId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onStartTransactionCompleted.OnStartTransactionCompleted(false, "");
                        handleRequestError("startTransaction", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                        }

                        // The result is cast to String and kept until onCompleted passes it on.
                        transactionId = (String) apiResponse.result;
                    }
                });
    }

    /**
     * Logs in with username and password plus the device description from DataStore. For an active
     * user the token is adopted. remember decides whether it is saved for the next start-up or
     * whether any earlier saved token is removed. Navigation follows the same
     * reminders-then-screen path as the social login.
     */
    public void getToken(final View view, String username, String password, final boolean remember){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        DataStore.DeviceInfo devInfo = DataStore.getInstance().getDeviceInfo();

        DeodApiClient.getClient().getToken(username, password, devInfo.deviceName, devInfo.deviceFingerprint, devInfo.deviceOs, devInfo.deviceOsVersion, devInfo.deviceModel, devInfo.deviceType, devInfo.deviceVendor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRequestError("getToken", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse> () {

                    @Override
                    public void onCompleted() {
                        InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        //Load the reminders of the logged in user
                        AccountMgr.getInstance().getReminders(new AccountMgr.OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(boolean bSuccess) {
                                if (isLoggedIn()) {
                                    //store offline data for signed in user
                                    OfflineModeMgr.getInstance().storeOfflineData();

                                    if(!Helper.isNullOrEmpty(AuthMgr.getToken().url)) {
                                        WebViewData data = new WebViewData("", AuthMgr.getToken().url);
                                        ScreenMgr.getInstance().setLoginProcessFlag();
                                        ScreenMgr.getInstance().popBackStack();
                                        ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, data, false);
                                    }
                                    else
                                        ScreenMgr.getInstance().refreshBackStackAfterSuccessLogin();

                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestError("getToken", e);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        // A rejected login shows the server's error and clears the token, so the
                        // isLoggedIn check in onCompleted skips navigation.
                        if (apiResponse.status != HttpURLConnection.HTTP_OK)
                        {
                            ProgressDialogMgr.getInstance().dismiss();
                            showServerError(apiResponse.error.key);
                            resetToken();
                        }
                        else {
                            Token receivedToken = (Token) apiResponse.result;
                            if (receivedToken.user.active) {
                                setToken(receivedToken);

                                SharedPreferences.Editor pref = activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE).edit();

                                // When remember is false, the saved token is removed, so the next
                                // manageTokens run starts logged out even though this session is
                                // logged in.
                                if (remember) {
                                    pref.putString("TokenObject", new Gson().toJson(receivedToken)).commit();
                                } else {
                                    pref.remove("TokenObject").commit();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Always closes the progress dialog and resets ScreenMgr's click guard first. When the device
     * has no connection, a fixed offline message is shown in place of the server-key text.
     */
    private void showServerError(String key) throws Resources.NotFoundException{
        ProgressDialogMgr.getInstance().dismiss();
        ScreenMgr.getInstance().resetClickInProgress();

        if(!Connectivity.isConnected(activity)) {
            ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
            return;
        }

        // The key is looked up as a resource string through DataStore.
        ErrorWarningDialogMgr.getInstance().showErrorDialog(DataStore.getInstance().findResourceString(key));
    }

    /**
     * Only dismisses the progress dialog; where and e are not shown to the user.
     */
    private void handleRequestError(String where, Throwable e){
        ProgressDialogMgr.getInstance().dismiss();
    }
    //endregion

    //region Interfaces:
    public interface OnStartTransactionCompleted{
        /**
         * Gets true with the server's transaction id, or false with "" after a stream error.
         */
        void OnStartTransactionCompleted(boolean bSuccess, String result);
    }

    public interface OnBookmarkCompleted{
        /**
         * Gets every response that reaches onNext, whatever its status.
         */
        void OnBookmarkCompleted(ApiResponse apiResponse);
    }

    public interface OnTaskCompleted{
        /**
         * Gets the server result cast to SessionInfo, delivered on the main thread.
         */
        void OnTaskCompleted(SessionInfo sessionInfo);
    }

    public interface OnSocialLoginCompleted{
        /**
         * Gets true for an accepted login, including an inactive user whose token was not adopted,
         * and false for rejections, errors or an unknown provider.
         */
        void OnTaskCompleted(Boolean isSuccess);
    }

    public interface OnTokenInitialized{
        /**
         * Called once token setup ends: at once when no token is saved, or after the refresh
         * completes or fails.
         */
        void complete();
    }
    //endregion

    //region Singleton:

    private static AuthMgr instance;

    /**
     * Returns the most recently constructed AuthMgr, or null if none has been built yet.
     */
    public static AuthMgr getInstance(){
        return instance;
    }
    //endregion
}
