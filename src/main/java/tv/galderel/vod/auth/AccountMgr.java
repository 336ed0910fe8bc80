/*
 * Runs the account-related server requests (profile, password, parental control, subscriptions,
 * reminders, devices, playlists, favorites, transactions and operator data) through RxJava
 * pipelines that subscribe on the IO scheduler and deliver results on the main thread. Each
 * handler stores what the server returned in DataStore or UserDataMgr, then either switches
 * screens through ScreenMgr or reports a boolean through a callback, while showing and dismissing
 * the shared progress dialog around the request. Several requests chain into another request when
 * they finish: cancelling refetches subscriptions, ratings lead to parental control, reminder
 * changes refetch reminders, and removing a device refetches devices. The constructor registers
 * the object as the static instance, so one must be built with an Activity before getInstance is
 * used. The last two methods build RecyclerViews that fetch more rows when the enclosing scroll
 * view reaches its bottom.
 */
package tv.galderel.vod.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.CustomNestedScrollView;
import tv.galderel.vod.components.rvOperatorData.OperatorDataAdapter;
import tv.galderel.vod.components.rvPaymentHistory.PaymentHistoryAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.ErrorWarningDialogMgr;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.data.models.api.OperatorData;
import tv.galderel.vod.data.models.api.OperatorResult;
import tv.galderel.vod.data.models.api.ParentalControl;
import tv.galderel.vod.data.models.api.Profile;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.data.models.api.Transaction;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.Helper;

public class AccountMgr {
    private static final String TAG = AccountMgr.class.getSimpleName();

    /**
     * Overwritten by each constructor call, so it holds the most recently built AccountMgr. It
     * stays null until one is constructed. removeDevice reaches getDevices through this field.
     */
    private static AccountMgr instance;

    /**
     * Used for the connectivity check in showError, as the context for dialogs, for reading and
     * writing reminders through UserDataMgr, and for getting the keyboard service in editProfile.
     */
    Activity activity;
    /**
     * Set by placeTransactionRV and placeOperatorDataRV. Their scroll listeners read this field
     * rather than a local copy, so they see the panel stored by whichever of those two methods ran
     * last. Its visibility serves as the in-flight flag for loading more rows.
     */
    RelativeLayout loadingPanel;

    /**
     * Besides keeping the Activity, registers this object as the static instance, so building a
     * second AccountMgr replaces the first for every later getInstance caller.
     */
    public AccountMgr(Activity at) {
        this.activity = at;
        instance = this;
    }

    public static AccountMgr getInstance() {
        return instance;
    }

    /**
     * Holds the value from the last successful onNext. The callback receives it on both success
     * and failure, so after a failed request the caller gets whatever value the field held before.
     */
    String cobiProfile = "";
    /**
     * Receives the outcome and the current value of the cobiProfile field; the value is passed
     * even when success is false.
     */
    public interface OnGetCobiProfileCompleted {
        void completed(boolean success, String cobiProfile);
    }

