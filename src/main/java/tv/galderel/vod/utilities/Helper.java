/*
 * Static helpers shared by the app's screens: the startup sequence after tenant selection,
 * title-bar, button and form-field styling from the configured palette, video playback dispatch,
 * list filtering, dialogs, and a few device and analytics utilities. carryOnInitialization is the
 * startup path. It writes the stored tenant into the API clients and constructs the data managers.
 * It then either opens Home from cached data or loads application data, the root collection and
 * the version check, in that order, before calling initiateMainContainer. The styling methods read
 * colors from the UIConfigMgr singleton, and several find views by joining a fixed prefix to a
 * caller-supplied id string. playVideo either reuses a matching cast session or requests session
 * info and hands it to the cast service or a player activity.
 */
package tv.galderel.vod.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaMetadata;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kyleduo.switchbutton.SwitchButton;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.auth.SecurityMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.CustomTextView;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.components.customViews.TextViewMenu;
import tv.galderel.vod.components.customViews.TextViewNoDecoButton;
import tv.galderel.vod.components.customViews.TextViewSecondary;
import tv.galderel.vod.data.ApplicationMgr;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.ContentRefreshApiClient;
import tv.galderel.vod.data.ContentRefreshMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.DownloadRulesMgr;
import tv.galderel.vod.data.EPGEventMgr;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.NavCollectionMgr;
import tv.galderel.vod.data.OfflineModeMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.ApiApplication;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Customer;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.data.models.api.User;
import tv.galderel.vod.data.models.api.Video;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.exoplayer.ExoPlayerAudioActivity;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.DeodApplication;
import tv.galderel.vod.hssPlayer.HSSPlayerActivity;
import tv.galderel.vod.hssPlayer.cast.ExpandedControlsActivity;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * Every member is static and the only field is the log tag, so nothing carries over between calls
 * here. Most methods do need a live Activity and rely on the singleton managers (TenantMgr,
 * UIConfigMgr, DataStore, ScreenMgr and others) already being usable.
 */
public class Helper {
    /**
     * Simple class name used as the tag for all log output in this class. The anonymous listeners
     * below reach it through getLogTag().
     */
    private final static String logTag = Helper.class.getSimpleName();

    /**
     * Package-private, so other classes in this package can log under the same tag.
     */
    static final String getLogTag() {
        return logTag;
    }

