/*
 * Hosts the whole app in one activity, builds the shared managers, and either starts and binds the
 * background service or shows why the HSS library failed to initialize. Once the service connects,
 * the back stack is cleared and the splash screen is shown. Screen navigation goes through
 * ScreenMgr, and Back behaves differently on pre-login screens, inner screens and Home. Lifecycle
 * callbacks pair registrations: on resume it registers the reminder receiver, HSS alert listener,
 * roaming listener and cast callback, and on pause it removes them. Several flags in ScreenMgr and
 * UserDataMgr carry state across pause/resume.
 */
package tv.galderel.vod;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.FacebookSdk;
import com.mikepenz.iconics.context.IconicsContextWrapper;

import net.hockeyapp.android.UpdateManager;

import tv.galderel.vod.auth.SecurityMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.DialogDownloadWatchOptions;
import tv.galderel.vod.components.customViews.DialogTVDropDownOptions;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.ErrorWarningDialogMgr;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.DeodApplication;
import tv.galderel.vod.hssPlayer.SampleHSSSecurityHandler;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;
import tv.galderel.vod.utilities.LocaleHelper;

public class MainActivity extends AppCompatActivity implements SampleHSSSecurityHandler.SecurityHandlerListener {

    /**
     * Simple class name, used as the tag for every Log call here and returned by getLogTag.
     */
    private static final String logTag = MainActivity.class.getSimpleName();
    /**
     * Local-broadcast receiver for "reminder" intents. It is registered only between onResume and
     * onPause, so reminders appear only while this activity is in the foreground.
     */
    private BroadcastReceiver reminderReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The text comes from the intent's "message" extra and is shown as the alert body
            // under the app name.
            String message = intent.getStringExtra("message");