    /**
     * Fetches the COBI profile string while the loading dialog is shown, and reports through
     * callback once the stream ends. The string itself arrives in onNext and is kept in the
     * cobiProfile field, so the callback is only called from onCompleted or from the error path.
     */
    public void getCOBIProfile(final OnGetCobiProfileCompleted callback) {
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable = DeodApiClient.getClient().getCOBIProfile();
        // The request is subscribed on the IO scheduler, and the handlers below run on the main
        // thread. Because observeOn comes before doOnError, the doOnError action also runs on the
        // main thread, just before the same error reaches onError.
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // logError dismisses the progress dialog, so the false report here happens
                    // with the dialog already gone. onError below only logs a second time.
                    logError("getCOBIProfile", e);
                    callback.completed(false, cobiProfile);
                }
            })
            .subscribe(new Observer<ApiResponse>() {
                @Override
                public void onCompleted() {
                    Log.d(TAG, "onCompleted.");
                    ProgressDialogMgr.getInstance().dismiss();
                    // In RxJava onCompleted does not follow an error, so this success report only
                    // runs when no error was raised.
                    callback.completed(true, cobiProfile);
                }

                @Override
                public void onNext(ApiResponse apiResult) {
                    // The result is cast to String and only kept here; the callback in onCompleted
                    // passes it on.
                    cobiProfile = (String)apiResult.result;
                }

                @Override
                public void onError(Throwable e) {
                    logError("getCOBIProfile", e);
                }
        });

    }


    //ParentalControl
    public void setParentalControl(
            boolean unlockContent,
            String adminPin,
            final int selectedRatingID,
            String password, final OnTaskCompleted callback) {
        // Sends the unlock flag, admin PIN, chosen rating id and password, and reports through
        // callback. Besides thrown errors, a response whose status is not 200 also counts as
        // failure, even though the stream still completes normally.
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().setParentalControl(unlockContent, adminPin, selectedRatingID, password);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("setParentalControl", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();

                        // lastResponse is the field shared with changePassword and holds the
                        // latest response either call received. Example: a 403 response arrives in
                        // onNext, which dismisses the dialog and reports false. Here the status is
                        // still 403, so the method returns before reporting true or showing the
                        // Success dialog.
                        if (lastResponse != null && lastResponse.status != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        callback.OnTaskCompleted(true);
                        String resultTitle = DataStore.getInstance().findResourceString("_Success_");
                        // showResultDialog dismisses the progress dialog again and shows a dialog
                        // titled with the translated Result text, with the translated Success text
                        // as its message.
                        showResultDialog(resultTitle);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);
                        // Saved so that onCompleted, which receives no argument, can tell whether
                        // the status was 200.
                        lastResponse = apiResult;

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                            callback.OnTaskCompleted(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("setParentalControl", e);
                        callback.OnTaskCompleted(false);
                    }
                });

    }


    /**
     * On error this method logs, dismisses the progress dialog and calls the callback with false.
     */
    public void changePassword(String oldPassword, String newPassword, String confirmPassword, final OnTaskCompleted callback) {

        // Same status handling as setParentalControl, through the shared lastResponse field. Here,
        // however, doOnError only logs and dismisses the dialog, and the false report for a thrown
        // error comes from onError.
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().changePassword(oldPassword, newPassword, confirmPassword);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("changePassword", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();

                        // A non-200 status was already reported as false in onNext, so both the
                        // success report and the Success dialog are skipped.
                        if (lastResponse != null && lastResponse.status != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        callback.OnTaskCompleted(true);
                        String resultTitle =
                                DataStore.getInstance().findResourceString("_Success_");
                        showResultDialog(resultTitle);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);
                        // Kept in the shared field so that the onCompleted check above sees this
                        // response's status.
                        lastResponse = apiResult;

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                            callback.OnTaskCompleted(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("changePassword", e);
                        callback.OnTaskCompleted(false);
                    }
                });

    }

    /**
     * Takes no callback. The result is shown by refetching the subscriptions and switching to the
     * active packages screen in onCompleted. On a thrown error the dialog is dismissed and the
     * current screen stays.
     */
    public void cancelSubscription(int id){
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().cancelSubscription(id);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("cancelSubscription", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        // After cancelling, the subscriptions are fetched again and the active packages
                        // screen shows them.
                        getSubscriptions();
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        // The response body is not read; only the normal end of the stream
                        // triggers the refresh.
                        Log.d(TAG, "onNext");
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("cancelSubscription", e);
                    }
                });

    }

    /**
     * Loads the subscriptions into DataStore and then switches to the active packages screen. The
     * switch happens in onCompleted, so it does not happen when the request fails.
     */
    public void getSubscriptions(){
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getSubscriptions();
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getSubscriptions", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_ACTIVE_PACKAGES, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "onNext");
                        // The raw ArrayList cast leaves the element type to whatever the API
                        // client parsed.
                        DataStore.getInstance().setSubscriptions((ArrayList) apiResult.result);
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getSubscriptions", e);
                    }
                });

    }
    /**
     * Shows no progress dialog of its own. When it is reached through getRatings, the dialog that
     * getRatings showed stays up until onCompleted dismisses it here. It stores the settings and
     * then opens the parental control screen.
     */
    public void getParentalControl(){

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getParentalControl();
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getParentalControl", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();

                        // Reads back what onNext stored in DataStore. It logs the control value
                        // and the rating id, but for the PIN it logs only whether one is set.
                        ParentalControl parentalControl = DataStore.getInstance().getParentalControl();

                        if(!Helper.isNullOrEmpty(parentalControl.parentalControl)){
                            Log.d(TAG, "parentalControl: " + parentalControl.parentalControl);
                        }else{
                            Log.d(TAG, "parentalControl is invalid");
                        }

                        if(!Helper.isNullOrEmpty(parentalControl.parentalPin)){
                            Log.d(TAG, "parentalPin is set");
                        }else{
                            Log.d(TAG, "parentalPin is invalid");
                        }

                        if(!Helper.isNullOrEmpty(parentalControl.parentalRatingId)){
                            Log.d(TAG, "parentalRatingId: " + parentalControl.parentalRatingId);
                        }else{
                            Log.d(TAG, "parentalRatingId is invalid");
                        }


                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_PARENTAL_CONTROL, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);

                        // A non-200 status only dismisses the dialog. The result is still stored,
                        // and onCompleted still opens the parental control screen.
                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                        }

                        DataStore.getInstance().setParentalControl((ParentalControl) apiResult.result);
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getParentalControl", e);
                    }
                });

    }

    /**
     * Loads the profile into DataStore and then opens the edit profile screen. A thrown error only
     * logs and dismisses the dialog, so the screen does not change.
     */
    public void getProfile(){
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getProfile();
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getProfile", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_EDIT_PROFILE, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);
                        // The result is cast to Profile and stored for the edit profile screen to
                        // read once it opens.
                        DataStore.getInstance().setProfile((Profile) apiResult.result);
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getProfile", e);
                    }
                });

    }
    /**
     * Sends the new name, email and MSISDN. On success it switches to the ACTIVATION screen, hides
     * the keyboard and dismisses the dialog. On failure it reports false through callback, and for
     * a non-200 status it also shows the server's error.
     */
    public void editProfile(
            final View v,
            String newCustomerName,
            String newEmailAddress,
            String newMsisdn, final OnTaskCompleted callback) {

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        boolean isRegistrationMethodMsisdn =
                DataStore.getInstance().findResourceString("_registration_method_").contentEquals("mobile");

        // A one-element array, because the anonymous observer can only capture effectively-final
        // locals. onNext sets the flag and onCompleted reads it.
        final boolean[] editFailed = {false};
        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().editProfile(newCustomerName, newEmailAddress, newMsisdn);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("editProfile", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted.");
                        // onNext has already dismissed the dialog, shown the error and reported
                        // false, so nothing more is done here.
                        if (editFailed[0]) {
                            return;
                        }

                        ScreenMgr.getInstance().change(ScreenMgr.Type.ACTIVATION, null, true);
                        // The keyboard is hidden using the window token of the view passed in v,
                        // so v must still be attached when the request completes.
                        InputMethodManager imm =  (InputMethodManager) activity.getApplicationContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        ProgressDialogMgr.getInstance().dismiss();
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "Result: " + apiResult.result);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            editFailed[0] = true;
                            ProgressDialogMgr.getInstance().dismiss();
                            // error.key is a resource key; showError looks up its translated text
                            // unless the device is offline.
                            showError(apiResult.error.key);
                            callback.OnTaskCompleted(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("editProfile", e);
                        callback.OnTaskCompleted(false);
                    }
                });

    }

    //OnTaskCompleted
    public interface OnTaskCompleted {
        /**
         * The shared result callback for the mutating requests. Which cases produce false differs
         * by method: some report false only for thrown errors, others also for a non-200 status.
         */
        void OnTaskCompleted(boolean success);
    }


    /**
     * Written by the onNext handlers of setParentalControl and changePassword and read in their
     * onCompleted handlers. It is never cleared, so it keeps the last response from either method.
     */
    ApiResponse lastResponse;

    /**
     * Ends any loading state by dismissing the dialog and resetting ScreenMgr's click-in-progress
     * flag, then shows an error dialog. The msg argument is treated as a resource key, not as
     * display text.
     */
    private void showError(String msg)  throws Resources.NotFoundException {
        ProgressDialogMgr.getInstance().dismiss();
        ScreenMgr.getInstance().resetClickInProgress();

        // When there is no connection, a fixed English message is shown instead of the translated
        // server key, and the key is ignored.
        if (!Connectivity.isConnected(activity)) {
            ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
            return;
        }

        //is error msg id
        msg = DataStore.getInstance().findResourceString(msg);
        // findResourceString maps the key to its display text. Example: the error.key from a
        // failed editProfile response becomes its translated string here.
        ErrorWarningDialogMgr.getInstance().showErrorDialog(msg);
        return;

    }

    /**
     * Shows a one-button dialog titled with the translated Result string and with msg as its
     * message. It dismisses the progress dialog first, so it can be called straight from an
     * onCompleted handler.
     */
    private void showResultDialog(String msg) throws Resources.NotFoundException{

        ProgressDialogMgr.getInstance().dismiss();
        DataStore instance = DataStore.getInstance();

        CustomAlertDialog dlg = new CustomAlertDialog(activity);
        dlg.setTitle(instance.findResourceString("_Result_"));
        dlg.setMessage(msg);
        dlg.setPositiveBtnTxt(instance.findResourceString("_Ok_"));
        // The Dialog is fetched before the listener is attached, so the OK handler can cancel that
        // same dialog.
        final Dialog dialog = dlg.getDialog();
        dlg.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Dialog button onClick");
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Logs only the method name, then dismisses the progress dialog. This dismissal is how most
     * error paths here clear the loading state.
     */
    private void logError(String methodName, Throwable e){

        String logMsg =   methodName + ": handleRetrofitError";
        Log.d(TAG, logMsg);

        ProgressDialogMgr.getInstance().dismiss();
    }

    /**
     * Fetches reminders, merges each reminder's notified flag from the copy kept on the device,
     * saves the merged list, and reports through callback. setReminder and deleteReminder finish
     * by calling this method.
     */
    public void getReminders(final OnTaskCompleted callback){

        // Reset at the start of each call, so each call can report a failure once.
        reminderFailureReported = false;

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getReminders();
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getReminders", e);
                        // A thrown error passes through both doOnError and onError. The flag makes
                        // the callback receive false only once per call.
                        if (!reminderFailureReported) {
                            reminderFailureReported = true;
                            callback.OnTaskCompleted(false);
                        }
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        // Success is reported only after onNext has written the merged list, so a
                        // caller that reads reminders in the callback sees the new data.
                        callback.OnTaskCompleted(true);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "onNext");

                        // Update the notified status of existing reminders from the persistent set
                        ArrayList<Reminder> persistentReminders = UserDataMgr.getInstance().getReminders(activity);

                        // The response list replaces the stored one. Reminders missing from the
                        // response are dropped from the device copy when it is written back below.
                        ArrayList<Reminder> newReminders = (ArrayList<Reminder>) apiResult.result;

                        // For each new reminder, every stored reminder is checked by id. Example:
                        // the store has id 7 marked as notified, and the response has ids 7 and 9.
                        // Id 7 becomes notified again, and id 9 keeps the value from the response.
                        // The merged list is then written back through UserDataMgr.
                        for (Reminder nr : newReminders) {
                            for (Reminder pr : persistentReminders) {
                                if (nr.id == pr.id) {
                                    nr.isNotified = pr.isNotified;
                                }
                            }
                        }

                        // Write the updated reminders back to the persistent store
                        UserDataMgr.getInstance().setReminders(activity, newReminders);
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getReminders", e);
                        if (!reminderFailureReported) {
                            reminderFailureReported = true;
                            callback.OnTaskCompleted(false);
                        }
                    }
                });
    }

    /**
     * Guards the reminder callback against a double false report; getReminders resets it.
     */
    private boolean reminderFailureReported = false;

    /**
     * Adds a reminder by id and then refetches the list through getReminders with the same
     * callback. Success is therefore reported only after the refreshed list is saved. The dialog
     * shown here stays up until getReminders dismisses it.
     */
    public void setReminder(int id, final OnTaskCompleted callback){
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().addReminder(id);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("setReminder", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");

                        // getReminders shows the loading dialog again and reports the final
                        // outcome to the caller.
                        getReminders(callback);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "onNext");
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("setReminder", e);
                        callback.OnTaskCompleted(false);
                    }
                });
    }

    /**
     * Same flow as setReminder, but the reminder with this id is deleted before the list is
     * refetched.
     */
    public void deleteReminder(int id, final OnTaskCompleted callback){
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().deleteReminder(id);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("deleteReminder", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");

                        // The deletion result is not reported directly; the callback fires from
                        // getReminders once the refreshed list has been written.
                        getReminders(callback);

                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "onNext");
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("deleteReminder", e);
                        callback.OnTaskCompleted(false);
                    }
                });
    }

    /**
     * Loads the first page of the playlist (size from DisplayMgr, offset 0), stores the assets
     * together with the server's total, and opens the playlist screen.
     */
    public void getPlaylist(){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getPlayList(DisplayMgr.getInstance().getGridPageSize(), 0);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getPlaylist", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_PLAYLIST, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);

                        // A non-200 status only dismisses the dialog. The result and total are
                        // still stored, and onCompleted still opens the screen.
                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                        }

                        // The total from metaData is stored alongside the first page.
                        DataStore.getInstance().setPlaylistAssets(
                                (ArrayList<Asset>)apiResult.result, apiResult.metaData.total);
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getPlaylist", e);
                    }
                });


    }

    /**
     * Same first-page load as getPlaylist, for rented and owned assets, and opens the rented and
     * owned screen.
     */
    public void getRentedOwned(){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getRentedOwned(DisplayMgr.getInstance().getGridPageSize(), 0);

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getRentedOwned", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_RENTED_OWNED, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                        }

                        DataStore.getInstance().setRentedOwnedAssets(
                                (ArrayList<Asset>)apiResult.result, apiResult.metaData.total);
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getRentedOwned", e);
                    }
                });


    }

    /**
     * Loads the first page of transactions (page size from DisplayMgr, offset 0) and the server's
     * total. Example: with a page size of 20 and a total of 45, 20 rows are stored.
     * placeTransactionRV later compares its item count with that 45 to decide whether to ask for
     * more.
     */
    public void getTransactions(){
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getTransactions(DisplayMgr.getInstance().getGridPageSize(), 0);

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {


                        // Logs the exception message directly instead of calling logError, then
                        // dismisses the dialog itself.
                        String logMsg = "doOnError: " + e.getMessage();
                        Log.d(TAG, logMsg);
                        ProgressDialogMgr.getInstance().dismiss();
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_PAYMENT_HISTORY, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "onNext");

                        // metaData.total becomes the total transaction count that the endless
                        // scroll in placeTransactionRV checks against.
                        DataStore.getInstance().setTransactions(
                                (ArrayList<Transaction>) apiResult.result,
                                apiResult.metaData.total);

                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogMgr.getInstance().dismiss();
                        String logMsg = "getTransactions:onError: " + e.getMessage();
                        Log.d(TAG, logMsg);
                    }
                });
    }



    //For Playlist grid details
    public void getMyPlaylist(final Asset mylistAsset){

        // Fetches the children of the given playlist asset by its id. It stores the asset as the
        // current playlist and the children as its items, then opens the playlist detail screen.
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getChildrenOfAsset(mylistAsset.id);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        e.printStackTrace();
                        logError("getMyPlaylist", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_PLAYLIST, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "getMyPlaylist:onNext" + apiResult);

                        // The current playlist is replaced only when a response arrives, so after
                        // a failed request DataStore still holds the previously viewed playlist.
                        DataStore.getInstance().setCurrentPlaylist(mylistAsset);
                        DataStore.getInstance().setCurrentPlaylistChilds((ArrayList<Asset>) apiResult.result);

                    }

                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                        logError("getMyPlaylist", e);
                    }
                });


    }

    /**
     * Loads the rating list and then calls getParentalControl from onCompleted. The loading dialog
     * shown here stays up through both requests and is dismissed when getParentalControl
     * completes, or earlier by an error or a non-200 status.
     */
    public void getRatings(){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getRatings();
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getRatings", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");

                        // Reads back the ratings stored by onNext, before the parental control
                        // request starts.
                        for (Rating oneRating : DataStore.getInstance().getRatings()) {
                            Log.d(TAG, "rating: " + oneRating.code + "/" + oneRating.name);
                        }
                        // The ratings are in DataStore before parental control loads, so the
                        // parental control screen can show the rating choices.
                        getParentalControl();
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                        }

                        DataStore.getInstance().setRatings((ArrayList<Rating>) apiResult.result);
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getRatings", e);
                    }
                });

    }

    /**
     * Loads the devices and the delete permission flag into DataStore, then opens the devices
     * screen. removeDevice calls it to refresh the list.
     */
    public void getDevices(){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().getDevices();
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getDevices", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DEVICES, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);

                        DataStore.getInstance().setDevices((ArrayList<Device>) apiResult.result);
                        // metaData.delete is stored on its own next to the device list.
                        DataStore.getInstance().setDevicesDeleteFlag(apiResult.metaData.delete);
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getDevices", e);
                    }
                });

    }

    /**
     * Loads the operator data as one OperatorResult and opens the operator data screen.
     * placeOperatorDataRV requests the same endpoint again when the list is scrolled to the
     * bottom.
     */
    public void getOperatorData(){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable = DeodApiClient.getClient().getOperatorData();
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                        logError("getOperatorData", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                        ProgressDialogMgr.getInstance().dismiss();
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_OPERATOR_DATA, null, false);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "getOperatorData:onNext" + apiResult);
                        // The whole OperatorResult is stored. The scroll loader later reads its
                        // userOperators list directly from a fresh response.
                        DataStore.getInstance().setOperatorData((OperatorResult) apiResult.result);

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        logError("getOperatorData", e);
                    }
                });

    }

    /**
     * Removes the device with this id and, when the stream completes, refreshes the list through
     * getDevices. No callback is involved, so the caller sees the result only through the
     * refreshed devices screen.
     */
    public void removeDevice(int deviceID){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().removeDevice(deviceID);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("removeDevice", e);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                       // Goes through the static instance rather than this, so the refresh runs on
                       // whichever AccountMgr was constructed last.
                       AccountMgr.getInstance().getDevices();
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);

                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("removeDevice", e);
                    }
                });

    }

    /**
     * Sends the device's id together with its name, so the caller puts the new name on dv before
     * calling. Example: dv with id 12 and name set to "Kitchen" asks the server to rename device
     * 12 to that name.
     */
    public void changeDeviceName(Device dv, final OnTaskCompleted callback){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        // A one-element array, so that onNext can mark a non-200 status and onCompleted can skip
        // the success report.
        final boolean[] renameFailed = {false};
        Observable<? extends ApiResponse> observable = DeodApiClient.getClient().changeDeviceName(dv.id, dv.name);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("changeDeviceName", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted.");
                        // A failure was already reported by onNext, so true is reported only when
                        // no non-200 status was seen.
                        if (!renameFailed[0]) {
                            callback.OnTaskCompleted(true);
                        }

                        Log.d(TAG, "change names");
                        ProgressDialogMgr.getInstance().dismiss();
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "status: " + apiResult.status);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            renameFailed[0] = true;
                            callback.OnTaskCompleted(false);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("changeDeviceName", e);
                        callback.OnTaskCompleted(false);
                    }
                });

    }

    /**
     * Sends the playlist's new title and ordered child ids. On a 200 response it updates both the
     * viewed playlist and the matching entry in the main playlist list, then reports the outcome
     * from onCompleted.
     */
    public void updatePlaylist( Integer playlistId, String newTitle, final ArrayList<Asset> newAssetList, final OnTaskCompleted callback){

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));


        // Only the ids are sent, in the order of newAssetList, so that order becomes the playlist
        // order on the server.
        final ArrayList<Integer> newChildList = new ArrayList<>();
        for (Asset asset : newAssetList){
            newChildList.add(asset.id);
        }

        // The request body keys are Title and ChildIds.
        HashMap<String, Object> params = new HashMap<>();
        params.put("Title", newTitle);
        params.put("ChildIds", newChildList);

        final boolean[] updateFailed = {false};
        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().updatePlaylist(playlistId, params);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("updatePlaylist", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted.");
                        ProgressDialogMgr.getInstance().dismiss();
                        // Example: a 500 status sets updateFailed in onNext and shows the
                        // translated error. This line then reports false. For a 200 status it
                        // reports true.
                        callback.OnTaskCompleted(!updateFailed[0]);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "Result: " + apiResult.result);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                            updateFailed[0] = true;
                            showError(apiResult.error.key);
                            return;
                        }

                        // The response holds the updated playlist asset. Its children are taken
                        // from newAssetList, not from the response.
                        Asset newAsset = (Asset)apiResult.result;
                        //update the viewing one
                        DataStore.getInstance().setCurrentPlaylist(newAsset);
                        DataStore.getInstance().setCurrentPlaylistChilds(newAssetList);
                        //update the playlist one at main screen
                        ArrayList<Asset> allPlaylist = DataStore.getInstance().getMyPlaylists();
                        // Each entry in the list from getMyPlaylists whose id matches the updated
                        // asset is replaced in place. If no id matches, nothing is added.
                        for(int i=0;i<allPlaylist.size();i++){
                            if(allPlaylist.get(i).id == newAsset.id){
                                allPlaylist.set(i, newAsset);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("updatePlaylist", e);
                        callback.OnTaskCompleted(false);
                    }
                });

    }

    /**
     * Adds an asset to the playlist with the given id. A non-200 status shows the server's
     * translated error, and onCompleted then dismisses the dialog and reports through callback.
     */
    public void addToPlaylist(Integer id, Integer assetId, final OnTaskCompleted callback) {
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().addToPlaylist(id, assetId);

        observable

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("addToContainer", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted.");
                        ProgressDialogMgr.getInstance().dismiss();
                        callback.OnTaskCompleted(true);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "Result: " + apiResult.result);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                            // showError translates error.key, or shows the offline text when there
                            // is no connection.
                            showError(apiResult.error.key);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("addToContainer", e);
                        callback.OnTaskCompleted(false);
                    }
                });



    }

    /**
     * Position in containerNameList of the next expected response. getContainers resets it at the
     * start of each call, and onNext advances it.
     */
    int containerIndex = 0;
    /**
     * Requests each named container, stores the playlists and favorites results in DataStore, and
     * reports once all requests have finished. A thrown error from any request reports false
     * instead.
     */
    public void getContainers(final ArrayList<String> containerNameList, final OnTaskCompleted callback) {

        containerIndex = 0;
        // Observable.from emits the names one by one. An empty list completes at once, so the
        // callback receives true without any request being made.
        Observable<String> containerObserver = Observable.from(containerNameList);

        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));


        // flatMap turns each name into its own getContainer request and merges the responses into
        // one stream for the observer below.
        containerObserver
                .flatMap(new Func1<String, Observable<ApiResponse<ArrayList<Asset>>>>() {
                    @Override
                    public Observable<ApiResponse<ArrayList<Asset>>> call(String containerName) {
                        return DeodApiClient.getClient().getContainer(containerName);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("getContainers", e);
                        callback.OnTaskCompleted(false);

                    }
                })
                .subscribe(new Observer<ApiResponse<ArrayList<Asset>>>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogMgr.getInstance().dismiss();
                        callback.OnTaskCompleted(true);
                    }

                    @Override
                    public void onNext(ApiResponse<ArrayList<Asset>> apiResult) {
                        Log.d(TAG, "onNext");

                        // responses are matched to container names in request order
                        if(containerNameList.get(containerIndex).contentEquals("playlists")){
                            DataStore.getInstance().setMyPlaylists(apiResult.result);
                        }else if(containerNameList.get(containerIndex).contentEquals("favorites")) {
                            DataStore.getInstance().setMyFavorites(apiResult.result);
                        }
                        // Example for playlists then favorites: the first response is read at
                        // index 0 and stored as playlists, the index becomes 1, and the second is
                        // stored as favorites. A name other than those two still uses up an index
                        // without storing anything.
                        containerIndex++;

                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("getContainers", e);
                        callback.OnTaskCompleted(false);

                    }
                });


    }


    /**
     * Adds an asset to the named container. A non-200 status shows the translated server error,
     * and onCompleted dismisses the dialog and reports through callback.
     */
    public void addToContainer(String containerName, Integer assetId, final OnTaskCompleted callback) {
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().addToContainer(containerName, assetId);

        observable

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("addToContainer", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted.");
                        ProgressDialogMgr.getInstance().dismiss();
                        callback.OnTaskCompleted(true);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "Result: " + apiResult.result);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                            showError(apiResult.error.key);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("addToContainer", e);
                        callback.OnTaskCompleted(false);
                    }
                });



    }

    /**
     * Replaces the named container's assets with the ids from tobeUpdatedAssets, then stores the
     * list the server returns under playlists or favorites according to containerName.
     */
    public void updateContainer(final String containerName, ArrayList<Asset> tobeUpdatedAssets, final OnTaskCompleted callback) {
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));



        ArrayList<Integer> newChildList = new ArrayList<>();
        for (Asset asset : tobeUpdatedAssets){
            newChildList.add(asset.id);
        }

        HashMap<String, Object> params = new HashMap<>();
        // Only asset ids are sent, under the AssetIds key, in list order.
        params.put("AssetIds", newChildList);

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().updateContainer(containerName, params);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("updateContainer", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted.");
                        ProgressDialogMgr.getInstance().dismiss();
                        callback.OnTaskCompleted(true);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "Result: " + apiResult.result);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                            showError(apiResult.error.key);
                        }

                        // The name check picks the DataStore list to replace. For any other
                        // container name the response is not stored.
                        if("playlists".equals(containerName)){
                            DataStore.getInstance().setMyPlaylists((ArrayList<Asset>) apiResult.result);

                        }else if("favorites".equals(containerName)){
                            DataStore.getInstance().setMyFavorites((ArrayList<Asset>) apiResult.result);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("updateContainer", e);
                        callback.OnTaskCompleted(false);
                    }
                });

    }


    /**
     * Creates a playlist with the given name and asset ids. The server's reply is stored as the
     * full list of the user's playlists, and onCompleted reports through callback.
     */
    public void createPlaylist(   String playlistName,  ArrayList<Integer> assetIds, final OnTaskCompleted callback){
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));



        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().createPlaylist(playlistName, assetIds);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("createPlaylist", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted.");
                        ProgressDialogMgr.getInstance().dismiss();
                        callback.OnTaskCompleted(true);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "Result: " + apiResult.result);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                            showError(apiResult.error.key);
                        }

                        // The response list replaces the whole playlists list in DataStore instead
                        // of being appended to it.
                        DataStore.getInstance().setMyPlaylists((ArrayList<Asset>) apiResult.result);

                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("editProfile", e);
                        callback.OnTaskCompleted(false);
                    }
                });

    }

    /**
     * Shares the playlist with the given id to an email address. A non-200 status shows the
     * translated server error, and onCompleted dismisses the dialog and reports through callback.
     */
    public void sharePlaylist(Integer id, String email, final OnTaskCompleted callback) {
        ProgressDialogMgr.getInstance().show(DataStore.getInstance().findResourceString("_Loading_"));

        Observable<? extends ApiResponse> observable =
                DeodApiClient.getClient().sharePlaylist(id, email);

        observable

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {

                        logError("sharePlaylist", e);
                        callback.OnTaskCompleted(false);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted.");
                        ProgressDialogMgr.getInstance().dismiss();
                        callback.OnTaskCompleted(true);
                    }

                    @Override
                    public void onNext(ApiResponse apiResult) {
                        Log.d(TAG, "Result: " + apiResult.result);

                        if (apiResult.status != HttpURLConnection.HTTP_OK) {
                            ProgressDialogMgr.getInstance().dismiss();
                            showError(apiResult.error.key);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        logError("sharePlaylist", e);
                        callback.OnTaskCompleted(false);
                    }
                });



    }


    /**
     * Inflates a vertical list for transactions and a loading row below it inside
     * recylerViewLinearLayout, and attaches adapter. It then sets a scroll listener on the parent,
     * which must be a CustomNestedScrollView, to fetch the next page when the scroll view reaches
     * its bottom. Returns the RecyclerView.
     */
    public RecyclerView placeTransactionRV(Activity act, LinearLayout recylerViewLinearLayout, final PaymentHistoryAdapter adapter){
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added to the container, so its layout parameters come
        // from the container when it is added.
        View v = inflater.inflate(R.layout.tmpl_rv_common, null);
        recylerViewLinearLayout.addView(v); //recylerViewLinearLayout is the linear layout from xml that will hold recyclerview
        // Added after the list, so the loading row sits below the last transaction.
        recylerViewLinearLayout.addView(inflater.inflate(R.layout.tmpl_loading_more, null)); //loading icon

        final RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.rvCommon);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL,false));

        Helper.setDividerDecoration(act, mRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        // The list does not scroll on its own; the enclosing CustomNestedScrollView scrolls
        // everything, which is why its listener decides when to load more.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setMotionEventSplittingEnabled(false);
        mRecyclerView.setFocusable(false);

        mRecyclerView.setAdapter(adapter);

        // Loading

        loadingPanel = (RelativeLayout) recylerViewLinearLayout.findViewById(R.id.loadingPanel);
        // The spinner is tinted with the theme accent color from UIConfigMgr, multiplied over its
        // drawable.
        ProgressBar pbProgress =  (ProgressBar)loadingPanel.findViewById(R.id.pbLoadingMore);
        pbProgress.getIndeterminateDrawable().setColorFilter( UIConfigMgr.getInstance().getColors().accent,
                PorterDuff.Mode.MULTIPLY);



        ((CustomNestedScrollView) recylerViewLinearLayout.getParent()).setScrollViewListener(new CustomNestedScrollView.EndlessScrollListener(){

            @Override
            public void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldx, int oldy) {
                // diff is the distance between the bottom of the scroll view's last child and the
                // bottom of the visible area. Example: child bottom 2400, view height 800 and
                // scrollY 1600 give 0, meaning the bottom has been reached.
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                // While a load is pending the panel is visible, so repeated scroll events return
                // here and at most one request runs at a time.
                if (loadingPanel.getVisibility() == View.VISIBLE) {

                    return;
                }

                // Only an exact zero triggers a load. Example: 20 rows shown and a stored total of
                // 45 lead to a load, while 45 rows shown stop at the count check.
                if (diff == 0  ) {
                    Log.d(TAG, "item count: " + mRecyclerView.getAdapter().getItemCount());

                    // all transactions already loaded
                    if (mRecyclerView.getAdapter().getItemCount() >= DataStore.getInstance().getTotalTransactionCount()) {
                        return;
                    }

                    // The panel is shown before the delayed runnable is posted, so the busy check
                    // above already blocks further loads during the 1500 ms wait.
                    loadingPanel.setVisibility(View.VISIBLE);
                    // here load more item and then call adapter.notifyDataSetChanged()
                    final Handler handler = new Handler();

                    // new Handler() binds to the looper of the thread running the scroll callback,
                    // which is the UI thread, so the runnable starts there after the delay.
                    final Runnable r = new Runnable() {
                        public void run() {
                            // The current item count is used as the offset. Example: 20 rows shown
                            // with a page size of 20 ask for rows starting at 20.
                            int offset = mRecyclerView.getAdapter().getItemCount();

                            Observable<? extends ApiResponse> observable = DeodApiClient.getClient().getTransactions(
                                    DisplayMgr.getInstance().getGridPageSize(), offset);

                            observable.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError(new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable e) {
                                            String logMsg = "doOnError: " + e.getMessage();
                                            Log.d(TAG, logMsg);
                                        }
                                    })
                                    .subscribe(new Observer<ApiResponse>() {
                                        @Override
                                        public void onCompleted() {
                                            Log.d(TAG, "onCompleted");

                                            Log.d(TAG, "adapter item count: " + mRecyclerView.getAdapter().getItemCount());

                                            // The panel is hidden here and in onError, so the
                                            // guard above allows the next load after either
                                            // outcome.
                                            loadingPanel.setVisibility(View.GONE);
                                            // The adapter is refreshed after all rows from onNext
                                            // have been added, and only on normal completion.
                                            mRecyclerView.getAdapter().notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onNext(ApiResponse apiResult) {
                                            Log.d(TAG, "onNext");

                                            // Each transaction of the new page is appended through
                                            // the adapter, in the order the server sent them.
                                            for (Transaction transaction : (ArrayList<Transaction>) apiResult.result) {
                                                adapter.addItem(transaction);
                                            }


                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            String logMsg = "getTransactions:onError: " + e.getMessage();
                                            Log.d(TAG, logMsg);
                                            loadingPanel.setVisibility(View.GONE);
                                        }
                                    });


                        }
                    };


                    // add the callback to the handler
                    handler.postDelayed(r, 1500);

                }
            }
        });

        return mRecyclerView;
    }



    /**
     * Same layout and scroll loading as placeTransactionRV, but for operator data rows. The rows
     * are loaded again from getOperatorData, which is not paged.
     */
    public RecyclerView placeOperatorDataRV(Activity act, LinearLayout recylerViewLinearLayout, final OperatorDataAdapter adapter){
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.tmpl_rv_common, null);
        recylerViewLinearLayout.addView(v); //recylerViewLinearLayout is the linear layout from xml that will hold recyclerview
        recylerViewLinearLayout.addView(inflater.inflate(R.layout.tmpl_loading_more, null)); //loading icon

        final RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.rvCommon);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL,false));

        Helper.setDividerDecoration(act, mRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setMotionEventSplittingEnabled(false);
        mRecyclerView.setFocusable(false);

        mRecyclerView.setAdapter(adapter);

        // Loading

        loadingPanel = (RelativeLayout) recylerViewLinearLayout.findViewById(R.id.loadingPanel);
        ProgressBar pbProgress =  (ProgressBar)loadingPanel.findViewById(R.id.pbLoadingMore);
        pbProgress.getIndeterminateDrawable().setColorFilter( UIConfigMgr.getInstance().getColors().accent,
                PorterDuff.Mode.MULTIPLY);



        ((CustomNestedScrollView) recylerViewLinearLayout.getParent()).setScrollViewListener(new CustomNestedScrollView.EndlessScrollListener(){

            @Override
            public void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Same bottom test as placeTransactionRV: diff is 0 when the last child's bottom
                // lines up with the bottom of the visible area.
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                if (loadingPanel.getVisibility() == View.VISIBLE) {

                    return;
                }

                // There is no total-count check here. Every time the bottom is reached with the
                // panel hidden, another getOperatorData request is made and its new rows are appended.
                if (diff == 0  ) {
                    Log.d(TAG, "item count: " + mRecyclerView.getAdapter().getItemCount());

                    loadingPanel.setVisibility(View.VISIBLE);
                    // here load more item and then call adapter.notifyDataSetChanged()
                    final Handler handler = new Handler();

                    final Runnable r = new Runnable() {
                        public void run() {
                            // Not sent to the server; it only marks how many rows to skip in the
                            // full response.
                            int offset = mRecyclerView.getAdapter().getItemCount();

                            Observable<? extends ApiResponse> observable =
                                    DeodApiClient.getClient().getOperatorData()
                                    ;

                            observable.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError(new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable e) {
                                            String logMsg = "doOnError: " + e.getMessage();
                                            Log.d(TAG, logMsg);
                                        }
                                    })
                                    .subscribe(new Observer<ApiResponse>() {
                                        @Override
                                        public void onCompleted() {
                                            Log.d(TAG, "onCompleted");

                                            Log.d(TAG, "adapter item count: " + mRecyclerView.getAdapter().getItemCount());

                                            // Hiding the panel lets the next scroll to the bottom
                                            // start another request.
                                            loadingPanel.setVisibility(View.GONE);
                                            mRecyclerView.getAdapter().notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onNext(ApiResponse apiResult) {
                                            Log.d(TAG, "onNext");

                                            // The same endpoint's OperatorResult, as getOperatorData above reads it. It
                                            // is not paged, so only the rows past those already shown are added.
                                            ArrayList<OperatorData> rows = ((OperatorResult) apiResult.result).userOperators;
                                            // Example: 10 rows shown and 25 returned add rows 10
                                            // to 24. With 30 shown and 25 returned, min gives 25,
                                            // the sublist is empty and nothing is added.
                                            for (OperatorData data : rows.subList(Math.min(offset, rows.size()), rows.size())) {
                                                adapter.addItem(data);
                                            }



                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            String logMsg = "getOperatorData:onError: " + e.getMessage();
                                            Log.d(TAG, logMsg);
                                        }
                                    });


                        }
                    };


                    // add the callback to the handler
                    handler.postDelayed(r, 1500);

                }
            }
        });

        return mRecyclerView;
    }


}