    /**
     * Scales only the alpha channel and leaves red, green and blue untouched. For example, opaque
     * color 0xFF336699 with factor 0.5f gives alpha Math.round(255 × 0.5) = 128, so the result is
     * 0x80336699. Keep factor between 0 and 1 so the alpha stays within 0..255.
     * stylizeActivationCodeEditText uses this to draw the hint at half the strength of the
     * form-field text.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Startup continuation. It applies the stored tenant, points both API clients at the partner
     * URL and constructs the data managers. It then branches on connectivity. Offline with cached
     * data, it goes straight to the main container and Home. Otherwise it chains three
     * asynchronous steps: application data, root collection, then the app-version check. The
     * activity is captured by the callbacks and must still be alive when they fire.
     */
    public static void carryOnInitialization(FragmentActivity activity) {
        TenantMgr tenantMgr = TenantMgr.getInstance();

        // Update the country and partner (active country/partner).
        UserTenantConfig userTenantConfig = tenantMgr.readTenantPreferences();
        // The selected and the active country and partner both get the stored values, so the two
        // pairs agree at startup. The stored config must carry a non-null partner, because its url
        // is read just below.
        tenantMgr.setSelectedCountry(userTenantConfig.country);
        tenantMgr.setActiveCountry(userTenantConfig.country);
        tenantMgr.setSelectedPartner(userTenantConfig.partner);
        tenantMgr.setActivePartner(userTenantConfig.partner);

        // Set the default tenant URL to deodApiClient and contentRefreshApiClient
        DeodApiClient.setTenantUri(userTenantConfig.partner.url);
        // Both clients receive the same partner URL, so content-refresh calls address the same
        // tenant as the main API.
        ContentRefreshApiClient.setTenantUri(userTenantConfig.partner.url);

        // All ten managers are constructed here, each given the activity, before any of the
        // getInstance() calls further down in this method read them.
        new ApplicationMgr(activity);
        new ContentRefreshMgr(activity);
        new CollectionMgr(activity);
        new NavCollectionMgr(activity);
        new NavAssetMgr(activity);
        new AuthMgr(activity);
        new AccountMgr(activity);
        new OfflineModeMgr(activity);
        new EPGEventMgr(activity);
        new DownloadRulesMgr((activity));

        // Fetched once up front so the update-dialog callbacks below can look up their localized
        // strings through it.
        DataStore dataStore = DataStore.getInstance();

        /*
         * Determine where we should be heading to, on the basis of network connectivity and cached data
         * 1) No internet and cached data available: Go to Main Container
         * 2) Otherwise: load the application data from the API
         */
        if (!Connectivity.isConnected(activity) && OfflineModeMgr.getInstance().isOfflineDataAvailable()) {
            // Has no internet, but has cached data
            AuthMgr.setCurrentUser(UserDataMgr.getInstance().getLastLogin(activity));
            // Offline branch: the last stored login becomes the current user first.
            // initiateMainContainer then fills the live-stream entries from the cached footer
            // collection before Home is requested.
            initiateMainContainer(activity);

            // Go directly to Home
            new Handler().postDelayed(new Runnable() {
                // The Home change is posted 500 ms later on the looper of the thread that built
                // the Handler. The delay is a fixed time and is not tied to any completion signal
                // from the container setup.
                @Override
                public void run() {
                    // launch the Home fragment
                    ScreenMgr.getInstance().change(ScreenMgr.Type.HOME, null, false);
                }
            }, 500);
        } else {
            // Online branch, also taken when the device is offline but no cached data exists. If
            // application data or the root collection fails to load, the method only logs, and no
            // screen change is requested.
            ApplicationMgr.getInstance().initiateAPI(new ApplicationMgr.OnGetApplication() {
                @Override
                public void complete(boolean success) {
                    if (success) {
                        // The root collection is requested only after application data succeeded.
                        // Because this call returns at once, the "Application data retrieved!" log
                        // below is written before onComplete runs.
                        CollectionMgr.getInstance().loadRootCollection(new CollectionMgr.OnCompleteListener() {

                            @Override
                            public void onComplete(Collection rootCollection) {

                                // A null root collection ends the startup path with an error log.
                                // No screen change and no dialog follow.
                                if (rootCollection != null) {
                                    Log.d(Helper.getLogTag(), "Root Collection retrieved");

                                    // Show new version available dialog if a different version is published
                                    ApiApplication apiApp = ApplicationMgr.getInstance().getApiApp();
                                    // Normal startup unless all three version fields are present
                                    // and the two version strings differ. isNullOrEmpty on the
                                    // forceUpdate flag is true only when it is null. Example:
                                    // version "1.2" and newVersion "1.2" take this path.
                                    // newVersion "1.3" falls through to one of the dialogs, chosen
                                    // by forceUpdate.
                                    if (isNullOrEmpty(apiApp.newVersion) || isNullOrEmpty(apiApp.version) || isNullOrEmpty(apiApp.forceUpdate) || apiApp.version.contentEquals(apiApp.newVersion)) {
                                        initiateMainContainer(activity);
                                        ScreenMgr.getInstance().change(ScreenMgr.Type.HOME, null, false);
                                        // START is requested after HOME, and only when no user is
                                        // logged in.
                                        if (!AuthMgr.isLoggedIn())
                                            ScreenMgr.getInstance().change(ScreenMgr.Type.START, null, false);
                                        // Returning here keeps both update dialogs below from
                                        // being built on the normal path.
                                        return;
                                    }

                                    // Forced update. Exit, the back key and Update Now all leave
                                    // or finish the activity, so this branch never reaches
                                    // initiateMainContainer.
                                    if (apiApp.forceUpdate) {
                                        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
                                        dialog.setTitle(dataStore.findResourceString("_msg_title_new_version_available_"));
                                        dialog.setMessage(dataStore.findResourceString("_msg_new_version_available_"));
                                        dialog.setNegativeButtonTxt(dataStore.findResourceString("_Exit_"));
                                        dialog.setPositiveBtnTxt(dataStore.findResourceString("_Update_Now_"));
                                        final Dialog alertDialog = dialog.getDialog();
                                        // Touches outside the dialog do not dismiss it. A button
                                        // or the back key is the only way out.
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        dialog.setNegativeOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                activity.finish();
                                                // The launcher home intent with NEW_TASK |
                                                // CLEAR_TASK, started after finish(), brings the
                                                // device home screen forward.
                                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                startMain.addCategory(Intent.CATEGORY_HOME);
                                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                activity.startActivity(startMain);
                                            }
                                        });

                                        // Only the back key is consumed, and it does the same as
                                        // Exit. Other keys reach the dialog's buttons.
                                        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    alertDialog.dismiss();
                                                    activity.finish();
                                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    activity.startActivity(startMain);
                                                }
                                                return keyCode == KeyEvent.KEYCODE_BACK;
                                            }
                                        });

                                        dialog.setPositiveBtnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                // The market: URI opens the store listing for this
                                                // app's package name. If no activity can handle it,
                                                // the ActivityNotFoundException branch opens the web
                                                // page of the same listing instead.
                                                try {
                                                    activity.finish();
                                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                                                } catch (ActivityNotFoundException anfe) {
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                                }
                                            }
                                        });
                                        alertDialog.show();
                                    } else {
                                        // Optional update. Update Later and the back key both
                                        // dismiss the dialog and continue into the main container
                                        // and Home. Update Now behaves exactly as in the forced
                                        // branch.
                                        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
                                        dialog.setTitle(dataStore.findResourceString("_msg_title_new_version_available_"));
                                        dialog.setMessage(dataStore.findResourceString("_msg_new_version_available_"));
                                        dialog.setNegativeButtonTxt(dataStore.findResourceString("_Update_Later_"));
                                        dialog.setPositiveBtnTxt(dataStore.findResourceString("_Update_Now_"));
                                        final Dialog alertDialog = dialog.getDialog();
                                        // As in the forced dialog, outside touches are ignored, so
                                        // only a button or the back key closes it.
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        dialog.setNegativeOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                // Only HOME is requested here. START is not
                                                // requested on this path for a logged-out user.
                                                initiateMainContainer(activity);
                                                ScreenMgr.getInstance().change(ScreenMgr.Type.HOME, null, false);
                                            }
                                        });

                                        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    alertDialog.dismiss();
                                                    initiateMainContainer(activity);
                                                    ScreenMgr.getInstance().change(ScreenMgr.Type.HOME, null, false);
                                                }
                                                // Only the back key is consumed here too.
                                                return keyCode == KeyEvent.KEYCODE_BACK;
                                            }
                                        });

                                        dialog.setPositiveBtnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                try {
                                                    activity.finish();
                                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                                                } catch (ActivityNotFoundException anfe) {
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                                }
                                            }
                                        });
                                        alertDialog.show();
                                    }

                                } else {
                                    // Reached when onComplete delivers null. Nothing else happens,
                                    // so the caller's current screen stays as it is.
                                    Log.d(Helper.getLogTag(), "ERROR: Loading Root Collection");
                                }
                            }
                        });

                        Log.d(Helper.getLogTag(), "Application data retrieved!");
                    } else {
                        Log.d(Helper.getLogTag(), "ERROR: Application data could not be loaded");
                    }

                }
            });
        }
    }

    /**
     * Styles the title bar contained in view and wires the icons passed in. Title and logo are
     * mutually exclusive: a non-null title shows text and hides the logo, and null shows the logo.
     * Icons not passed keep the visibility the layout gives them. The varargs array is empty, not
     * null, when no icons are given.
     */
    public static void configureTitleBar(final Activity context, View view, final String title, Menu.Icon... icons) {
        TenantMgr tenantMgr = TenantMgr.getInstance();


        /*
         * First title label
         */
        RelativeLayout rlTitle = view.findViewById(R.id.rlTitle);
        // rlTitle and txtTitle must exist in view. A layout without them fails on the next lines
        // with a null view.
        TextViewMenu txtTitle = rlTitle.findViewById(R.id.txtTitle);
        Log.d(Helper.getLogTag(), "Fragment title: " + title);
        txtTitle.setSelected(true);  // set focus to textView. Used while title is marquee

        /*
         * Style Title bar and title label
         */
        rlTitle.setBackgroundColor(UIConfigMgr.getInstance().getColors().primary);
        // The bar's colors come from the live palette on each call, so re-running this after a
        // palette change restyles the bar.
        txtTitle.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);


        /*
         * Logo
         */
        ImageView imgLogo = view.findViewById(R.id.imgLogo);

        // The logo is set only when an active partner exists. A URI string cached under
        // "title_logo" in the "DEOD" preferences is used first; only without it is the partner's
        // appLogo fetched.
        if (tenantMgr.getActivePartner() != null) {
            // Reload the logo image from the uri saved in shared prefs to avoid downloading it again
            SharedPreferences pref = context.getSharedPreferences("DEOD", 0);
            SharedPreferences.Editor editor = pref.edit();

            String title_logo = pref.getString("title_logo", null);
            if (title_logo != null) {

                Uri uri = Uri.parse(title_logo);
                imgLogo.setImageURI(uri); //sets imageview to the temp local uri

                String imageUrl = uri.toString();
            } else {
                // Without a cached URI, ImageLoader fetches the partner's appLogo into the view,
                // with transparent as the placeholder color.
                ImageLoader.placeImgFromUrl(imgLogo, tenantMgr.getActivePartner().appLogo, context.getResources().getColor(R.color.transparent));
            }
        }



        /*
         * Set title and logo text/image visibility
         */
        if (title != null) {
            // The title text is shown and the logo hidden together, so at most one of the two is
            // visible after this block.
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
            imgLogo.setVisibility(View.GONE);
        } else {
            txtTitle.setVisibility(View.GONE);
            imgLogo.setVisibility(View.VISIBLE);
        }


        /*
         * Menu Title bar icons
         */
        if (icons != null) {
            // Icons are handled in the order given. A duplicate icon only repeats the same setup
            // on the same views.
            for (Menu.Icon icon : icons) {
                switch (icon) {
                    case IC_BACK:
                        /*
                         * Back button
                         */
                        RelativeLayout rlImgBack = view.findViewById(R.id.rlImgBack);
                        ImageView imgBack = rlImgBack.findViewById(R.id.imgBack);
                        // StateListDrawable uses the first state set that matches. The pressed
                        // entry must therefore come before the empty set, which matches every
                        // state; reversed, the accent color would never appear. The same order is
                        // kept for every icon below.
                        StateListDrawable backDrawable = new StateListDrawable();
                        backDrawable.addState(new int[]{android.R.attr.state_pressed},
                                new IconicsDrawable(context)
                                        .icon(DeodIcon.Icon.gmd_left_arrow)
                                        .color(UIConfigMgr.getInstance().getColors().primaryAccent)
                                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                        backDrawable.addState(new int[]{},
                                new IconicsDrawable(context)
                                        .icon(DeodIcon.Icon.gmd_left_arrow)
                                        .color(UIConfigMgr.getInstance().getColors().primaryText)
                                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                        imgBack.setImageDrawable(backDrawable);

                        rlImgBack.setVisibility(View.VISIBLE);
                        rlImgBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.d(Helper.getLogTag(), "Back...");

                                // Hide soft keyboard if currenlty shown on the screen
                                InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(context.findViewById(android.R.id.content).getWindowToken(), 0);

                                // Back checks ScreenMgr's login-restart flag first, then the
                                // payment flag, and only when neither is set does it pop one
                                // screen. If both flags are set, the login refresh wins.
                                if (ScreenMgr.getInstance().getLoginProcessFlag())  // Support restart Login process...
                                    ScreenMgr.getInstance().refreshBackStackAfterSuccessLogin();
                                else if (ScreenMgr.getInstance().getPaymentActionFlag()) // support restart Payment process...
                                    ScreenMgr.getInstance().refreshBackStackAfterPaymentAction();
                                else
                                    ScreenMgr.getInstance().popBackStack();
                            }
                        });
                        break;

                    case IC_MENU:
                        /*
                         * Menu icon
                         */
                        RelativeLayout rlImgMenu = view.findViewById(R.id.rlImgMenu);
                        ImageView imgMenu = rlImgMenu.findViewById(R.id.imgMenu);

                        StateListDrawable menuDrawable = new StateListDrawable();
                        menuDrawable.addState(new int[]{android.R.attr.state_pressed},
                                new IconicsDrawable(context)
                                        .icon(DeodIcon.Icon.gmd_menu)
                                        .color(UIConfigMgr.getInstance().getColors().primaryAccent)
                                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                        menuDrawable.addState(new int[]{},
                                new IconicsDrawable(context)
                                        .icon(DeodIcon.Icon.gmd_menu)
                                        .color(UIConfigMgr.getInstance().getColors().primaryText)
                                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                        imgMenu.setImageDrawable(menuDrawable);

                        rlImgMenu.setVisibility(View.VISIBLE);
                        rlImgMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.d(Helper.getLogTag(), "Menu...");
                                // The menu icon opens the MENU screen through ScreenMgr, with the
                                // same null argument and false flag as the other navigation calls
                                // here.
                                ScreenMgr.getInstance().change(ScreenMgr.Type.MENU, null, false);
                            }
                        });
                        break;


                    case IC_CLOSE:
                        /*
                         * Close icon
                         */
                        RelativeLayout rlImgClose = view.findViewById(R.id.rlImgClose);
                        ImageView imgClose = rlImgClose.findViewById(R.id.imgClose);

                        StateListDrawable closeDrawable = new StateListDrawable();
                        closeDrawable.addState(new int[]{android.R.attr.state_pressed},
                                new IconicsDrawable(context)
                                        .icon(DeodIcon.Icon.gmd_exit)
                                        .color(UIConfigMgr.getInstance().getColors().primaryAccent)
                                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                        closeDrawable.addState(new int[]{},
                                new IconicsDrawable(context)
                                        .icon(DeodIcon.Icon.gmd_exit)
                                        .color(UIConfigMgr.getInstance().getColors().primaryText)
                                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                        imgClose.setImageDrawable(closeDrawable);

                        rlImgClose.setVisibility(View.VISIBLE);
                        rlImgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.d(Helper.getLogTag(), "Close...");
                                // Close hides the keyboard using the clicked view's window token
                                // and pops one screen. It does not run the login and payment
                                // checks that Back performs.
                                Helper.hideSoftKeyboard(context, view);
                                ScreenMgr.getInstance().popBackStack();
                            }
                        });
                        break;


                    // For a logged-out user this case does nothing, and the My Library container
                    // keeps its layout visibility.
                    case IC_MY_LIBRARY:
                        /*
                         * My Library icon
                         */
                        if (AuthMgr.isLoggedIn()) {

                            RelativeLayout rlImgMyLibrary = view.findViewById(R.id.rlImgMyLibrary);
                            ImageView imgMyLibrary = rlImgMyLibrary.findViewById(R.id.imgMyLibrary);

                            // My Library icon
                            StateListDrawable myLibraryDrawable = new StateListDrawable();
                            myLibraryDrawable.addState(new int[]{android.R.attr.state_pressed},
                                    new IconicsDrawable(context)
                                            .icon(DeodIcon.Icon.gmd_archive)
                                            .color(UIConfigMgr.getInstance().getColors().primaryAccent)
                                            .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                            myLibraryDrawable.addState(new int[]{},
                                    new IconicsDrawable(context)
                                            .icon(DeodIcon.Icon.gmd_archive)
                                            .color(UIConfigMgr.getInstance().getColors().primaryText)
                                            .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                            imgMyLibrary.setImageDrawable(myLibraryDrawable);

                            rlImgMyLibrary.setVisibility(View.VISIBLE);
                            rlImgMyLibrary.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d(Helper.getLogTag(), "My Library...");

                                    // Double-brace initialisation creates an anonymous ArrayList
                                    // subclass holding the two container types to fetch,
                                    // "playlists" and "favorites".
                                    ArrayList<String> types = new ArrayList<String>() {{
                                        add("playlists");
                                        add("favorites");
                                    }};

                                    // Navigation to MY_LIBRARY happens only after the containers
                                    // load. On failure the click has no visible effect.
                                    AccountMgr.getInstance().getContainers(types, new AccountMgr.OnTaskCompleted() {
                                        @Override
                                        public void OnTaskCompleted(boolean success) {
                                            if (success)
                                                ScreenMgr.getInstance().change(ScreenMgr.Type.MY_LIBRARY, null, false);
                                        }
                                    });
                                }
                            });
                        }
                        break;
                }
            }
        }
    }


    /**
     * Styles the views inside item.rlParent according to item.type and returns the ripple wrapper
     * it creates. List, parental and grid items work on the inner flButton frame. Dropdowns and
     * buttons style the outer flButtonFrame. item.listener is attached only when non-null.
     * GENERIC_LIST_ITEM_ACTIVE and GRID_TITLE create no ripple, so the method returns null for
     * them and callers must allow for that.
     */
    public static MaterialRippleLayout constructMaterialView(Activity context, MaterialItem item) {
        UIColors colors = UIConfigMgr.getInstance().getColors();
        FrameLayout flContent = item.rlParent.findViewById(R.id.flButton);
        MaterialRippleLayout mrl = null;  // Material Ripple Layout


        switch (item.type) {
            // The _ACTIVE variant differs from PARENTAL_LIST_ITEM only in its fixed backPressed
            // background, where the plain variant is transparent. Both use txtFirst and the body
            // text color.
            case PARENTAL_LIST_ITEM_ACTIVE:
                item.firstTextView = flContent.findViewById(R.id.txtFirst);
                item.textColor = colors.backTextBody;
                setMaterialView(context, item);

                Helper.setBackgroundAndKeepPadding(flContent, new ColorDrawable(colors.backPressed));

                if (item.listener != null)
                    flContent.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flContent)
                        .rippleOverlay(false)
                        .rippleAlpha(1.0f)
                        .rippleBackground(Color.TRANSPARENT)
                        .rippleColor(colors.backPressed)
                        .rippleHover(true)
                        .create();
                break;

            case PARENTAL_LIST_ITEM:
                item.firstTextView = flContent.findViewById(R.id.txtFirst);
                item.textColor = colors.backTextBody;
                setMaterialView(context, item);

                Helper.setBackgroundAndKeepPadding(flContent, new ColorDrawable(Color.TRANSPARENT));

                if (item.listener != null)
                    flContent.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flContent)
                        .rippleOverlay(false)
                        .rippleAlpha(1.0f)
                        .rippleBackground(Color.TRANSPARENT)
                        .rippleColor(colors.backPressed)
                        .rippleHover(true)
                        .create();
                break;


            case GENERIC_LIST_ITEM_ACTIVE:
                // Generic list items put their text in txtListItem rather than txtFirst, so the
                // layout for these types must provide that id.
                item.firstTextView = flContent.findViewById(R.id.txtListItem);
                item.textColor = colors.backTextBody;
                setMaterialView(context, item);

                Helper.setBackgroundAndKeepPadding(flContent, new ColorDrawable(colors.backPressed));

                if (item.listener != null)
                    flContent.setOnClickListener(item.listener);
                break;

            case GENERIC_LIST_ITEM:
                item.firstTextView = flContent.findViewById(R.id.txtListItem);
                item.textColor = colors.backTextBody;
                setMaterialView(context, item);

                Helper.setBackgroundAndKeepPadding(flContent, new ColorDrawable(Color.TRANSPARENT));

                if (item.listener != null)
                    flContent.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flContent)
                        .rippleOverlay(false)
                        .rippleAlpha(1.0f)
                        .rippleBackground(Color.TRANSPARENT)
                        .rippleColor(colors.backPressed)
                        .rippleHover(true)
                        .create();
                break;


            case GRID_TITLE:
                // The title text and the optional arrow use the same pair of colors: accent when
                // pressed, backTextTitle otherwise. The arrow therefore changes together with the
                // text.
                TextViewBodyTitle txtGridTitle = flContent.findViewById(R.id.txtGridTitle);
                txtGridTitle.setText(item.firstText);
                txtGridTitle.setTextColor(new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                        new int[]{colors.accent, colors.backTextTitle}));

                ImageView imgRightArrow = flContent.findViewById(R.id.imgRightArrow);
                if (item.isIconVisible) {
                    StateListDrawable arrowDrawable = new StateListDrawable();
                    arrowDrawable.addState(new int[]{android.R.attr.state_pressed},
                            new IconicsDrawable(context)
                                    .icon(DeodIcon.Icon.gmd_angle_right)
                                    .color(UIConfigMgr.getInstance().getColors().accent)
                                    .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                    arrowDrawable.addState(new int[]{},
                            new IconicsDrawable(context)
                                    .icon(DeodIcon.Icon.gmd_angle_right)
                                    .color(UIConfigMgr.getInstance().getColors().backTextTitle)
                                    .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
                    imgRightArrow.setImageDrawable(arrowDrawable);
                    imgRightArrow.setVisibility(View.VISIBLE);
                } else
                    imgRightArrow.setVisibility(View.GONE);

                if (item.listener != null)
                    flContent.setOnClickListener(item.listener);
                break;

            // Both dropdown types share the text setup and the frame background. Only the icon
            // differs: a down arrow or three dots, both in secondaryText.
            case DROPDOWN_DOWN_ARROW:
            case DROPDOWN_THREE_DOT:
                TextViewBody txtDropdown = flContent.findViewById(R.id.txtDropdown);
                txtDropdown.setText(item.firstText);
                txtDropdown.setTextColor(colors.secondaryText);

                ImageView imgDropDownIcon = flContent.findViewById(R.id.imgDropDownIcon);
                if (item.isIconVisible) {
                    if (item.type == MaterialViewType.DROPDOWN_DOWN_ARROW)
                        Helper.placeDownArrow(context, imgDropDownIcon, colors.secondaryText);
                    else if (item.type == MaterialViewType.DROPDOWN_THREE_DOT) {
                        Helper.placeThreeDot(context, imgDropDownIcon, colors.secondaryText);
                        imgDropDownIcon.setVisibility(View.VISIBLE);
                    }
                } else
                    imgDropDownIcon.setVisibility(View.GONE);

                // Dropdowns take their background, click listener and ripple on the outer
                // flButtonFrame. The inner flButton stays unstyled here.
                FrameLayout flButtonFrame = item.rlParent.findViewById(R.id.flButtonFrame);
                Helper.setBackgroundAndKeepPadding(flButtonFrame, new ColorDrawable(colors.secondary));
                if (item.listener != null)
                    flButtonFrame.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flButtonFrame)
                        .rippleOverlay(true)
                        .rippleAlpha(1.0f)
                        .rippleColor(colors.secondaryPressed)
                        .rippleHover(true)
                        .create();
                break;


            case BUTTON_ACCENT:
                FrameLayout flButtonAccent = item.rlParent.findViewById(R.id.flButtonFrame);

                item.firstTextView = flContent.findViewById(R.id.txtFirst);
                item.secondTextView = flContent.findViewById(R.id.txtSecond);
                item.thirdTextView = flContent.findViewById(R.id.txtThird);
                item.textColor = colors.accentText;
                setMaterialView(context, item);

                // Two stacked rectangles make a left-edge stripe. The bottom layer (accentPressed)
                // fills the whole frame. The top layer (accent) is inset from the left by
                // stdPadding3X. If that dimension were 24 px, a 24 px accentPressed strip would
                // show at the left, with accent over the rest.
                ShapeDrawable primaryShape = new ShapeDrawable(new RectShape());
                ShapeDrawable backShape = new ShapeDrawable(new RectShape());
                primaryShape.getPaint().setColor(colors.accentPressed);
                backShape.getPaint().setColor(colors.accent);
                Drawable[] drawables = new Drawable[]{primaryShape, backShape};
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                layerDrawable.setLayerInset(0, 0, 0, 0, 0); // this layer is accentPressed
                layerDrawable.setLayerInset(1, (int) context.getResources().getDimension(R.dimen.stdPadding3X), 0, 0, 0); // this layer is equal to accent
                Helper.setBackgroundAndKeepPadding(flButtonAccent, layerDrawable);

                if (item.listener != null)
                    flButtonAccent.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flButtonAccent)
                        .rippleOverlay(true)
                        .rippleAlpha(1.0f)
                        .rippleColor(colors.accentPressed)
                        .rippleHover(true)
                        .create();
                break;

            case BUTTON_ACCENT_NO_DECO:
                FrameLayout flButtonAccentNoDeco = item.rlParent.findViewById(R.id.flButtonFrame);

                // No-deco buttons set txtFirst directly instead of going through setMaterialView.
                // Second and third texts are ignored and the right arrow is left as the layout has
                // it.
                TextViewNoDecoButton txtFirstAccentNoDeco = flContent.findViewById(R.id.txtFirst);
                txtFirstAccentNoDeco.setText(item.firstText);
                txtFirstAccentNoDeco.setTextColor(colors.accentText);

                Helper.setBackgroundAndKeepPadding(flButtonAccentNoDeco, new ColorDrawable(colors.accent));
                if (item.listener != null) {
                    flButtonAccentNoDeco.setOnClickListener(item.listener);
                }

                mrl = MaterialRippleLayout.on(flButtonAccentNoDeco)
                        .rippleOverlay(true)
                        .rippleAlpha(1.0f)
                        .rippleColor(colors.accentPressed)
                        .rippleHover(true)
                        .create();
                break;

            case BUTTON_ACCENT_NO_DECO_ROUND:
                FrameLayout flButtonAccentNoDecoRound = item.rlParent.findViewById(R.id.flButtonFrame);

                TextViewNoDecoButton txtFirstAccentNoDecoRound = flContent.findViewById(R.id.txtFirst);
                txtFirstAccentNoDecoRound.setText(item.firstText);
                txtFirstAccentNoDecoRound.setTextColor(colors.accentText);
                // Rounded fill in accent. The corner radius comes from
                // Const.getCornerRadiusInPx(), and the ripple is given its own corner value of 16.
                GradientDrawable primaryRoundDrawable = new GradientDrawable();
                primaryRoundDrawable.setCornerRadius(Const.getCornerRadiusInPx());
                primaryRoundDrawable.setColor(colors.accent);
                Helper.setBackgroundAndKeepPadding(flButtonAccentNoDecoRound, primaryRoundDrawable);
                if (item.listener != null)
                    flButtonAccentNoDecoRound.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flButtonAccentNoDecoRound)
                        .rippleRoundedCorners(16)
                        .rippleOverlay(true)
                        .rippleAlpha(1.0f)
                        .rippleColor(colors.accentPressed)
                        .rippleHover(true)
                        .create();
                break;

            // Same as the round no-deco button with the two colors swapped: accentText fills the
            // shape, the text is drawn in accent and the ripple uses accentText.
            case BUTTON_ACCENT_NO_DECO_ROUND_OPPOSITE:
                FrameLayout flButtonAccentNoDecoRound_Opposite = item.rlParent.findViewById(R.id.flButtonFrame);

                TextViewNoDecoButton txtFirstAccentNoDecoRound_Opposite = flContent.findViewById(R.id.txtFirst);
                txtFirstAccentNoDecoRound_Opposite.setText(item.firstText);
                txtFirstAccentNoDecoRound_Opposite.setTextColor(colors.accent);
                GradientDrawable primaryRoundDrawable_Opposite = new GradientDrawable();
                primaryRoundDrawable_Opposite.setCornerRadius(Const.getCornerRadiusInPx());
                primaryRoundDrawable_Opposite.setColor(colors.accentText);
                Helper.setBackgroundAndKeepPadding(flButtonAccentNoDecoRound_Opposite, primaryRoundDrawable_Opposite);
                if (item.listener != null)
                    flButtonAccentNoDecoRound_Opposite.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flButtonAccentNoDecoRound_Opposite)
                        .rippleRoundedCorners(16)
                        .rippleOverlay(true)
                        .rippleAlpha(1.0f)
                        .rippleColor(colors.accentText)
                        .rippleHover(true)
                        .create();
                break;

            case BUTTON_SECONDARY:
                FrameLayout flButtonSecondary = item.rlParent.findViewById(R.id.flButtonFrame);

                item.firstTextView = flContent.findViewById(R.id.txtFirst);
                item.secondTextView = flContent.findViewById(R.id.txtSecond);
                item.textColor = colors.secondaryText;
                setMaterialView(context, item);

                // Same stripe construction as BUTTON_ACCENT, using secondaryPressed under
                // secondary. This type fills first and second text only, since no third text view
                // is looked up.
                ShapeDrawable pressedShape = new ShapeDrawable(new RectShape());
                ShapeDrawable normalShape = new ShapeDrawable(new RectShape());
                pressedShape.getPaint().setColor(colors.secondaryPressed);
                normalShape.getPaint().setColor(colors.secondary);
                Drawable[] secondaryDrawables = new Drawable[]{pressedShape, normalShape};
                LayerDrawable secondaryLayerDrawable = new LayerDrawable(secondaryDrawables);
                secondaryLayerDrawable.setLayerInset(0, 0, 0, 0, 0); // this layer is secondaryPressed
                secondaryLayerDrawable.setLayerInset(1, (int) context.getResources().getDimension(R.dimen.stdPadding3X), 0, 0, 0); // this layer is equal to secondary
                Helper.setBackgroundAndKeepPadding(flButtonSecondary, secondaryLayerDrawable);

                if (item.listener != null)
                    flButtonSecondary.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flButtonSecondary)
                        .rippleOverlay(true)
                        .rippleAlpha(1.0f)
                        .rippleColor(colors.secondaryPressed)
                        .rippleHover(true)
                        .create();
                break;


            case BUTTON_SECONDARY_NO_DECO:
                FrameLayout flButtonSecondaryNoDeco = item.rlParent.findViewById(R.id.flButtonFrame);

                TextViewNoDecoButton txtFirstSecondaryNoDeco = flContent.findViewById(R.id.txtFirst);
                txtFirstSecondaryNoDeco.setText(item.firstText);
                txtFirstSecondaryNoDeco.setTextColor(colors.secondaryText);
                // Centers the label both ways inside its view, which the accent no-deco variants
                // do not do.
                txtFirstSecondaryNoDeco.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

                Helper.setBackgroundAndKeepPadding(flButtonSecondaryNoDeco, new ColorDrawable(colors.secondary));
                if (item.listener != null)
                    flButtonSecondaryNoDeco.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flButtonSecondaryNoDeco)
                        .rippleOverlay(true)
                        .rippleAlpha(1.0f)
                        .rippleColor(colors.secondaryPressed)
                        .rippleHover(true)
                        .create();
                break;


            // Outlined rounded button. The border and the text share backTextTitle, the fill is
            // the app background color, and the ripple keeps the library's default settings.
            case BUTTON_BACK_STROKE_ROUND:
                FrameLayout flButtonBackStrokeRound = item.rlParent.findViewById(R.id.flButtonFrame);

                TextViewNoDecoButton txtFirstBackSrtokeRound = flContent.findViewById(R.id.txtFirst);
                txtFirstBackSrtokeRound.setText(item.firstText);
                txtFirstBackSrtokeRound.setTextColor(colors.backTextTitle);

                GradientDrawable strokeRoundDrawable = new GradientDrawable();
                strokeRoundDrawable.setStroke(Const.getBorderWidthInPx(), colors.backTextTitle);
                strokeRoundDrawable.setCornerRadius(Const.getCornerRadiusInPx());
                strokeRoundDrawable.setColor(colors.back);
                Helper.setBackgroundAndKeepPadding(flButtonBackStrokeRound, strokeRoundDrawable);
                if (item.listener != null)
                    flButtonBackStrokeRound.setOnClickListener(item.listener);

                mrl = MaterialRippleLayout.on(flButtonBackStrokeRound)
                        .create();
                break;

            default:
                // Any type without a case still gets a wrapper on flContent, but its ripple color
                // is transparent, so no effect shows.
                mrl = MaterialRippleLayout.on(flContent)
                        .rippleOverlay(false)
                        .rippleAlpha(1.0f)
                        .rippleBackground(Color.TRANSPARENT)
                        .rippleColor(Color.TRANSPARENT)
                        .rippleHover(true)
                        .create();
                break;
        }

        return mrl;
    }

    /**
     * Finds the switch by the id name "sb" + idStr. For example, idStr "Notify" looks up
     * R.id.sbNotify. The name must exist in the package, or the view lookup fails. The back color
     * is accent when checked and backTextHint otherwise. checked is unboxed, so it must not be
     * null.
     */
    public static SwitchButton constructSwitchButton(Activity context, View view, String idStr, Boolean checked) {
        UIColors colors = UIConfigMgr.getInstance().getColors();

        String resIdStr = "sb" + idStr;
        SwitchButton sb = view.findViewById(context.getResources().getIdentifier(resIdStr, "id", context.getPackageName()));
        sb.setBackColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{colors.accent, colors.backTextHint}));
        sb.setThumbColorRes(R.color.white);
        float factor = Helper.getSwitchButtonFactor(context);
        // The thumb is square: the factor times the screen density, truncated. With a large screen
        // (factor 36) and density 2.0 the thumb is 72 × 72 px.
        sb.setThumbSize((int) (factor * context.getResources().getDisplayMetrics().density),
                (int) (factor * context.getResources().getDisplayMetrics().density));
        // Thumb and back radius both use 60, so the track and thumb corners match.
        sb.setThumbRadius(60);
        sb.setBackRadius(60);
        sb.setCheckedImmediatelyNoEvent(checked);

        return sb;
    }

    /**
     * Finds the link view by the id name "txtLink" + idStr and sets its text from the localized
     * string resStringKey. Pressed text shows accent, otherwise backTextHint. The view is made
     * visible even when no listener is given, in which case it has no click handler from here.
     */
    public static void constructTextLink(Activity context, View view, String idStr, String resStringKey, final ScreenMgr.Type nextScreenId, View.OnClickListener listener) {
        DataStore dataStore = DataStore.getInstance();
        UIColors colors = UIConfigMgr.getInstance().getColors();

        String resIdStr = "txtLink" + idStr;
        TextViewSecondary txtLink = view.findViewById(context.getResources().getIdentifier(resIdStr, "id", context.getPackageName()));
        txtLink.setText(dataStore.findResourceString(resStringKey));
        txtLink.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}}, new int[]{colors.accent, colors.backTextHint}));
        txtLink.setVisibility(View.VISIBLE);

        if (listener != null) {
            txtLink.setOnClickListener(listener);
        }
    }


    public static Boolean isTablet(Context context) {
        // The screen-size bits are ordered small < normal < large < xlarge, so large and xlarge
        // count as tablets. An undefined size (0) does not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    // ---------------------------------------------------------------------------------------------
    // Method to validate email ID.
    // ---------------------------------------------------------------------------------------------
    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the platform email pattern is applied, and the
        // whole string must match the pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Method to validate mobile number.
    // ---------------------------------------------------------------------------------------------
    public static boolean isValidMobileNumber(String mobileNo) {
        // The whole string must match the platform phone pattern; a phone number inside other text
        // is rejected.
        return Patterns.PHONE.matcher(mobileNo).matches();
    }


    public static boolean isRelease() {

        // Purpose: Set Debug enable/disable

        return true;
    }


    /**
     * Appends "*" to the hint and colors only that last character red. For example, "Name" becomes
     * "Name*" with length 5, so the span covers indices 4 to 5.
     */
    public static void setMandatoryText(EditText et, String enteredText) {
        String mandatoryStar = "*";

        String fieldname = enteredText.concat(mandatoryStar);
        int lenght = fieldname.length();

        Spannable spannable = new SpannableString(fieldname);

        spannable.setSpan(new ForegroundColorSpan(Color.RED), lenght - 1, lenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        et.setHint(spannable);
    }

    /**
     * Size-dependent thumb factor: xlarge 40, large 36, normal and small 25. An undefined size
     * keeps the initial 25. constructSwitchButton multiplies it by the display density.
     */
    public static int getSwitchButtonFactor(Context context) {
        float factor = 25;
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                factor = 40;
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                factor = 36;
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                factor = 25;
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                factor = 25;
                break;
        }

        return (int) factor;
    }

    /**
     * Rounded rectangle with a 1 px border and a 26 px corner radius, both in raw pixels, so the
     * look varies with screen density.
     */
    public static void customViewStyle(View view, int borderColour, int backgroundColour) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(backgroundColour);
        gradientDrawable.setStroke(1, borderColour);
        gradientDrawable.setCornerRadius(26);
        view.setBackground(gradientDrawable);
    }

    /**
     * resource goes to setTextColor(int), so it must be a color value, not a color resource id.
     * customButtonText below takes the same kind of value.
     */
    public static void customTextView(TextView grid_text, String value, int resource) {
        grid_text.setText(value);
        grid_text.setTextColor(resource);
    }

    public static void customButtonText(Button btn, String value, int resource) {
        btn.setText(value);
        btn.setTextColor(resource);
    }

    /**
     * The three place* methods differ only in the icon glyph. Each sizes it from the iconFontDp
     * dimension, read in pixels, and replaces any drawable already on the view.
     */
    public static void placeRightArrow(Activity context, ImageView imgView, int color) {
        imgView.setImageDrawable(new IconicsDrawable(context)
                .icon(DeodIcon.Icon.gmd_angle_right)
                .color(color)
                .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
    }

    public static void placeDownArrow(Activity context, ImageView imgView, int color) {
        imgView.setImageDrawable(new IconicsDrawable(context)
                .icon(DeodIcon.Icon.gmd_angle_down)
                .color(color)
                .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
    }

    public static void placeThreeDot(Activity context, ImageView imgView, int color) {
        imgView.setImageDrawable(new IconicsDrawable(context)
                .icon(DeodIcon.Icon.gmd_threedot)
                .color(color)
                .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
    }


    /*
     * method: playVideo
     * playVideo: check HSS is initialized properly
     * If OK: - (1) Cast to the TV if Chromecast is associated
     *        - (2) Start the player
     */
    public static void playVideo(final Activity context, final AssetVideo assetVideo) {
        // Playback entry point. If HSS failed to initialise, it shows an error dialog and stops.
        // Otherwise it either brings up the cast controls for a matching remote session or
        // requests session info. On success it routes that info to the cast device or a player
        // activity. The application must be a DeodApplication for the cast below to work.
        DeodApplication deodApplication = (DeodApplication) context.getApplication();
        DataStore dataStore = DataStore.getInstance();

        String errorMsg = null;

        // Check if HSS is initialised
        if (deodApplication.HSSInitializationFailed) {
            // Each failure reason maps to one message: codes 1 and 2 share one, 3 and 5 have their
            // own, and anything else gets a general message. These messages are literal English
            // text, not DataStore lookups.
            switch (deodApplication.HSSInitializationFailedReason) {
                case 1:
                case 2:
                    errorMsg = "No valid license was found. You won't be able to use HSS features";
                    break;

                case 3:
                    errorMsg = "The evaluation period is over. Request a new license to your Cytavex representative";
                    break;

                case 5:
                    errorMsg = "HSS data is corrupted. Please reinstall";
                    break;

                default:
                    errorMsg = "HSS could not initialize. You won't be able to use its features";
                    break;
            }

        } else { // HSS is initialised successfully. We can proceed to the next step.
            if (SecurityMgr.getInstance().isRoaming()) {
                dataStore.findResourceString("_msg_service_not_available_in_roaming_");
            }
        }

        // If we do have an error message, means that we should display it to the user
        if (errorMsg != null) {
            // The error dialog's button text is the literal "Ok". Cancelling the dialog is its
            // only action, and nothing further happens.
            Log.e(Helper.getLogTag(), "error: " + errorMsg);

            // Display error message
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setTitle(dataStore.findResourceString("_Error_"));
            dialog.setMessage(errorMsg);
            dialog.setPositiveBtnTxt("Ok");
            final Dialog errorDialog = dialog.getDialog();
            dialog.setPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(Helper.getLogTag(), "Ok...");
                    errorDialog.cancel();
                }
            });
            errorDialog.show();

        } else {
            // Initiate DeodServiceClient
            final DeodService deodService = DeodServiceClient.getInstance().getClient();

            // Chromecast: if we are connected and playing...
            if (deodService.isCastingAvailable().result && deodService.isConnected() && !deodService.isRemotePlayerIdle()) {
                try {
                    // Check if we are playing the same session...
                    MediaMetadata mediaMetadata = deodService.getCurrentMediaMetadata();
                    // These metadata keys must match what the cast session stored. If any is
                    // missing or null, the resulting NullPointerException is caught below.
                    int assetId = mediaMetadata.getInt("assetId");
                    String videoRole = mediaMetadata.getString("videoRole");
                    String streamUrl = mediaMetadata.getString("streamUrl");
                    if (assetId == assetVideo.asset.id && streamUrl.contentEquals(assetVideo.streamUrl)
                            && videoRole.contentEquals(assetVideo.videoRole)) {
                        // We don't need to resend the cast request. We just raise the ExpandedControlsActivity
                        context.startActivity(new Intent(context, ExpandedControlsActivity.class));
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Load the session info of the asset id
            ScreenMgr.getInstance().setRedrawRequiredFlag();
            Log.d(Helper.getLogTag(), "assetVideo.id: " + assetVideo.id);
            Log.d(Helper.getLogTag(), "assetVideo.streamUrl: " + assetVideo.streamUrl);
            Log.d(Helper.getLogTag(), "assetVideo.videoRole: " + assetVideo.videoRole);

            // The session request is keyed by the asset video id and role. Everything after it
            // runs in the callback, once the session info arrives.
            AuthMgr.getInstance().getSessionInfo(assetVideo.id, assetVideo.videoRole, new AuthMgr.OnTaskCompleted() {
                @Override
                public void OnTaskCompleted(SessionInfo sessionInfo) {

                    // OK we have the required session info
                    Log.d(Helper.getLogTag(), "Continue: " + sessionInfo.continuee);
                    Log.d(Helper.getLogTag(), "ServiceType: " + sessionInfo.serviceType);
                    Log.d(Helper.getLogTag(), "SeekTime: " + sessionInfo.seekTime);
                    Log.d(Helper.getLogTag(), "TimeShiftOffset: " + sessionInfo.timeShiftOffset);

                    // When continuee is true, the known AssetVideo fields are copied into a new
                    // AssetVideo on the session info and a "watch" analytics event is sent. The
                    // info then goes to the cast service if casting is available and connected, or
                    // to a player activity otherwise. Unlike the earlier shortcut, this cast test
                    // does not check whether the remote player is idle.
                    if (sessionInfo.continuee) {

                        // We update the session info with the assetVideo information we already know
                        sessionInfo.assetVideo = new AssetVideo();
                        sessionInfo.assetVideo.id = assetVideo.id;
                        sessionInfo.assetVideo.name = assetVideo.name;
                        sessionInfo.assetVideo.streamUrl = assetVideo.streamUrl;
                        sessionInfo.assetVideo.format = assetVideo.format;
                        sessionInfo.assetVideo.videoRole = assetVideo.videoRole;
                        sessionInfo.assetVideo.asset = assetVideo.asset;

                        // -------------------------------------------------------------------------
                        // Notify Google Analytics that the user is playing movie or episode
                        // -------------------------------------------------------------------------
                        Helper.gaSendEvent(context, assetVideo.videoRole, "watch", assetVideo.name, assetVideo.id);

                        // Chromecast
                        if (deodService.isCastingAvailable().result && deodService.isConnected()) {
                            // Save active session info
                            deodService.setActiveSessionInfo(null, sessionInfo);

                            // Send cast request to the Chromecast
                            deodService.startCast();

                        } else { // We start the player
                            // Without a cast session the identifier picks the activity:
                            // "video-podcast" opens the ExoPlayer audio activity, and any other
                            // value opens the HSS player. Both get the session info under the
                            // "SessionInfo" extra. The caller's intent is then cleared. identifier
                            // must be non-null here.
                            if(assetVideo.identifier.contentEquals("video-podcast")){
                                Intent intent = new Intent(context, ExoPlayerAudioActivity.class);
                                intent.putExtra("SessionInfo", sessionInfo);
                                context.startActivity(intent);
                                context.setIntent(null);
                            } else {
                                Intent intent = new Intent(context, HSSPlayerActivity.class);
                                intent.putExtra("SessionInfo", sessionInfo);
                                context.startActivity(intent);
                                context.setIntent(null);
                            }
                        }

                    } else {
                        // Display error message
                        DataStore dataStore = DataStore.getInstance();
                        final CustomAlertDialog dialog = new CustomAlertDialog(context);
                        dialog.setTitle(dataStore.findResourceString("_Error_"));
                        // The message is the localized string named by the reason key that came
                        // back in the session info. sessionInfo.reason must therefore be present
                        // whenever continuee is false.
                        dialog.setMessage(dataStore.findResourceString(sessionInfo.reason.key));
                        dialog.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));
                        final Dialog errorDialog = dialog.getDialog();
                        dialog.setPositiveBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(Helper.getLogTag(), "Ok...");
                                // Resetting ScreenMgr's click-in-progress state on OK lets the
                                // user tap another item after a refused playback.
                                ScreenMgr.getInstance().resetClickInProgress();
                                errorDialog.cancel();
                            }
                        });
                        errorDialog.show();

                    }
                }
            });
        }
    }


    /**
     * Picks the image URL for the display template and size name. Channels use the channelLogo
     * setting and all other asset types use poster. Matching is exact on both strings. If nothing
     * matches, asset.imgUrl keeps its previous value. asset.images must be non-null.
     */
    public static void setImgUrl(Asset asset) {
        DisplayMgr displayMgr = DisplayMgr.getInstance();
        String tmpl;
        String scaleName;

        if (asset.type.contentEquals("channel")) {
            tmpl = displayMgr.getDimensions().channelLogo.tmpl;
            scaleName = displayMgr.getDimensions().channelLogo.size;
        } else {
            tmpl = displayMgr.getDimensions().poster.tmpl;
            scaleName = displayMgr.getDimensions().poster.size;
        }

        // The loops never break, so when several images or sizes match, the last match in list
        // order is the one kept.
        for (Image image : asset.images) {
            // Template
            if (image.template.contentEquals(tmpl)) {
                // Scale
                for (Size size : image.sizes) {
                    if (size.scale.contentEquals(scaleName)) {
                        // Image size
                        asset.imgUrl = size.url;
                    }
                }
            }
        }
    }


    /**
     * Fills each of the three text views the item has, using the matching text or "" when that
     * text is null or empty. Each filled view gets item.textColor and is made visible. Views left
     * null are skipped. Callers such as constructMaterialView assign the views and color first,
     * then call this.
     */
    public static void setMaterialView(final Activity context, MaterialItem item) {
        String notAssigned = "";

        if (item.firstTextView != null) {
            item.firstTextView.setText(isNullOrEmpty(item.firstText) ? notAssigned : item.firstText);
            item.firstTextView.setTextColor(item.textColor);
            item.firstTextView.setVisibility(View.VISIBLE);
        }

        if (item.secondTextView != null) {
            item.secondTextView.setText(isNullOrEmpty(item.secondText) ? notAssigned : item.secondText);
            item.secondTextView.setTextColor(item.textColor);
            item.secondTextView.setVisibility(View.VISIBLE);
        }

        if (item.thirdTextView != null) {
            item.thirdTextView.setText(isNullOrEmpty(item.thirdText) ? notAssigned : item.thirdText);
            item.thirdTextView.setTextColor(item.textColor);
            item.thirdTextView.setVisibility(View.VISIBLE);
        }

        // The right arrow always lives in flButton inside rlParent and takes the item's text
        // color. Both views must exist even when the icon stays hidden.
        FrameLayout flButton = item.rlParent.findViewById(R.id.flButton);
        ImageView imgRightArrow = flButton.findViewById(R.id.imgRightArrow);
        if (item.isIconVisible) {
            Helper.placeRightArrow(context, imgRightArrow, item.textColor);
            imgRightArrow.setVisibility(View.VISIBLE);
        } else
            imgRightArrow.setVisibility(View.GONE);
    }

    /**
     * Sets a background without losing padding. The new drawable's own padding is added to the
     * view's current padding, and the sum is written back after the background is set. Example:
     * left padding 8 and drawable padding 4 give 12. ColorDrawable and GradientDrawable here
     * report no padding, so the view keeps its padding unchanged.
     */
    @TargetApi(16)
    public static void setBackgroundAndKeepPadding(View view, Drawable background) {
        // Get current padding
        Rect current = new Rect();
        background.getPadding(current);
        int top = view.getPaddingTop() + current.top;
        int left = view.getPaddingLeft() + current.left;
        int right = view.getPaddingRight() + current.right;
        int bottom = view.getPaddingBottom() + current.bottom;

        // Set background
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Below API 16 only the older setBackgroundDrawable is available. setBackground is
            // used from Jelly Bean on.
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }

        // Set padding back
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Error dialog with localized title and button text. OK resets ScreenMgr's click-in-progress
     * state and closes the dialog. When terminateOnExit is true, it also finishes the activity and
     * brings the home screen forward. terminateOnExit is unboxed and must not be null.
     */
    public static void showErrorDialog(final Activity activity, String errMsg, final Boolean terminateOnExit) {
        DataStore dataStore = DataStore.getInstance();

        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(dataStore.findResourceString("_Error_"));
        dialog.setMessage(errMsg);
        dialog.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));
        final Dialog errorDialog = dialog.getDialog();
        dialog.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenMgr.getInstance().resetClickInProgress();
                errorDialog.cancel();
                if (terminateOnExit) {
                    activity.finish();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(startMain);
                }
            }
        });

        errorDialog.show();
    }

    /**
     * Same behaviour as showErrorDialog, but its texts are literals and it never touches
     * DataStore. It is non-cancelable, so back and outside touches do nothing and only OK closes
     * it.
     */
    public static void showPreloadErrorDialog(final Activity activity, String errMsg, final Boolean terminateOnExit) {
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("Error");
        dialog.setMessage(errMsg);
        dialog.setPositiveBtnTxt("Ok");
        final Dialog errorDialog = dialog.getDialog();
        errorDialog.setCancelable(false);
        dialog.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenMgr.getInstance().resetClickInProgress();
                errorDialog.cancel();
                if (terminateOnExit) {
                    activity.finish();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(startMain);
                }
            }
        });
        errorDialog.show();
    }

    /**
     * textSize is handed on as the text-appearance style resource. Below API 23 the older overload
     * that takes a Context is used.
     */
    @TargetApi(23)
    public static void setTextAppearance(Context context, CustomTextView customTextView, int textSize) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            customTextView.setTextAppearance(context, textSize);
        } else {
            customTextView.setTextAppearance(textSize);
        }
    }

    /**
     * Shares the link as plain text through the system chooser. Every space character is removed
     * from the link first, so "a b" is sent as "ab". The subject is a fixed literal.
     */
    public static void sendLinkToShareOptions(Activity context, String termsOfUseLink) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject test");
        shareIntent.putExtra(Intent.EXTRA_TEXT, termsOfUseLink.replace(" ", ""));
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Null is empty. A String counts as empty only when its length is zero. The class checks are
     * exact, so a subclass of ArrayList, such as the double-brace list built in configureTitleBar,
     * or any other collection type, returns false even when empty. Any other non-null object,
     * including a Boolean, returns false.
     */
    public static boolean isNullOrEmpty(Object obj) {
        if (obj == null)
            return true;

        // Reached only for a String with at least one character, and such a String returns false,
        // whether here or at the final return below.
        if (obj.getClass() == String.class) {
            String str = (String) obj;
            if (obj == null || str.isEmpty())
                return true;
            if (str.trim().length() > 0)
                return false;
        }

        if (obj.getClass() == ArrayList.class) {
            ArrayList arr = (ArrayList) obj;
            return arr == null || arr.size() == 0;
        }

        return obj == null;
    }

    /**
     * True only when a user is logged in, the asset has a creator and the two ids compare equal.
     * Without a current user every asset returns false.
     */
    public static boolean isCreatedByCurrentUser(Asset asset) {
        User currentUser = AuthMgr.getCurrentUser();

        if (currentUser != null) {
            Customer customer = asset.createdBy;
            if (customer != null) {
                if (customer.id == currentUser.id)
                    return true;
            }
        }

        return false;
    }

    /**
     * Keeps the input order. The result is empty when no user is logged in. assets must be
     * non-null.
     */
    public static ArrayList<Asset> getAssetsCreatedByCurrentUser(ArrayList<Asset> assets) {
        ArrayList<Asset> filteredAssets = new ArrayList<>();

        for (Asset asset : assets) {
            if (isCreatedByCurrentUser(asset)) {
                filteredAssets.add(asset);
            }
        }

        return filteredAssets;
    }

    /**
     * Goes through setBackgroundAndKeepPadding, so the view's padding is kept while the palette's
     * back color becomes the background.
     */
    public static void setAppBackground(View view) {
        setBackgroundAndKeepPadding(view, new ColorDrawable(UIConfigMgr.getInstance().getColors().back));
    }

    /**
     * Hides the keyboard attached to the view's window and then clears the view's focus, so a
     * focused field does not keep its cursor.
     */
    public static void hideSoftKeyboard(final Activity context, final View view) {
        InputMethodManager imm = (InputMethodManager)
                context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * Styles a labelled form field found by id names built from idStr: "ll", "lbl" and "et" +
     * idStr. For example, "Email" gives llEmail, lblEmail and etEmail. The container and the edit
     * text must exist. The returned field has its hint set and the keyboard handlers attached
     * below.
     */
    public static EditTextFormField stylizeStdEditText(final Activity activity, final View view, String idStr, String labelKey) {
        UIColors colors = UIConfigMgr.getInstance().getColors();
        DataStore dataStore = DataStore.getInstance();

        String llStr = "ll" + idStr;
        String lblStr = "lbl" + idStr;
        String etStr = "et" + idStr;

        LinearLayout ll = view.findViewById(activity.getResources().getIdentifier(llStr, "id", activity.getPackageName()));
        ll.setBackgroundColor(colors.formField);

        // This rounded, stroked drawable replaces the color background set just above, so the
        // container ends up showing only the border.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Const.getCornerRadiusInPx());
        gradientDrawable.setStroke(Const.getBorderWidthInPx(), UIConfigMgr.getInstance().getColors().formFieldText);
        ll.setBackground(gradientDrawable);

        // getIdentifier returns 0 for an unknown name, so the label is optional and set only when
        // such an id exists.
        int lblNameId = activity.getResources().getIdentifier(lblStr, "id", activity.getPackageName());
        if (lblNameId != 0)
            ((TextViewLabel) ll.findViewById(lblNameId)).setText(dataStore.findResourceString(labelKey));

        final EditTextFormField et = ll.findViewById(activity.getResources().getIdentifier(etStr, "id", activity.getPackageName()));
        // The hint key is "_hint" followed by the label key. For example, labelKey "_email_" looks
        // up "_hint_email_".
        et.setHint(dataStore.findResourceString("_hint" + labelKey));
        // Any key delivered through the IME hook clears focus. Returning false leaves the event to
        // the normal key handling as well.
        et.setKeyImeChangeListener(new EditTextFormField.KeyImeChange() {
            @Override
            public boolean onKeyIme(int keyCode, KeyEvent event) {
                et.clearFocus();
                return false;
            }
        });
        // On Done the keyboard is toggled and focus cleared. Returning false still lets the
        // default editor action run.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 0);
                    et.clearFocus();
                }
                return false;
            }
        });
        return et;
    }

    /**
     * Same lookup and styling as stylizeStdEditText, except that it sets no hint and switches the
     * field to masked text input.
     */
    public static EditTextFormField stylizePasswordEditText(final Activity activity, final View view, String idStr, String labelKey) {
        UIColors colors = UIConfigMgr.getInstance().getColors();
        DataStore dataStore = DataStore.getInstance();

        String llStr = "ll" + idStr;
        String lblStr = "lbl" + idStr;
        String etStr = "et" + idStr;

        LinearLayout ll = view.findViewById(activity.getResources().getIdentifier(llStr, "id", activity.getPackageName()));
        ll.setBackgroundColor(colors.formField);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Const.getCornerRadiusInPx());
        gradientDrawable.setStroke(Const.getBorderWidthInPx(), UIConfigMgr.getInstance().getColors().formFieldText);
        ll.setBackground(gradientDrawable);

        int lblNameId = activity.getResources().getIdentifier(lblStr, "id", activity.getPackageName());
        if (lblNameId != 0)
            ((TextViewLabel) ll.findViewById(lblNameId)).setText(dataStore.findResourceString(labelKey));

        final EditTextFormField et = ll.findViewById(activity.getResources().getIdentifier(etStr, "id", activity.getPackageName()));
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et.setKeyImeChangeListener(new EditTextFormField.KeyImeChange() {
            @Override
            public boolean onKeyIme(int keyCode, KeyEvent event) {
                et.clearFocus();
                return false;
            }
        });
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 0);
                    et.clearFocus();
                }
                return false;
            }
        });
        return et;
    }

    /**
     * Fixed ids rather than a prefix: llActivationCode, lblActivationCode and etActivationCode.
     * Only the plain form-field color is set on the container, with no rounded border.
     */
    public static EditTextFormField stylizeActivationCodeEditText(final Activity activity, final View view) {
        UIColors colors = UIConfigMgr.getInstance().getColors();
        DataStore dataStore = DataStore.getInstance();

        LinearLayout ll = view.findViewById(R.id.llActivationCode);
        ll.setBackgroundColor(colors.formField);

        TextViewLabel lblActivationCode = ll.findViewById(R.id.lblActivationCode);
        lblActivationCode.setText(dataStore.findResourceString("_activation_code_"));

        final EditTextFormField et = ll.findViewById(R.id.etActivationCode);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The hint color is the field text color at half its alpha. For example, opaque text gives
        // an alpha of 128.
        et.setHintTextColor(Helper.adjustAlpha(colors.formFieldText, 0.5f));
        et.setKeyImeChangeListener(new EditTextFormField.KeyImeChange() {
            @Override
            public boolean onKeyIme(int keyCode, KeyEvent event) {
                et.clearFocus();
                return false;
            }
        });
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 0);
                    et.clearFocus();
                }
                return false;
            }
        });
        return et;
    }

    /**
     * Keeps the videos whose role, device media identifier and format all equal the given values
     * exactly. A video missing any of the three is skipped. Order is kept, and a null or empty
     * list gives an empty result, never null. The three filters below apply the same rules to
     * fewer fields.
     */
    public static ArrayList<Video> filterVideos(ArrayList<Video> videos, String videoRole, String deviceMediaId, String format) {
        ArrayList<Video> filtered = new ArrayList<>();

        if (!Helper.isNullOrEmpty(videos)) {
            for (Video video : videos) {
                if (!Helper.isNullOrEmpty(video.format) && !Helper.isNullOrEmpty(video.role) && !Helper.isNullOrEmpty(video.identifier)) {
                    if (video.role.contentEquals(videoRole) && video.identifier.contentEquals(deviceMediaId) && video.format.contentEquals(format)) {
                        filtered.add(video);
                    }
                }
            }
        }

        return filtered;
    }

    public static ArrayList<Video> filterVideosByRoleAndIdentifier(ArrayList<Video> videos, String videoRole, String deviceMediaId) {
        ArrayList<Video> filtered = new ArrayList<>();

        if (!Helper.isNullOrEmpty(videos)) {
            for (Video video : videos) {
                if (!Helper.isNullOrEmpty(video.role) && !Helper.isNullOrEmpty(video.identifier)) {
                    if (video.role.contentEquals(videoRole) && video.identifier.contentEquals(deviceMediaId)) {
                        filtered.add(video);
                    }
                }
            }
        }

        return filtered;
    }

    public static ArrayList<Video> filterVideosByRoleAndFormat(ArrayList<Video> videos, String videoRole, String format) {
        ArrayList<Video> filtered = new ArrayList<>();

        if (!Helper.isNullOrEmpty(videos)) {
            for (Video video : videos) {
                if (!Helper.isNullOrEmpty(video.format) && !Helper.isNullOrEmpty(video.role)) {
                    if (video.role.contentEquals(videoRole) && video.format.contentEquals(format)) {
                        filtered.add(video);
                    }
                }
            }
        }

        return filtered;
    }

    public static ArrayList<Video> filterVideosByFormat(ArrayList<Video> videos, String format) {
        ArrayList<Video> filtered = new ArrayList<>();

        if (!Helper.isNullOrEmpty(videos)) {
            for (Video video : videos) {
                if (!Helper.isNullOrEmpty(video.format) && video.format.contentEquals(format)) {
                    filtered.add(video);
                }
            }
        }
        return filtered;
    }


    /**
     * The divider resource must be a shape that inflates to a GradientDrawable, because of the
     * cast. It is recolored with the palette's backDivider before being added as a vertical
     * decoration.
     */
    public static void setDividerDecoration(final Activity activity, RecyclerView rv) {
        GradientDrawable drawable = (GradientDrawable) ResourcesCompat.getDrawable(activity.getResources(), R.drawable.divider_transparent, null);
        drawable.setColor(UIConfigMgr.getInstance().getColors().backDivider);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(drawable);
        rv.addItemDecoration(dividerDecoration);
    }


    /**
     * Maps the size bits of the screen layout to a name. Any value outside the four known sizes
     * returns "undefined".
     */
    public static String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }


    /**
     * A null screen name is ignored. Otherwise the name is set as the current screen on the
     * analytics tracker owned by the application.
     */
    public static void gaSendScreenName(Activity activity, String screenName) {
        // Initiate DeodApplication
        DeodApplication application = (DeodApplication) activity.getApplication();
        if (screenName != null)
            application.getDefaultTracker().setCurrentScreen(activity, screenName, null);
    }

    /**
     * Maps the event onto analytics item parameters: value becomes ITEM_ID, the label ITEM_NAME
     * and the category ITEM_CATEGORY. eventAction becomes the event name. playVideo sends role,
     * "watch", name and asset id this way.
     */
    public static void gaSendEvent(Activity activity, String eventCategory, String eventAction, String eventLabel, int value) {
        // Initiate DeodApplication
        DeodApplication application = (DeodApplication) activity.getApplication();
        FirebaseAnalytics firebaseTracker  = application.getDefaultTracker();

        // build the event
        Bundle params = new Bundle();
        params.putInt(FirebaseAnalytics.Param.ITEM_ID, value);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventLabel);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, eventCategory);
        firebaseTracker.logEvent(eventAction, params);
    }

    /**
     * Builds a readable device name from manufacturer and model. If the model already begins with
     * the manufacturer (case-sensitive), only the capitalized model is used. Otherwise the
     * capitalized manufacturer is prefixed. For example, "maker" with "maker one" gives "Maker
     * One", and "maker" with "X1" gives "Maker X1". HTC is matched case-insensitively and always
     * written in capitals.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            if (manufacturer.equalsIgnoreCase("HTC")) {      // make sure "HTC" is fully capitalized
                return "HTC " + model;
            }
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after the start or after whitespace and leaves everything else
     * unchanged. A digit does not consume the capital, so "2nd gen" becomes "2Nd Gen". Null or
     * empty input is returned as it is.
     */
    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    // ---------------------------------------------------------------------------------------------
    // Starts the service as a foreground service on Android O and later.
    // ---------------------------------------------------------------------------------------------
    public static ComponentName startForegroundService(Context context, Intent serviceIntent) {
        String foregroundStr = "@@@ Audio Player Service " + serviceIntent.getPackage();

        // From Android O on, a service started while the app is in the background must be started
        // as a foreground service, so that call is used there. Older versions use startService.
        // The version test reads ExoPlayer's Util.SDK_INT.
        if (Util.SDK_INT >= Build.VERSION_CODES.O) {
            return context.startForegroundService(serviceIntent);
        }
        else {
            return context.startService(serviceIntent);
        }
    }

    public static void toggleLoginSignupReminder(final Activity context, final boolean enable) {
    }

    /**
     * Fills two DataStore values from the footer collection's children. The watch-live child
     * supplies a stream URL and the listen-live child a ready-made SessionInfo. Only the first
     * asset of each child is read. If a child, asset or suitable video is missing, the earlier
     * DataStore value is left as it is. footer.childs must be non-null when a footer exists.
     */
    public static void initiateMainContainer(FragmentActivity context) {
        DataStore dataStore = DataStore.getInstance();
        Collection footer = dataStore.findFooterCollection();
        if (footer != null) {
            for (final Collection child : footer.childs) {
                if (child.slug.contentEquals("watch-live-menu-item")) {
                    if (child.assets != null && child.assets.size() > 0) {
                        if (child.assets.get(0).videos != null) {
                            // DASH is preferred. Only when no DASH video exists does the list fall
                            // back to HLS. filterVideosByFormat never returns null, so the loop
                            // below is safe to enter.
                            ArrayList<Video> filtered = filterVideosByFormat(child.assets.get(0).videos, "dash");
                            if (Helper.isNullOrEmpty(filtered))
                                filtered = filterVideosByFormat(child.assets.get(0).videos, "hls");
                            // Only the first filtered video's URL is stored, and the loop exits
                            // after it.
                            for (Video video : filtered) {
                                dataStore.setWatchLiveURL(video.url);
                                break;
                            }
                        }
                    }
                } else if (child.slug.contentEquals("listen-live-menu-item-mobi")) {
                    if (child.assets != null && child.assets.size() > 0) {
                        if (child.assets.get(0).videos != null) {
                            Asset asset = child.assets.get(0);
                            // Only the first video of the asset becomes the listen-live session.
                            // It carries the asset, stream URL and format, plus fixed artwork and
                            // metadata endpoints, and the loop breaks after storing it.
                            for (Video video : asset.videos) {
                                SessionInfo sessionInfo = new SessionInfo();

                                sessionInfo.assetVideo = new AssetVideo();
                                sessionInfo.assetVideo.id = video.id;
                                sessionInfo.assetVideo.asset = asset;
                                sessionInfo.assetVideo.streamUrl = video.url;
                                sessionInfo.assetVideo.format = video.format;

                                sessionInfo.artworkUrl = "https://www.radio.example/livestream/currentshows.php";
                                sessionInfo.metaUrl = "https://edge.iono.fm/xmetadata/82";

                                dataStore.setListenLiveSessionInfo(sessionInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
