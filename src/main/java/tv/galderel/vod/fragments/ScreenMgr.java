/*
 * Keeps the app's own list of visible screens in step with the activity's support FragmentManager
 * and switches between screens by type. change builds the fragment for a Type, commits it to the
 * container with addToBackStack, and appends a BackStackItem only after that commit returns; the
 * pop and clear methods remove list items and FragmentManager entries together. Boolean flags on
 * the single instance tell notifyCurrentScreen whether to redraw, rebuild or re-layout the top
 * fragment. refreshBackStack looks at the screen below the top one to decide what to reload or pop
 * after a login or payment. The click lock is released when a change finishes or a refresh starts.
 */
package tv.galderel.vod.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Iterator;

import tv.galderel.vod.R;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.GenreList;
import tv.galderel.vod.data.models.collection.CollectionStructure;
import tv.galderel.vod.fragments.account.AccountActivatedFr;
import tv.galderel.vod.fragments.account.ActivationFr;
import tv.galderel.vod.fragments.account.ForgotPassFr;
import tv.galderel.vod.fragments.account.LoginFr;
import tv.galderel.vod.fragments.account.ResendActivationFr;
import tv.galderel.vod.fragments.account.ResetPassFr;
import tv.galderel.vod.fragments.account.ResetPassSuccessFr;
import tv.galderel.vod.fragments.account.SignupFr;
import tv.galderel.vod.fragments.account.StartupFr;
import tv.galderel.vod.fragments.asset.EpisodeAssetFr;
import tv.galderel.vod.fragments.asset.MovieAssetFr;
import tv.galderel.vod.fragments.asset.MusicAssetFr;
import tv.galderel.vod.fragments.asset.SeasonEpisodesAssetFr;
import tv.galderel.vod.fragments.asset.ShowAssetFr;
import tv.galderel.vod.fragments.collection.GenericCollectionFr;
import tv.galderel.vod.fragments.collection.GenreFilterFr;
import tv.galderel.vod.fragments.collection.TabCollectionFr;
import tv.galderel.vod.fragments.collection.VodCollectionFr;
import tv.galderel.vod.fragments.collection.VodInfoCollectionFr;
import tv.galderel.vod.fragments.collection.WebLinkCollectionFr;
import tv.galderel.vod.fragments.collection.tv.TVAssetFr;
import tv.galderel.vod.fragments.collection.tv.TVCollectionFr;
import tv.galderel.vod.fragments.collection.tv.TVGuideFr;
import tv.galderel.vod.fragments.collection.tv.TVNowNextFr;
import tv.galderel.vod.fragments.collection.tv.TVProgramFr;
import tv.galderel.vod.fragments.collection.tv.TVProgramRemindersFr;
import tv.galderel.vod.fragments.menu.AboutFr;
import tv.galderel.vod.fragments.menu.MenuFr;
import tv.galderel.vod.fragments.menu.PackagesFr;
import tv.galderel.vod.fragments.menu.SearchFr;
import tv.galderel.vod.fragments.menu.myAccount.MyAccountFr;
import tv.galderel.vod.fragments.menu.myAccount.myProfile.ChangePasswordFr;
import tv.galderel.vod.fragments.menu.myAccount.myProfile.EditProfileFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.DeviceRenameFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.DevicesFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.DownloadSettingsFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.ParentalControlFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.ParentalLevelSelectFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.PaymentMethodFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.SchDownloadEndTimeFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.SchDownloadStartTimeFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.ActivePackagesFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.DownloadsFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.DownloadsGenreFilterFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.OperatorDataFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.PaymentHistoryFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.PlaylistFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.RentedOwnedFr;
import tv.galderel.vod.fragments.menu.myLibrary.AddToMyPlaylistFr;
import tv.galderel.vod.fragments.menu.myLibrary.MyLibraryFr;
import tv.galderel.vod.fragments.menu.myLibrary.MyPlaylistFr;
import tv.galderel.vod.fragments.menu.setup.LanguageSettingsFr;
import tv.galderel.vod.fragments.menu.setup.tenantSettings.CountryListFr;
import tv.galderel.vod.fragments.menu.setup.tenantSettings.PartnerListFr;
import tv.galderel.vod.fragments.menu.setup.tenantSettings.TenantSettingsFr;
import tv.galderel.vod.fragments.splash.SplashFr;
import tv.galderel.vod.fragments.splash.WelcomeFr;
import tv.galderel.vod.fragments.splash.tenant.CountriesFr;
import tv.galderel.vod.fragments.splash.tenant.PartnersFr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.Helper;

/**
 * Tracks visible screen (ie fragment)
 */
public class ScreenMgr {