            DataStore dataStore = DataStore.getInstance();
            CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(MainActivity.this);
            mCustomAlertDialog.setTitle(getString(R.string.app_name));
            mCustomAlertDialog.setMessage(message);
            mCustomAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));
            final Dialog alertDialog = mCustomAlertDialog.getDialog();
            // Only Back is consumed and dismisses the alert; other keys reach the alert's
            // button.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Clearing click-in-progress on both dismiss paths lets the screen
                        // underneath accept taps again.
                        ScreenMgr.getInstance().resetClickInProgress();
                        alertDialog.dismiss();
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            mCustomAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenMgr.getInstance().resetClickInProgress();
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    };
    /**
     * Set once a resume finds a content refresh due on a content screen; after that, later resumes
     * skip the check.
     */
    private Boolean contentRefreshPending = false;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Stays null when HSS initialization failed, since the client is only created in the other
     * branch of onCreate; onDestroy checks it before unbinding.
     */
    private DeodServiceClient serviceClient;



    /**
     * Called from onCreate; the matching unregister runs in onPause and onDestroy.
     */
    private void registerUpdateManager() {
        UpdateManager.register(this);
    }

    /**
     * Two-button confirm built from DataStore resource strings. "No" only cancels the dialog,
     * while "Yes" finishes the activity and sends the user to the launcher.
     */
    private void showExitDialog() throws Resources.NotFoundException {
        DataStore dataStore = DataStore.getInstance();
        CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(this);
        mCustomAlertDialog.setTitle(dataStore.findResourceString("_msg_title_Exit_"));
        mCustomAlertDialog.setMessage(dataStore.findResourceString("_msg_Application_Exit_"));
        mCustomAlertDialog.setNegativeButtonTxt(dataStore.findResourceString("_No_"));
        mCustomAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Yes_"));
        final Dialog alertDialog = mCustomAlertDialog.getDialog();
        mCustomAlertDialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });


        mCustomAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

                MainActivity.this.finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK is required to start the launcher from here, and CLEAR_TASK makes it a
                // fresh task rather than returning into this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

    private void unregisterUpdateManager() {
        UpdateManager.unregister();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped first for the chosen locale and then by the icon library's
        // wrapper, so both apply to everything this activity inflates.
        super.attachBaseContext(IconicsContextWrapper.wrap(LocaleHelper.onAttach(newBase)));
    }

    @Override
    public void onBackPressed() {
        try {

            ScreenMgr mScreenMgr = ScreenMgr.getInstance();

            // With no current back-stack entry, Back does nothing.
            ScreenMgr.BackStackItem mBackStackItem = ScreenMgr.getCurrentBackStackItem();
            if (mBackStackItem != null) {
                // Screens before the user reaches the app (splash, welcome, start, countries) have
                // nothing to return to, so Back leaves the app the same way "Yes" in the exit
                // dialog does.
                if (mBackStackItem.screenType == ScreenMgr.Type.SPLASH || mBackStackItem.screenType == ScreenMgr.Type.WELCOME || mBackStackItem.screenType == ScreenMgr.Type.START || mBackStackItem.screenType == ScreenMgr.Type.COUNTRIES) {
                    finish();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (mBackStackItem.screenType != ScreenMgr.Type.HOME) {
                    // On inner screens, an in-progress login or payment rebuilds the back stack
                    // instead of popping one entry, so Back does not return to the login or
                    // payment steps. Login is checked first when both flags are set.
                    if (mScreenMgr.getLoginProcessFlag() == true) {
                        mScreenMgr.refreshBackStackAfterSuccessLogin();
                    } else if (mScreenMgr.getPaymentActionFlag() == true) {
                        mScreenMgr.refreshBackStackAfterPaymentAction();

                    } else {
                        mScreenMgr.popBackStack();
                    }
                } else {
                    // On Home, Back clears the login-process flag and asks for confirmation before
                    // exiting.
                    mScreenMgr.resetLoginProcessFlag();
                    showExitDialog();

                }
            }
        } catch (NullPointerException nullExc) {
            // A null anywhere in ScreenMgr state is logged and swallowed, leaving the press with
            // no effect.
            nullExc.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration mConfiguration) {
        super.onConfigurationChanged(mConfiguration);
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }
        // After a rotation or other configuration change, it closes any open download/watch
        // options dialog, marks the current screen for redraw, notifies it and clears
        // click-in-progress.
        DialogDownloadWatchOptions.getInstance().dismiss();
        ScreenMgr.getInstance().setRedrawRequiredFlag();
        ScreenMgr.getInstance().notifyCurrentScreen();
        ScreenMgr.getInstance().resetClickInProgress();
        System.gc();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep the default orientation handling.
        if (Helper.isTablet(this) == true) {
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Register Update Manager
        registerUpdateManager();
        // The listener is created here but only starts listening in onResume, with
        // LISTEN_SERVICE_STATE, and is stopped in onPause and onDestroy.
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                SecurityMgr securityMgr = SecurityMgr.getInstance();
                // Roaming counts as true if either the telephony manager or the new service state
                // reports it.
                securityMgr.setRoamingFlag(telephonyManager.isNetworkRoaming() || serviceState.getRoaming());

            }
        };

        final View decorView = getWindow().getDecorView();
        // Hides the navigation bar; the system shows it again on user interaction.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After each fragment back-stack change, the login/signup reminder bar is shown or
                // hidden according to the new top entry's loginSignupBottomBarFlag.
                ScreenMgr.BackStackItem item = ScreenMgr.getCurrentBackStackItem();
                if (item != null) {
                    Helper.toggleLoginSignupReminder(MainActivity.this, item.loginSignupBottomBarFlag);
                }
            }
        });

        // These managers are created with this activity before anything else uses them; the
        // results are not kept in fields, and later code here reaches them through their
        // getInstance methods.
        SecurityMgr mSecurityMgr = new SecurityMgr(this);
        UIConfigMgr mUIConfigMgr = new UIConfigMgr(this);
        DisplayMgr mDisplayMgr = new DisplayMgr(this);
        ProgressDialogMgr mProgressDialogMgr = new ProgressDialogMgr(this);
        ErrorWarningDialogMgr mErrorWarningDialogMgr = new ErrorWarningDialogMgr(this);
        DialogDownloadWatchOptions mDialogDownloadWatchOptions = new DialogDownloadWatchOptions();
        DialogTVDropDownOptions mDialogTVDropDownOptions = new DialogTVDropDownOptions();

        ScreenMgr mScreenMgr = new ScreenMgr(this);
        TenantMgr mTenantMgr = new TenantMgr(this);
        ComponentFactory mComponentFactory = new ComponentFactory(this);
        ImageLoader mImageLoader = new ImageLoader(this);

        DeodApplication application = (DeodApplication) getApplication();

        // Reason codes map to messages: 1 and 2 share the license message, 3 means the evaluation
        // ended, and 5 means corrupted data. Any other value, for example 4, falls to the generic
        // message. In this branch no service is started and no client is created.
        if (application.HSSInitializationFailed){
            int reason = application.HSSInitializationFailedReason;

            String errorMessage = "";
            switch (reason){
                case 1:
                case 2:
                    errorMessage = "No valid license was found. You won't be able to use HSS features";
                    break;
                case 3:
                    errorMessage = "The evaluation period is over. Request a new license to your Cytavex representative";
                    break;
                case 5:
                    errorMessage = "HSS data is corrupted. Please reinstall";
                    break;
                default:
                    errorMessage = "HSS could not initialize. You won't be able to use its features";
                    break;
            }

            Log.e(logTag, errorMessage);
            if (!Helper.isNullOrEmpty(errorMessage)){
                Log.e(logTag, "error: " + errorMessage);
                DataStore dataStore = DataStore.getInstance();
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
                customAlertDialog.setTitle(dataStore.findResourceString("_Error_"));
                customAlertDialog.setMessage(errorMessage);
                customAlertDialog.setPositiveBtnTxt("Ok");
                final Dialog alertDialog = customAlertDialog.getDialog();
                customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
                alertDialog.show();

            }
        }
        else {
            // startService keeps the service running independently of the binding made below.
            Intent deodServiceIntent = new Intent(MainActivity.this, DeodService.class);
            this.startService(deodServiceIntent);
            // Saved download settings are loaded into DataStore before the service client is
            // created.
            DownloadSettings mDownloadSettings = UserDataMgr.getInstance().getDownloadSettings(this);
            DataStore.getInstance().setCurrentDownloadSettings(mDownloadSettings);



            // The completion callback ignores isConnected. When casting is available it adds the
            // media-router callback, then clears the back stack and opens SPLASH without adding it
            // to history.
            serviceClient = new DeodServiceClient(this,new DeodServiceClient.OnConnectionListener() {
                @Override
                public void complete(boolean isConnected) {
                    if(DeodServiceClient.getInstance().getClient().isCastingAvailable().result){
                        DeodServiceClient.getInstance().getClient().addMediaRouterCallback();
                    }
                    ScreenMgr.getInstance().clearBackStack();
                    ScreenMgr.getInstance().change(ScreenMgr.Type.SPLASH, null, false);
                }
            });



        }

        // The layout is set after the managers are built and the service has been started or the
        // HSS error shown.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops roaming updates in case the activity is destroyed without passing through onPause.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Unregister Update Manager
        unregisterUpdateManager();
        if (serviceClient != null) {
            serviceClient.unbind();
        }
    }

    @Override
    public void onDisplayAlert(final String message) {
        Log.e(logTag, "onDisplayAlert: " + message);
        CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(this);
        mCustomAlertDialog.setTitle("HSS");
        mCustomAlertDialog.setMessage(message);
        mCustomAlertDialog.setPositiveBtnTxt("Ok");
        final Dialog alertDialog = mCustomAlertDialog.getDialog();
        mCustomAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister Broadcast Listeners
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reminderReceiver);

        // Tells UserDataMgr the activity is no longer in the foreground; onResume sets it back to
        // true.
        UserDataMgr.getInstance().setActivityRunningFlag(false);
        // Unregister Update Manager
        unregisterUpdateManager();
        SampleHSSSecurityHandler.getInstance().unregisterListener(this);

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Marks content for refresh; the next onResume checks this flag to decide whether a
        // refresh is pending.
        ScreenMgr.getInstance().setContentRefreshFlag();

        // There may be no client (HSS failed) or it may not be connected yet, so both are null-checked
        // before the casting check.
        if (DeodServiceClient.getInstance() != null && DeodServiceClient.getInstance().getClient() != null && DeodServiceClient.getInstance().getClient().isCastingAvailable().result){
            DeodServiceClient.getInstance().getClient().removeMediaRouterCallBack();
        }


    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(reminderReceiver,new IntentFilter("reminder"));

        UserDataMgr.getInstance().setActivityRunningFlag(true);
        SampleHSSSecurityHandler.getInstance().registerListener(this);
        ScreenMgr.BackStackItem mBackStackItem = ScreenMgr.getCurrentBackStackItem();
        if (mBackStackItem != null){
            // Back on Home after the app has initialized, the login/signup reminder bar is shown
            // again.
            if (DataStore.getInstance().isApplicationInitialized() && mBackStackItem.screenType == ScreenMgr.Type.HOME){
                Helper.toggleLoginSignupReminder(MainActivity.this, true);
            }
            // A player entry on top of the back stack is removed when the activity resumes.
            if(mBackStackItem.screenType == ScreenMgr.Type.PLAYER){
                ScreenMgr.removeLastFromBackStack();
            }

        }
        // The roaming warning is shown at most once per flag set. The flag is reset first, and any
        // progress dialog is dismissed so it does not sit over the alert.
        if (ScreenMgr.getInstance().getShowRomaingWarningFlag() == true) {
            ScreenMgr.getInstance().resetShowRomaingWarningFlag();
            ProgressDialogMgr.getInstance().dismiss();
            DataStore dataStore = DataStore.getInstance();
            CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(this);
            mCustomAlertDialog.setTitle(dataStore.findResourceString("_Error_"));
            mCustomAlertDialog.setMessage(dataStore.findResourceString("_msg_service_not_available_in_roaming_"));
            mCustomAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));
            final Dialog alertDialog = mCustomAlertDialog.getDialog();
            mCustomAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            alertDialog.show();
        }

        // Roaming listening restarts here and stops again in onPause.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        // Example: online, with the refresh flag set by onPause and HOME on top,
        // contentRefreshPending becomes true. With LOGIN on top, or in offline mode, it stays
        // false.
        if ((!ScreenMgr.getInstance().isOfflineMode()) && ScreenMgr.getInstance().getContentRefreshFlag() == true) {
            if ((contentRefreshPending == false) && mBackStackItem != null) {
                ScreenMgr.Type screenType = mBackStackItem.screenType;
                if (!(screenType == ScreenMgr.Type.SPLASH || screenType == ScreenMgr.Type.WELCOME || screenType == ScreenMgr.Type.COUNTRIES || screenType == ScreenMgr.Type.PARTNERS || screenType == ScreenMgr.Type.LOGIN)) {
                    contentRefreshPending = true;
                }
            }
        }
        // Mirrors onPause: both the service client and its inner client are null-checked before
        // asking about casting, because the service may never have been created or connected.
        if (DeodServiceClient.getInstance() != null && DeodServiceClient.getInstance().getClient() != null && DeodServiceClient.getInstance().getClient().isCastingAvailable().result){
            DeodServiceClient.getInstance().getClient().addMediaRouterCallback();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything saved, including what super wrote, so the
        // Bundle passed to a recreated activity holds nothing to restore.
        outState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * @return the logTag
     */
    static String getLogTag() {
        // Package-private, so classes in the same package can log under this activity's tag.
        return logTag;
    }
}