    // Screen types
    public enum Type {
        /**
         * Screen kinds passed to change, which maps most of them to one fragment class. PLAYER
         * starts playback without a fragment. FACEBOOK_LOGIN, PAYMENT_METHOD, PAYMENT_DETAILS,
         * PAYMENT_CONFIRMATION and PAYMENT_RESULT have no case in its switch, so no screen is
         * shown for them. SETUP and TENANT_SETTINGS both build a TenantSettingsFr, and SEASON and
         * EPISODES both build a SeasonEpisodesAssetFr.
         */
        DEBUG,
        SPLASH,
        WELCOME,
        COUNTRIES,
        PARTNERS,
        START,
        HOME,
        MENU,
        SEARCH,
        MY_ACCOUNT,
        MY_LIBRARY,
        MY_PLAYLIST,
        ADD_TO_MY_PLAYLIST,
        ABOUT,
        SETUP,
        LANGUAGE_SETTINGS,
        TENANT_SETTINGS,
        COUNTRY_LIST,
        PARTNER_LIST,
        MY_ACC_PLAYLIST,
        MY_ACC_RENTED_OWNED,
        MY_ACC_DOWNLOADS,
        MY_ACC_DOWNLOADS_GENRE_FILTER,
        MY_ACC_ACTIVE_PACKAGES,
        MY_ACC_PAYMENT_HISTORY,
        MY_ACC_OPERATOR_DATA,
        MY_ACC_EDIT_PROFILE,
        MY_ACC_CHANGE_PASSWORD,
        MY_ACC_PARENTAL_CONTROL,
        MY_ACC_PARENTAL_LEVEL_SELECT,
        MY_ACC_DEVICES,
        MY_ACC_DEVICE_RENAME,
        MY_ACC_PAYMENT_METHOD,
        MY_ACC_DOWNLOAD_SETTINGS,
        MY_ACC_SCH_DOWNLOAD_START_TIME,
        MY_ACC_SCH_DOWNLOAD_END_TIME,
        SIGNUP, ACTIVATION, ACTIVATION_SUCCESS, RESEND_ACTIVATION_CODE,
        LOGIN, FORGOT_PASS, RESET_PASS, RESET_PASS_SUCCESS,
        FACEBOOK_LOGIN,
        PACKAGES,
        PAYMENT_METHOD, PAYMENT_DETAILS, PAYMENT_CONFIRMATION, PAYMENT_RESULT,
        TV_COLLECTION, TV_NOW_NEXT, TV_GUIDE,
        GENERIC_COLLECTION,
        VOD_COLLECTION,
        VOD_INFO_COLLECTION,
        GENRE_FILTER,
        WEBLINK_COLLECTION,
        TAB_COLLECTION,
        MOVIE_DETAILS,
        MUSIC_DETAILS,
        SHOW_DETAILS, SEASON, EPISODES, EPISODE_DETAILS,
        TV_CHANNEL, TV_PROGRAM, TV_PROGRAM_REMINDERS,

        PLAYER,
        WEB_VIEW;
    }

    // Current screen info
    public class BackStackItem {
        /**
         * Compared with the requested type in change to skip re-showing the same screen; the clear
         * and pop methods use it to keep HOME items or to stop at a given type.
         */
        public Type screenType; // screen type
        /**
         * The fragment's class name, which is also its FragmentManager tag in change, so lookups
         * by tag find the fragment of this class; SEASON and EPISODES entries therefore share one
         * tag.
         */
        public String tag; // fragment tag
        /**
         * Copied from the fragment when the item is created and not updated afterwards.
         */
        public boolean loginSignupBottomBarFlag; // does screen have login/signup on bottom bar
        /**
         * Set by popBackStackUntil on items above the stop type and read in its second pass; never
         * cleared, because marked items leave the list.
         */
        public boolean removalMark; // used when clearing backstack

        /**
         * Built only by change, after the fragment's commit call has returned without an
         * exception.
         */
        BackStackItem(Type type, BaseFragment fr) {
            this.screenType = type;
            this.tag = fr.getClass().getName();
            this.loginSignupBottomBarFlag = fr.getLoginSignupBottomBarFlag();
            removalMark = false;
        }
    }

    /**
     * Overwritten by each constructor call, so getInstance returns the manager of the most
     * recently created activity.
     */
    private static ScreenMgr instance; // single instance
    /**
     * Static, so it outlives any one ScreenMgr; the last element is the visible screen. Each add
     * in change matches one addToBackStack entry, and the pop and clear methods remove both
     * together.
     */
    private static ArrayList<BackStackItem> backStack = new ArrayList<>(); // backstack
    /**
     * Source of the FragmentManager, window, views and system services used by every screen
     * operation.
     */
    private FragmentActivity activity; // parent activity as local variable

    // App state flags
    private boolean offlineMode = false; // does data retrieval fail or not
    private boolean contentRefreshFlag = false; // is top screen fragment data refreshed or not
    private boolean showRoamingWarningFlag = false; // is roaming warning to be shown or not
    /**
     * Read by notifyCurrentScreen, which detaches and reattaches the top fragment and the one
     * below it, then clears this flag.
     */
    private boolean redrawRequiredFlag = false; // should whole screen be redrawn or just content
    /**
     * Set by refreshBackStackAfterSuccessLogin and cleared by the branches of refreshBackStack
     * that pop screens.
     */
    private boolean loginProcessFlag = false; // is login process in progress or not
    private boolean paymentActionFlag = false; // after payment action is refresh required or not
    /**
     * Reset to null each time change builds a new screen, and left null for PLAYER and for types
     * with no case.
     */
    BaseFragment currentFragment = null; // fragment created by the latest screen change
    /**
     * Released at the end of change (except for PLAYER), in its same-screen branch, and at the
     * start of refreshBackStack.
     */
    private boolean clickInProgress = false; // locks other click events

    /**
     * Replaces the static instance and empties the static stack, removing any fragments it still
     * names from this activity's FragmentManager.
     */
    public ScreenMgr(FragmentActivity activity) {
        this.activity = activity;
        ScreenMgr.instance = this;
        clearBackStack();
    }

    /**
     * Returns currently visible screen
     *
     * @return BackStackItem
     */
    public static BackStackItem getCurrentBackStackItem() {
        // On an empty list the index is -1; the resulting IndexOutOfBoundsException is caught and
        // null returned.
        try {
            return backStack.get(backStack.size() - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Returns instance to current screen manager
     *
     * @return ScreenMgr reference
     */
    public static ScreenMgr getInstance() {
        // Null until the first ScreenMgr is constructed.
        return instance;
    }

    /**
     * Returns previous visible screen
     *
     * @return BackStackItem
     */
    public static BackStackItem getPreviousBackStackItem() {
        // Needs at least two items; with one or none the index is out of range and null is
        // returned.
        try {
            return backStack.get(backStack.size() - 2);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Removes last screen from backstack
     */
    public static void removeLastFromBackStack() {
        // Changes only the list, not the FragmentManager, and throws IndexOutOfBoundsException on
        // an empty list, so it must be called with at least one item.
        backStack.remove(backStack.size() - 1);
    }

    /**
     * Switches to requested screen
     *
     * @param screenType          screen to change to
     * @param data                any additional info
     * @param removePreviousFlags is old backstack to be cleared
     */
    public void change(Type screenType, Object data, boolean removePreviousFlags) {
        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // hideSoftInputFromWindow needs the focused view's window token; with nothing focused the
        // keyboard is left alone.
        if (activity.getCurrentFocus() != null &&
                activity.getCurrentFocus().getWindowToken() != null) {

            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }

        // Leave fullscreen on home screen
        if (screenType == Type.HOME) {
            // Below API 16 the window fullscreen flag is cleared directly; from API 16 the decor
            // view's system UI visibility is reset instead.
            if (Build.VERSION.SDK_INT < 16) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // The fullscreen bit is also masked out of the window attributes on every API level,
            // so both paths end with FLAG_FULLSCREEN off.
            WindowManager.LayoutParams attrs = activity.getWindow()
                    .getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);

            // Runs before the top-of-stack check: with [HOME, MENU, SEARCH] this leaves [HOME], so
            // the check below sees HOME on top and takes the refresh branch instead of adding a
            // second HOME.
            clearBackStackExceptHome();
        }

        // Show screen if it's not already on top of backstack
        if (!(backStack.size() > 0 && getCurrentBackStackItem().screenType == screenType)) {

            // Reached when the stack is empty or its top has a different type.
            currentFragment = null;

            switch (screenType) {
                case DEBUG:
                    currentFragment = DebugFr.newInstance();
                    break;

                case SPLASH:
                    currentFragment = SplashFr.newInstance();

                    // The stored title_logo entry is removed only while Wi-Fi or mobile data is
                    // connected, and commit writes the removal synchronously before the splash
                    // fragment is added; offline, the stored logo is kept for reuse.
                    if (Connectivity.isConnectedWifi(activity.getApplicationContext())
                            || Connectivity.isConnectedMobile(activity.getApplicationContext())) {
                        SharedPreferences prefs = activity.getSharedPreferences(
                                "DEOD", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        // Delete logo only if device is online otherwise logo reuse
                        editor.remove("title_logo");
                        editor.commit();
                    }
                    break;

                case WELCOME:
                    currentFragment = WelcomeFr.newInstance();
                    break;

                case COUNTRIES:
                    currentFragment = CountriesFr.newInstance();
                    break;

                case PARTNERS:
                    currentFragment = PartnersFr.newInstance();
                    break;

                case HOME:
                    currentFragment = HomeFr.newInstance();
                    break;

                case MENU:
                    currentFragment = MenuFr.newInstance(null);
                    break;

                case SEARCH:
                    // data must match the cast for the requested type; another type throws
                    // ClassCastException here, before the try block further down.
                    currentFragment = SearchFr.newInstance((CollectionStructure) data);
                    break;

                case PACKAGES:
                    // Forces clearing down to HOME when the top is not HOME and the item below is
                    // MENU. With [HOME, MENU, VOD_COLLECTION] the result is [HOME, PACKAGES]; with
                    // [HOME, MENU] the item below is HOME, so the stack is kept and PACKAGES is
                    // pushed on top.
                    if (getCurrentBackStackItem().screenType != Type.HOME &&
                            getPreviousBackStackItem().screenType == Type.MENU) {
                        // When packages are opened from collection we don't need to clear BS
                        // Open from from menu should clear BS dues to back from packages case
                        removePreviousFlags = true;
                    }

                    currentFragment = PackagesFr.newInstance((Collection) data);
                    break;

                case MY_ACCOUNT:
                    currentFragment = MyAccountFr.newInstance();
                    break;

                case MY_ACC_PLAYLIST:
                    currentFragment = PlaylistFr.newInstance();
                    break;

                case MY_ACC_RENTED_OWNED:
                    currentFragment = RentedOwnedFr.newInstance();
                    break;

                case MY_ACC_DOWNLOADS:
                    currentFragment = DownloadsFr.newInstance();
                    break;

                case MY_ACC_DOWNLOADS_GENRE_FILTER:
                    currentFragment = DownloadsGenreFilterFr.newInstance((ArrayList) data);
                    break;

                case MY_ACC_ACTIVE_PACKAGES:
                    currentFragment = ActivePackagesFr.newInstance();
                    break;

                case MY_ACC_PAYMENT_HISTORY:
                    currentFragment = PaymentHistoryFr.newInstance();
                    break;

                case MY_ACC_OPERATOR_DATA:
                    currentFragment = OperatorDataFr.newInstance();
                    break;

                case MY_ACC_EDIT_PROFILE:
                    currentFragment = EditProfileFr.newInstance();
                    break;

                case MY_ACC_CHANGE_PASSWORD:
                    currentFragment = ChangePasswordFr.newInstance();
                    break;

                case MY_ACC_PARENTAL_CONTROL:
                    currentFragment = ParentalControlFr.newInstance();
                    break;

                case MY_ACC_PARENTAL_LEVEL_SELECT:
                    currentFragment = ParentalLevelSelectFr.newInstance();
                    break;

                case MY_ACC_DEVICES:
                    currentFragment = DevicesFr.newInstance();
                    break;

                case MY_ACC_DEVICE_RENAME:
                    currentFragment = DeviceRenameFr.newInstance();
                    break;

                case MY_ACC_PAYMENT_METHOD:
                    currentFragment = PaymentMethodFr.newInstance();
                    break;

                case MY_ACC_DOWNLOAD_SETTINGS:
                    currentFragment = DownloadSettingsFr.newInstance();
                    break;

                case MY_ACC_SCH_DOWNLOAD_START_TIME:
                    currentFragment = SchDownloadStartTimeFr.newInstance();
                    break;

                case MY_ACC_SCH_DOWNLOAD_END_TIME:
                    currentFragment = SchDownloadEndTimeFr.newInstance();
                    break;

                case MY_LIBRARY:
                    currentFragment = MyLibraryFr.newInstance();
                    break;

                case MY_PLAYLIST:
                    currentFragment = MyPlaylistFr.newInstance();
                    break;

                case ADD_TO_MY_PLAYLIST:
                    currentFragment = AddToMyPlaylistFr.newInstance((Asset) data);
                    break;

                case ABOUT:
                    currentFragment = AboutFr.newInstance();
                    break;

                case SETUP:
                    currentFragment = TenantSettingsFr.newInstance();
                    break;

                case LANGUAGE_SETTINGS:
                    currentFragment = LanguageSettingsFr.newInstance();
                    break;

                case TENANT_SETTINGS:
                    currentFragment = TenantSettingsFr.newInstance();
                    break;

                case COUNTRY_LIST:
                    currentFragment = CountryListFr.newInstance();
                    break;

                case PARTNER_LIST:
                    currentFragment = PartnerListFr.newInstance();
                    break;

                case START:
                    currentFragment = StartupFr.newInstance();
                    break;

                case SIGNUP:
                    currentFragment = SignupFr.newInstance();
                    break;

                case ACTIVATION:
                    currentFragment = ActivationFr.newInstance();

                    // data is optional; when given, its toString value becomes the email argument,
                    // otherwise no arguments are set here.
                    if (data != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("email", data.toString());
                        currentFragment.setArguments(bundle);
                    }

                    break;

                case ACTIVATION_SUCCESS:
                    currentFragment = AccountActivatedFr.newInstance();
                    break;

                case RESEND_ACTIVATION_CODE:
                    currentFragment = new ResendActivationFr();
                    break;

                case LOGIN:
                    currentFragment = LoginFr.newInstance();
                    break;

                case FORGOT_PASS:
                    currentFragment = ForgotPassFr.newInstance();
                    break;

                case RESET_PASS:
                    currentFragment = ResetPassFr.newInstance();
                    break;

                case RESET_PASS_SUCCESS:
                    currentFragment = ResetPassSuccessFr.newInstance();
                    break;

                case TV_COLLECTION:
                    currentFragment = TVCollectionFr.newInstance((Collection) data);
                    break;

                case TV_NOW_NEXT:
                    currentFragment = TVNowNextFr.newInstance((Collection) data);
                    break;

                case TV_GUIDE:
                    currentFragment = TVGuideFr.newInstance((Collection) data);
                    break;

                case TV_CHANNEL:
                    currentFragment = TVAssetFr.newInstance();
                    break;

                case TV_PROGRAM:
                    currentFragment = TVProgramFr.newInstance();
                    break;

                case TV_PROGRAM_REMINDERS:
                    currentFragment = TVProgramRemindersFr.newInstance((Collection) data);
                    break;

                case GENERIC_COLLECTION:
                    currentFragment = GenericCollectionFr.newInstance((Collection) data);
                    break;

                case VOD_COLLECTION:
                    currentFragment = VodCollectionFr.newInstance((Collection) data);
                    break;

                case VOD_INFO_COLLECTION:
                    currentFragment = VodInfoCollectionFr.newInstance((Collection) data);
                    break;

                case GENRE_FILTER:
                    currentFragment = GenreFilterFr.newInstance((GenreList) data);
                    break;

                case WEBLINK_COLLECTION:
                    currentFragment = WebLinkCollectionFr.newInstance((Collection) data);
                    break;

                case TAB_COLLECTION:
                    currentFragment = TabCollectionFr.newInstance((Collection) data);
                    break;

                case MOVIE_DETAILS:
                    currentFragment = MovieAssetFr.newInstance();
                    break;

                case MUSIC_DETAILS:
                    currentFragment = MusicAssetFr.newInstance();
                    break;

                case SHOW_DETAILS:
                    currentFragment = ShowAssetFr.newInstance();
                    break;

                case SEASON:
                // Both types share one fragment class and so one tag; the top-of-stack check
                // compares types, so switching between them still adds a new screen.
                case EPISODES:
                    currentFragment = SeasonEpisodesAssetFr.newInstance();
                    break;

                case EPISODE_DETAILS:
                    currentFragment = EpisodeAssetFr.newInstance();
                    break;

                case PLAYER:
                    // Playback starts through Helper without a fragment, so no BackStackItem is
                    // added and the lock release at the end of change is skipped for this type.
                    Helper.playVideo(activity, (AssetVideo) data);
                    break;

                case WEB_VIEW:
                    currentFragment = WebViewFr.newInstance((WebViewData) data);
                    break;
            }

            // Runs after the new fragment is built but before it is added, so the stack ends as
            // its HOME items followed by the new screen; it also runs for PLAYER and for types
            // with no fragment.
            if (removePreviousFlags) {
                clearBackStackExceptHome();
            }

            if (currentFragment != null) {
                // Requests a fresh layout and redraw of the main container before the new fragment
                // is added.
                activity.findViewById(R.id.rlMainContainer).requestLayout();
                activity.findViewById(R.id.rlMainContainer).invalidate();
            }

            // Show screen if supported
            if (currentFragment != null) {
                try {
                    // add rather than replace keeps lower fragments in the container under the new
                    // one; addToBackStack gives each screen its own FragmentManager entry, which
                    // the pop methods remove one at a time.
                    activity.getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .add(R.id.flContainer, currentFragment, currentFragment.getClass().getName())
                            .commit();

                    // Added only after commit returns, so a failed commit leaves the list
                    // unchanged; commit throws IllegalStateException once the activity has saved
                    // its state, which the first catch takes.
                    backStack.add(new BackStackItem(screenType, currentFragment));
                } catch (IllegalStateException  e) {
                    String message = "Probably activity has been destroyed!" + e.getMessage();

                } catch (Exception e) {
                    String message = "Crash " + e.getMessage();
                }

            }

        } else {
            // Same screen is already on top: only refresh its data
            BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(getCurrentBackStackItem().tag);

            // The flag makes notifyCurrentScreen rebuild this fragment. The return skips the final
            // block, so the click lock is released here.
            if (fragment != null) {
                fragment.setDataUpdateFlag();
            }

            // Unless a redraw is pending, notifyCurrentScreen sees the data flag just set and
            // rebuilds the top fragment; a pending redraw is handled instead.
            notifyCurrentScreen();
            resetClickInProgress();
            ProgressDialogMgr.getInstance().dismiss();
            return;
        }

        // Update global state flags at the end (if new screen has been shown)
        if (screenType != Type.PLAYER) {
            // For PLAYER the click lock and the progress dialog are left as they are.
            resetClickInProgress();
            ProgressDialogMgr.getInstance().dismiss();
        }
    }

    /**
     * Clears screen backstack
     */
    public void clearBackStack() {
        // Walks the list from the bottom, removing each fragment found by tag in its own
        // transaction and popping one FragmentManager entry for it; items whose fragment is
        // missing cause no pop.
        for (int i = 0; i < backStack.size(); i++) {
            BackStackItem backStackItem = backStack.get(i);

            BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(backStackItem.tag);

            if (fragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                activity.getSupportFragmentManager().popBackStack();
            }
        }

        // The list is emptied even when some fragments were not found.
        backStack.clear();
    }

    /**
     * Clears screen backstack except home screen
     */
    public void clearBackStackExceptHome() {
        BackStackItem backStackItem;

        // The first pass removes the fragments of all non-HOME items while the list is unchanged,
        // so its indices stay valid; HOME fragments and their entries are kept.
        for (int i = 0; i < backStack.size(); i++) {
            backStackItem = backStack.get(i);

            if (backStackItem.screenType != Type.HOME) {
                BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(backStackItem.tag);

                if (fragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    activity.getSupportFragmentManager().popBackStack();

                    String removedMessage = backStackItem.tag + " is removed from backstack";
                    String countMessage = "getBackStackEntryCount: " + activity.getSupportFragmentManager().getBackStackEntryCount();
                }
            }
        }

        // Remove non-home items from backstack
        Iterator<BackStackItem> iterator = backStack.iterator();

        // The second pass drops the same non-HOME items from the list; removing through the
        // iterator keeps the walk valid while items are deleted.
        while (iterator.hasNext()) {
            backStackItem = iterator.next();

            if (backStackItem.screenType != Type.HOME) {
                iterator.remove();
            }
        }
    }

    public boolean getContentRefreshFlag() {
        return contentRefreshFlag;
    }

    public boolean getLoginProcessFlag() {
        return loginProcessFlag;
    }

    public boolean getPaymentActionFlag() {
        return paymentActionFlag;
    }

    public boolean getRedrawRequiredFlag() {
        return redrawRequiredFlag;
    }

    public boolean getShowRomaingWarningFlag() {
        return showRoamingWarningFlag;
    }

    public boolean isClickInProgress() {
        return clickInProgress;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * Notifies current screen about events
     */
    public void notifyCurrentScreen() {
        // A NullPointerException from the stack, a fragment lookup or the data store is caught and
        // printed, which ends this notification early.
        try {
            BackStackItem currentBackStackItem = getCurrentBackStackItem();

            if (currentBackStackItem != null) {
                BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(currentBackStackItem.tag);

                // Only the top fragment is handled; if the FragmentManager no longer holds it,
                // nothing happens.
                if (fragment != null) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                    // A pending redraw takes priority; the data and layout flags are not checked
                    // in this pass and stay set for a later one.
                    if (getRedrawRequiredFlag()) {
                        // For any screen but HOME, the fragment below is detached and reattached
                        // in the same transaction so it is rebuilt too; detach destroys a
                        // fragment's view and attach creates it again.
                        if (currentBackStackItem.screenType != Type.HOME) {
                            BackStackItem previousBackStackItem = getPreviousBackStackItem();

                            if (previousBackStackItem != null) {
                                BaseFragment previousFragment = (BaseFragment) activity.getSupportFragmentManager()
                                        .findFragmentByTag(previousBackStackItem.tag);

                                ft.detach(previousFragment).attach(previousFragment);
                            }
                        }

                        ft.detach(fragment).attach(fragment).commit();

                        // Cleared after the commit call, so one setRedrawRequiredFlag gives one
                        // redraw.
                        resetRedrawRequiredFlag();
                    } else {
                        // Any top screen whose class name contains DownloadsFr is rebuilt on every
                        // notification, whatever its own data flag was.
                        if (currentBackStackItem.tag.contains("DownloadsFr")) {
                            fragment.setDataUpdateFlag();
                        }

                        if (fragment.getDataUpdateFlag()) {
                            String message = "Fragment data update " + currentBackStackItem.tag;

                            // Update fragment content
                            activity.getSupportFragmentManager().beginTransaction();
                            // setAllowOptimization(false) turns off reordering of the operations
                            // in this transaction on Android O and later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ft.setAllowOptimization(false);
                            }
                            // commitAllowingStateLoss lets the rebuild go ahead even after the
                            // activity has saved its state; the data flag is then cleared so later
                            // notifications do not rebuild again until it is set anew.
                            ft.detach(fragment).attach(fragment).commitAllowingStateLoss();

                            fragment.resetDataUpdateFlag();
                        }

                        // Layout changes are applied in place through updateLayout, without
                        // detaching the fragment.
                        if (fragment.getLayoutUpdateFlag()) {
                            fragment.updateLayout();
                            fragment.resetLayoutUpdateFlag();
                        }

                        // Every notification that reaches a non-redraw HOME passes the root
                        // collection's name to Helper.gaSendScreenName.
                        if (currentBackStackItem.screenType == Type.HOME) {
                            final DataStore ds = DataStore.getInstance();
                            Helper.gaSendScreenName(activity, ds.getRootCollection().name);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes latest screen from backstack
     */
    public void popBackStack() {
        // Drops the top item and one FragmentManager entry together, then lets the screen now on
        // top refresh itself; on an empty stack only the progress dialog is dismissed.
        if (backStack.size() > 0) {
            backStack.remove(backStack.size() - 1);
            activity.getSupportFragmentManager().popBackStack();

            String message = "getBackStackEntryCount: " + activity.getSupportFragmentManager().getBackStackEntryCount();

            notifyCurrentScreen();
        }

        ProgressDialogMgr.getInstance().dismiss();
    }

    /**
     * Removes latest screens from backstack until matching screen type has been found
     *
     * @param popUntil Screen type to stop at
     */
    public void popBackStackUntil(Type popUntil) {
        // Walks down from the top and stops at the first item of the wanted type; index 0 is never
        // marked. With [HOME, MENU, LOGIN] and HOME, LOGIN and MENU are marked; if the type is
        // absent, every item above the bottom one is marked.
        for (int i = backStack.size() - 1; i > 0; i--) {
            BackStackItem backStackItem = backStack.get(i);

            if (backStackItem.screenType == popUntil) {
                break;
            } else {
                backStackItem.removalMark = true;
            }
        }

        // Remove marked from backstack and activity stack
        Iterator<BackStackItem> iterator = backStack.iterator();

        // Each marked item costs one FragmentManager pop, matching the one entry change added for
        // it.
        while (iterator.hasNext()) {
            BackStackItem backStackItem = iterator.next();

            if (backStackItem.removalMark) {
                String message = "Removing: " + backStackItem.screenType;

                iterator.remove();
                activity.getSupportFragmentManager().popBackStack();
            }
        }

        String message = "getBackStackEntryCount: " + activity.getSupportFragmentManager().getBackStackEntryCount();

        // The screen left on top then refreshes according to its flags.
        notifyCurrentScreen();

        ProgressDialogMgr.getInstance().dismiss();
    }

    /**
     * Refreshes screen backstack
     */
    public void refreshBackStack() {
        // Released first, so the lock is free whichever branch below runs.
        resetClickInProgress();

        final DataStore ds = DataStore.getInstance();

        try {
            // Decides by the screen below the top one; with fewer than two items
            // getPreviousBackStackItem returns null and the tag access throws
            // NullPointerException, handled by the catch below.
            BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(getPreviousBackStackItem().tag);

            if (fragment != null && getPreviousBackStackItem() != null) {
                Type previousScreenType = getPreviousBackStackItem().screenType;

                // TV list screens are marked for rebuild and the active TV collection is loaded
                // again through CollectionMgr; this branch pops nothing.
                if (previousScreenType == Type.TV_COLLECTION ||
                        previousScreenType == Type.TV_NOW_NEXT ||
                        previousScreenType == Type.TV_GUIDE) {
                    fragment.setDataUpdateFlag();
                    CollectionMgr.getInstance()
                                 .navigateToCollection(ds.getActiveTVCollection());
                } else if (previousScreenType == Type.TV_PROGRAM) {
                    // Detail screens are marked for rebuild and their asset is requested again by
                    // id from NavAssetMgr: the active program, channel, movie, show or music item,
                    // and for EPISODE_DETAILS the active show.
                    fragment.setDataUpdateFlag();
                    NavAssetMgr.getInstance()
                               .getAsset(ds.getActiveProgram().id);
                } else if (previousScreenType == Type.TV_CHANNEL) {
                    fragment.setDataUpdateFlag();
                    NavAssetMgr.getInstance()
                               .getAsset(ds.getActiveChannel().id);
                } else if(previousScreenType == Type.MOVIE_DETAILS) {
                    fragment.setDataUpdateFlag();
                    NavAssetMgr.getInstance()
                            .getAsset(ds.getActiveMovie().id);
                } else if(previousScreenType == Type.SHOW_DETAILS) {
                    fragment.setDataUpdateFlag();
                    NavAssetMgr.getInstance()
                            .getAsset(ds.getActiveShow().id);
                } else if(previousScreenType == Type.MUSIC_DETAILS) {
                    fragment.setDataUpdateFlag();
                    NavAssetMgr.getInstance()
                            .getAsset(ds.getActiveMusic().id);
                } else if(previousScreenType == Type.EPISODE_DETAILS) {
                    fragment.setDataUpdateFlag();
                    NavAssetMgr.getInstance()
                            .getAsset(ds.getActiveShow().id);
                } else if (previousScreenType == Type.SEASON ||
                        previousScreenType == Type.EPISODES) {
                    // The season or episodes fragment and any ShowAssetFr still held by the
                    // FragmentManager are both marked, then the current asset is requested again.
                    fragment.setDataUpdateFlag();
                    BaseFragment showFr = (BaseFragment) activity.getSupportFragmentManager()
                            .findFragmentByTag(ShowAssetFr.class.getName());

                    if (showFr != null) {
                        showFr.setDataUpdateFlag();
                    }

                    NavAssetMgr.getInstance()
                            .getAsset(ds.getCurrentAsset().id);
                } else if (previousScreenType == Type.PACKAGES) {
                    // Remove packages screen
                    getInstance().popBackStack();
                    // popBackStack above removed the top screen and notified the packages screen
                    // beneath it; the payment flag is then cleared and the packages collection
                    // loaded again.
                    getInstance().resetPaymentActionFlag();

                    // Reload packages collection
                    CollectionMgr.getInstance().navigateToCollection(ds.getAllPackagesCollection());
                } else {
                    // When the screen below is START, HOME is marked for rebuild and every screen
                    // above it is popped: [HOME, START, LOGIN] becomes [HOME].
                    if (previousScreenType == Type.START) {
                        // Refresh home screen collections
                        BaseFragment homeFragment = (BaseFragment) activity.getSupportFragmentManager()
                                .findFragmentByTag(HomeFr.class.getName());

                        if (homeFragment != null) {
                            homeFragment.setDataUpdateFlag();
                        }

                        // Remove screens above home
                        getInstance().popBackStackUntil(Type.HOME);

                        getInstance().resetLoginProcessFlag();
                    } else if (previousScreenType == Type.HOME) {
                        // Here the fragment below is HOME itself, so after it is marked,
                        // popBackStack's notification rebuilds it unless a redraw is pending.
                        fragment.setDataUpdateFlag();
                        getInstance().popBackStack();

                        getInstance().resetLoginProcessFlag();
                    } else {
                        // Remove current screen
                        getInstance().popBackStack();

                        getInstance().resetLoginProcessFlag();
                    }
                }
            }
        } catch (NullPointerException e) {
            // Reached when the previous item, a fragment or an active data-store item is missing;
            // the lock is released again, though it was already released on entry.
            e.printStackTrace();
            resetClickInProgress();
        }
    }

    /**
     * Refreshes current backstack after payment action
     */
    public void refreshBackStackAfterPaymentAction() {
        // Delegates directly; the payment flag is cleared only in the PACKAGES branch of
        // refreshBackStack.
        refreshBackStack();
    }

    /**
     * Refreshes current backstack after successful login
     */
    public void refreshBackStackAfterSuccessLogin() {
        // Set before the refresh; the refreshBackStack branches that pop screens clear it again,
        // while the TV and detail branches leave it set.
        getInstance().setLoginProcessFlag();

        refreshBackStack();
    }

    /**
     * Unlocks click events
     */
    public void resetClickInProgress() {
        clickInProgress = false;
    }

    /**
     * Resets data refresh flag
     */
    public void resetContentRefreshFlag() {
        contentRefreshFlag = false;
    }

    /**
     * Resets login in process flag
     */
    public void resetLoginProcessFlag() {
        loginProcessFlag = false;
    }

    /**
     * Resets payment in process flag
     */
    public void resetPaymentActionFlag() {
        paymentActionFlag = false;
    }

    /**
     * Resets redraw screen flag
     */
    public void resetRedrawRequiredFlag() {
        redrawRequiredFlag = false;
    }

    /**
     * Resets flag to show roaming warning screen
     */
    public void resetShowRomaingWarningFlag() {
        showRoamingWarningFlag = false;
    }

    /**
     * Locks click events
     */
    public void setClickInProgress() {
        // Paired with resetClickInProgress, which change and refreshBackStack call;
        // isClickInProgress exposes the current state.
        clickInProgress = true;
    }

    /**
     * Sets data refresh flag
     */
    public void setContentRefreshFlag() {
        // Only stored and exposed through getContentRefreshFlag; no method here reads it when
        // changing screens.
        contentRefreshFlag = true;
    }

    /**
     * Sets login in process flag
     */
    public void setLoginProcessFlag() {
        loginProcessFlag = true;
    }

    /**
     * Sets offline mode flag
     *
     * @param mode Offline mode
     */
    public void setOfflineMode(boolean mode) {
        // Only stored and exposed through isOfflineMode; screen changes here do not depend on it.
        offlineMode = mode;
    }

    /**
     * Sets payment in action flag
     */
    public void setPaymentActionFlag() {
        // Cleared in the PACKAGES branch of refreshBackStack, not when
        // refreshBackStackAfterPaymentAction is entered.
        paymentActionFlag = true;
    }

    /**
     * Sets redraw screen flag
     */
    public void setRedrawRequiredFlag() {
        // notifyCurrentScreen uses this on its next call to rebuild the top screen and the one
        // below it, then clears it.
        redrawRequiredFlag = true;
    }

    /**
     * Sets flag to show roaming warning screen
     */
    public void setShowRomaingWarningFlag() {
        // Only stored here and exposed through getShowRomaingWarningFlag; nothing in this class
        // shows a warning.
        showRoamingWarningFlag = true;
    }
}
