/*
 * Checks app behaviour outside the catalogue screens: the about and web pages, the debug screen,
 * offline start and recovery, roaming, analytics, the update check, expired sessions, security
 * alerts and the app's services and receivers. Every test starts MainActivity through atHome,
 * which records the controller in the static started list so closeActivities can tear it down
 * after the test. Most tests then log in through logIn, which walks the LOGIN screen to a landing
 * screen. State held outside the views, such as the security handler, the update task or the
 * activity's configuration, is reached by reflection on private fields. Asynchronous steps are
 * awaited by polling AppHost.settle until a deadline.
 */
package tv.galderel.vod;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSConnectionManager;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.auth.SecurityMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.EPGProgram;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.exoplayer.AudioPlayerService;
import tv.galderel.vod.exoplayer.ExoPlayerAudioActivity;
import tv.galderel.vod.exoplayer.SharedExoPlayer;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.HSSPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.dialogTexts;
import static tv.galderel.vod.AppHost.featured;
import static tv.galderel.vod.AppHost.menu;
import static tv.galderel.vod.AppHost.texts;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touchItem;

/**
 * J94 about pages, J95 web view, J96 debug screen, J97 offline recovery, J98 roaming, J99 analytics,
 * J100 update check, J101 errors, J102 HSS security alerts, J103 background parts.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /** The activities a test started; paused and destroyed after it, as the next test's app is alone. */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /**
     * Runs after each test. A controller the test has already destroyed, as j97 does with its
     * first one, may throw on pause, and the catch lets the loop go on to the rest. Clearing the
     * list keeps the next test from touching this test's activities.
     */
    @org.junit.After
    public void closeActivities() {
        for (ActivityController<MainActivity> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already past that state
            }
        }
        started.clear();
    }

    /**
     * Every start goes through here, so its controller is recorded for closeActivities.
     */
    private static ActivityController<MainActivity> atHome() throws Exception {
        ActivityController<MainActivity> c = AppHost.startAtHome();
        started.add(c);
        return c;
    }

    @Test
    public void j94AboutListsItsLinksThatOpenTheirPagesInTheWebView() throws Exception {
        MainActivity a = homeAs("demo@mail.example", "demo1234");
        menu(a, "ABOUT");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ABOUT, 5000));
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("About Us") && t.contains("Terms & Conditions")
                && t.contains("Campaigns") && t.contains("Privacy Policy"));
        touchItem(a, "Terms & Conditions");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 5000));
        WebView web = (WebView) top(a).findViewById(R.id.webView1);
        // The expected URL is built from the stub server's port, so only its path and the ml query
        // come from the app.
        assertEquals("http://127.0.0.1:" + AppHost.startServer().port() + "/en/about/terms-conditions?ml=true",
                shadowOf(web).getLastLoadedUrl());
        // Back from the web view returns to the about list it was opened from.
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ABOUT, 5000));
    }

    @Test
    public void j95BackFromThePageOfALoginRebuildsTheScreensForTheLoggedInUser() throws Exception {
        // This account lands on the web view straight after login, and the login-process flag
        // stays set while the page is shown.
        MainActivity a = homeAs("details@mail.example", "details1234", ScreenMgr.Type.WEB_VIEW);
        assertTrue(ScreenMgr.getInstance().getLoginProcessFlag());
        WebView web = (WebView) top(a).findViewById(R.id.webView1);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The page loaded is the url carried by the stored token.
        assertEquals(AuthMgr.getToken().url, shadowOf(web).getLastLoadedUrl());
        // A link on the page opens in the app's web view.
        String link = "http://127.0.0.1:" + AppHost.startServer().port() + "/en/about/privacy-policy?ml=true";
        // A return of true means the client took the link over, and the last loaded URL shows it
        // opened in the same web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // Leaving the page lands on HOME and clears the flag, with the user still logged in.
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        assertFalse(ScreenMgr.getInstance().getLoginProcessFlag());
        assertTrue(AuthMgr.isLoggedIn());
    }

    @Test
    public void j96DebugScreenShowsTheRunningAppsFiguresToTheUserTheSettingNames() throws Exception {
        // The device's id, which the SDK reads.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2a9c1e7b3d4a60");
        MainActivity a = homeAs("debuguser@mail.example", "debug1234");
        AppHost.click(a.findViewById(R.id.rlImgMenu));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 5000));
        // The debug entry in the menu is visible for this account.
        View debug = top(a).findViewById(R.id.rlImgDebug);
        assertEquals(View.VISIBLE, debug.getVisibility());
        AppHost.click(debug);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.DEBUG, 5000));
        List<String> t = texts(a);
        // The debug screen's texts include the device id set above and the stub server's base
        // address, along with the other values checked here.
        assertTrue(t.toString(), t.contains("5f2a9c1e7b3d4a60") && t.contains("Galderel TV")
                && t.contains("http://127.0.0.1:" + AppHost.startServer().port() + "/p/11/") && t.contains("UA-00000000-1"));
    }

    @Test
    public void j97OfflineModeGetsBackOnlineBeforeOpeningACollectionOrSaysItIsStillOffline() throws Exception {
        ActivityController<MainActivity> first = atHome();
        MainActivity a = logIn(first.get(), "demo@mail.example", "demo1234", ScreenMgr.Type.HOME);
        // The first activity is torn down before the offline start, so only the second one reacts
        // to what follows.
        first.pause().stop().destroy();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the shadow reports no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This start does not come from atHome, so its controller is added to started by hand.
        ActivityController<MainActivity> second = AppHost.startBehindLicence(true);
        started.add(second);
        a = second.get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        // With no network the app still reaches HOME, in offline mode.
        assertTrue(ScreenMgr.getInstance().isOfflineMode());

        menu(a, "MOVIES");
        // Opening a collection while offline shows the offline dialog instead of the screen.
        assertNotNull(AppHost.dialog());
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView())
                .contains("The internet connection appears to be offline."));
        AppHost.tap(a, "OK");

        shadowOf(cm).setActiveNetworkInfo(network);
        // Back on the network, but the server does not answer: one error, and still offline.
        String api = DeodApiClient.mApiUri;
        // Port 0 makes the system pick a free port. Closing the socket right after leaves a local
        // port with nothing listening, so API requests fail quickly with a refused connection.
        ServerSocket closed = new ServerSocket(0);
        DeodApiClient.setApiBaseUriFromService("http://127.0.0.1:" + closed.getLocalPort() + "/");
        closed.close();
        menu(a, "MOVIES");
        AppHost.settle(1000);
        // Only dialogs still showing are counted, not every dialog ever shown, to prove the failed
        // recovery showed its error once and did not stack a second dialog.
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(dialogTexts().contains("The internet connection appears to be offline."));
        AppHost.tap(a, "OK");
        assertTrue(ScreenMgr.getInstance().isOfflineMode());
        // The API base is put back so the next attempt reaches the stub server.
        DeodApiClient.setApiBaseUriFromService(api);

        // The token held while offline is kept for comparison after the recovery.
        String offlineToken = AuthMgr.getToken().accessToken;
        menu(a, "MOVIES");
        // The 10 second wait covers going back online, refreshing the token and loading the
        // collection.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_COLLECTION, 10000));
        assertFalse(ScreenMgr.getInstance().isOfflineMode());
        // The stored token was refreshed on the way.
        assertTrue(AuthMgr.isLoggedIn());
        assertFalse(offlineToken.equals(AuthMgr.getToken().accessToken));
    }

    @Test
    public void j98RoamingSetsTheFlagClosesThePlayerAndWarnsOnReturn() throws Exception {
        // The controller is needed here to pause the main activity under the player and restart it
        // later.
        ActivityController<MainActivity> main = controllerAs("demo@mail.example", "demo1234");
        MainActivity a = main.get();
        // Roaming on and then off shows the flag follows the reported service state both ways.
        roam(a, true);
        assertTrue(SecurityMgr.getInstance().isRoaming());
        roam(a, false);
        assertFalse(SecurityMgr.getInstance().isRoaming());

        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        AppHost.tap(a, "Preview");
        // The Preview tap only queues the player's intent, and the player activity is built from
        // it by hand. This local started is that Intent and hides the static list, so the player
        // is not recorded for closeActivities.
        Intent started = nextStarted(HSSPlayerActivity.class);
        // Main is paused and stopped, as it would be under the player.
        main.pause().stop();
        ActivityController<HSSPlayerActivity> player = Robolectric.buildActivity(HSSPlayerActivity.class, started).setup();
        AppHost.settle(500);
        roam(player.get(), true);
        assertTrue(SecurityMgr.getInstance().isRoaming());
        // Roaming while the player runs finishes it.
        assertTrue(player.get().isFinishing());

        player.pause();
        // On return, main shows the roaming message, looked up by its resource key among the data
        // store's strings.
        main.restart().resume();
        AppHost.settle(500);
        List<String> d = dialogTexts();
        assertTrue(d.toString(), d.contains(
                DataStore.getInstance().findResourceString("_msg_service_not_available_in_roaming_")));
    }

    /** The device reports a service state, roaming or not, to the activity's telephony listeners. */
    private static void roam(android.app.Activity activity, boolean roaming) {
        // Sets both the roaming flag and a ServiceState carrying it, so code reading either sees
        // the same value; the 300 ms settle lets listeners run.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState state = new ServiceState();
        state.setRoaming(roaming);
        shadowOf(tm).setIsNetworkRoaming(roaming);
        shadowOf(tm).setServiceState(state);
        AppHost.settle(300);
    }

    @Test
    public void j99ScreensAndTheWatchAndSubscribeEventsReachAnalytics() throws Exception {
        MainActivity a = homeAs("debuguser@mail.example", "debug1234");
        // The analytics instance here records the screens and events the app reports, and the test
        // reads them back.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(a);
        // The Login screen was reported while logging in.
        assertTrue(analytics.getCurrentScreens().contains("Login"));

        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        // The details screen is reported as movie: followed by the active movie's name.
        String movie = "movie:" + DataStore.getInstance().getActiveMovie().name;
        assertTrue(analytics.getCurrentScreens().toString(), analytics.getCurrentScreens().contains(movie));

        AppHost.tap(a, "Preview");
        nextStarted(HSSPlayerActivity.class);
        // The Preview tap logs a watch event once the player is being started.
        assertNotNull(event(analytics, "watch"));

        AppHost.tap(a, "Rent 48h");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 10000));
        Bundle subscribe = event(analytics, "subscribe");
        assertNotNull(subscribe);
        // The subscribe event carries the offer button's label as its item name.
        assertEquals("Rent 48h", subscribe.getString(FirebaseAnalytics.Param.ITEM_NAME));
    }

    @Test
    public void j100TheUpdateCheckRegistersWithTheActivityAndUnregistersOnPause() throws Exception {
        ActivityController<MainActivity> main = atHome();
        // Starting the activity registers the update check, and pausing clears it.
        assertNotNull(updateTask());
        main.pause();
        assertNull(updateTask());
        // Resuming and then a full teardown leave no task behind either.
        main.resume();
        main.pause().stop().destroy();
        assertNull(updateTask());
    }

    @Test
    public void j101ExpiredSessionShowsTheServersMessageAndARefusedRefreshLogsOut() throws Exception {
        MainActivity a = homeAs("demo@mail.example", "demo1234");
        // An access token the server does not accept brings the session-expired answer on the next
        // authorised request.
        AuthMgr.getToken().accessToken = "expired";
        AppHost.click(a.findViewById(R.id.rlImgMenu));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 5000));
        touchItem(a, "MY ACCOUNT");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 5000));
        touchItem(a, "Edit Profile");
        // Opening Edit Profile shows the server's expiry message, and after OK the app stays on My
        // Account.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Your session has expired. Please log in again."));
        AppHost.tap(a, "OK");
        assertEquals(ScreenMgr.Type.MY_ACCOUNT, AppHost.screen());

        // A refresh token the server no longer knows: the next start logs out, with no dialog.
        AuthMgr.getToken().refreshToken = "spent";
        // The token with the unknown refresh token is written where the app keeps it, as JSON
        // under TokenObject; commit writes synchronously, so the restart reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE).edit()
                .putString("TokenObject", new com.google.gson.Gson().toJson(AuthMgr.getToken())).commit();
        // Finishing the current activity leaves the restarted one alone.
        a.finish();
        started.add(AppHost.startBehindLicence(true));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertFalse(AuthMgr.isLoggedIn());
        assertNull(AppHost.dialog());
    }

    @Test
    public void j102SecurityAlertsShowWhileTheAppIsResumed() throws Exception {
        ActivityController<MainActivity> main = atHome();
        // An alert while paused must not reach the screen: either no dialog exists or none carries
        // the alert's text.
        main.pause();
        // The handler is called directly, the way a detected problem would be reported to it.
        securityHandler().onSecurityAlert("Rooted device");
        AppHost.settle(300);
        assertTrue(AppHost.dialog() == null || !dialogTexts().contains("Rooted device"));

        main.resume();
        securityHandler().onSecurityAlert("TV-out detected");
        AppHost.settle(300);
        assertNotNull(AppHost.dialog());
        List<String> d = dialogTexts();
        // While resumed, the alert shows in a dialog naming HSS and the alert's text, and its Ok
        // button closes it.
        assertTrue(d.toString(), d.contains("HSS") && d.contains("TV-out detected"));
        AppHost.tap(main.get(), "Ok");
        assertNull(AppHost.dialog());
    }

    @Test
    public void j103ServiceTimerFiresADueReminderAndItsEndIsBroadcast() throws Exception {
        MainActivity a = atHome().get();
        UserDataMgr data = UserDataMgr.getInstance();
        Reminder reminder = new Reminder();
        reminder.id = 7;
        // Due now: its start is the reminder offset (a setting) ahead, less a few seconds.
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        // The date is written in UTC with a literal Z, so the formatter's zone must be UTC for the
        // text to be right.
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // For example, with an offset of 300 seconds the start is 295 seconds from now, so the
        // reminder's moment, start less offset, passed 5 seconds ago.
        reminder.startDate = iso.format(new java.util.Date(System.currentTimeMillis()
                + (data.getReminderOffset(a) - 5) * 1000L));
        reminder.program = new EPGProgram();
        reminder.program.title = "Evening News";
        reminder.channel = new Asset();
        reminder.channel.name = "Galderel One";
        ArrayList<Reminder> list = new ArrayList<>();
        list.add(reminder);
        // The reminder list is stored through the data manager for the service to find.
        data.setReminders(a, list);

        // Creating the service starts its timer; the loop waits up to 5 seconds for the reminder's
        // dialog.
        ServiceController<DeodService> service = Robolectric.buildService(DeodService.class).create();
        long end = System.currentTimeMillis() + 5000;
        while (AppHost.dialog() == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        List<String> d = dialogTexts();
        assertTrue(d.toString(), d.toString().contains("Evening News") && d.toString().contains("Galderel One"));
        // The fired reminder is marked notified in the stored list.
        assertTrue(data.getReminders(a).get(0).isNotified);

        service.destroy();
        // Destroying the service sends a broadcast, and the newest broadcast sent is checked for
        // its action.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.deod", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void j103ListenLivePlaysInTheForegroundServiceUntilTheTaskIsRemoved() throws Exception {
        MainActivity a = homeAs("demo@mail.example", "demo1234");
        AppHost.click(AppHost.viewWithText(top(a), "Listen Live"));
        Intent started = nextStarted(ExoPlayerAudioActivity.class);
        // The audio activity is built from the intent the Listen Live tap queued; starting it asks
        // for the audio service and sets up the shared player.
        Robolectric.buildActivity(ExoPlayerAudioActivity.class, started).setup();
        Intent service = AppHost.startedService(AudioPlayerService.class);
        assertNotNull(service);
        assertNotNull(SharedExoPlayer.getInstance().getPlayer());

        // The service is created from the intent the activity sent, and it runs in the foreground
        // with a notification.
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, service).create();
        AppHost.settle(300);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // Removing the task releases the shared player.
        controller.get().onTaskRemoved(started);
        assertNull(SharedExoPlayer.getInstance().getPlayer());
    }

    @Test
    public void j103ConnectivityChangesReachTheSdkAndTheWifiOnlyDownloadQueue() throws Exception {
        atHome();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // At start the connection manager sees the default network as connected.
        assertTrue(HSSConnectionManager.getInstance().isConnected());
        // No active network makes it report disconnected.
        network(cm, null);
        assertFalse(HSSConnectionManager.getInstance().isConnected());

        // Downloads go over Wi-Fi only (the default download setting): on a mobile network one waits.
        long id = HSSAgent.getDownloadManager().addDownload(
                "http://127.0.0.1:" + AppHost.startServer().port() + "/p/11/media/v/101/main/main-dash-hd.mpd", false);
        // On a connected mobile network the manager is connected again, but the download stays
        // WAITING.
        network(cm, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(HSSConnectionManager.getInstance().isConnected());
        assertEquals(HSSDownloadState.WAITING, HSSAgent.getDownloadManager().getDownload(id).getState());
        // On Wi-Fi the queue may start the download; the loop waits up to 3 seconds for it to
        // leave WAITING.
        network(cm, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        long end = System.currentTimeMillis() + 3000;
        while (!started(id) && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertTrue(started(id));
        // Deleting the download removes it from the download manager once the check is done.
        HSSAgent.getDownloadManager().deleteDownload(id);
    }

    /** The download left the queue's waiting state (running, or done, or failed on its way). */
    private static boolean started(long id) {
        com.cytavex.hss.HSSDownload d = HSSAgent.getDownloadManager().getDownload(id);
        // A set error counts as leaving the wait even if the state still reads WAITING.
        return d.getState() != HSSDownloadState.WAITING || d.getError() != null;
    }

    /** The device's network changes and the system says so. */
    private static void network(ConnectivityManager cm, NetworkInfo info) {
        // The shadow only changes what the manager returns. The broadcast is what lets registered
        // receivers learn of the change, and the settle lets them run.
        shadowOf(cm).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle(300);
    }

    @Test
    public void j103RotationDismissesTheOptionsDialogAndRedrawsTheScreen() throws Exception {
        ActivityController<MainActivity> main = controllerAs("demo@mail.example", "demo1234");
        MainActivity a = main.get();
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        AppHost.tap(a, "Watch");
        assertNotNull(AppHost.dialog());
        View before = top(a);

        // The device turns: the configuration the host gave the activity, in landscape.
        Field current = android.app.Activity.class.getDeclaredField("mCurrentConfig");
        current.setAccessible(true);
        // The activity's current configuration comes from its private field and is copied, so the
        // change differs from it only in orientation.
        Configuration landscape = new Configuration((Configuration) current.get(a));
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange hands the new configuration to the running activity; a == main.get()
        // below shows it was not recreated.
        main.configurationChange(landscape);
        AppHost.settle(500);
        assertTrue(a == main.get());
        // The options dialog is gone and the screen stays on details, but its top view is a new
        // one, so the screen was redrawn.
        assertNull(AppHost.dialog());
        assertEquals(ScreenMgr.Type.MOVIE_DETAILS, AppHost.screen());
        assertTrue(before != top(a));
    }

    // --- helpers: the user's taps on this app's screens

    private static MainActivity homeAs(String user, String password) throws Exception {
        return homeAs(user, password, ScreenMgr.Type.HOME);
    }

    /** Starts at START over HOME and logs in through LOGIN, landing on the given screen. */
    private static MainActivity homeAs(String user, String password, ScreenMgr.Type landing) throws Exception {
        // atHome records the controller, so this activity is torn down after the test.
        return logIn(atHome().get(), user, password, landing);
    }

    /**
     * Like homeAs landing on HOME, but it returns the controller for tests that drive the
     * activity's lifecycle.
     */
    private static ActivityController<MainActivity> controllerAs(String user, String password) throws Exception {
        ActivityController<MainActivity> c = atHome();
        logIn(c.get(), user, password, ScreenMgr.Type.HOME);
        return c;
    }

    /**
     * Starts from the screen with the LOGIN button, fills both fields and taps the SIGN IN text
     * inside the sign-in button. It returns the same activity once the landing screen is on top,
     * and fails after 10 seconds.
     */
    private static MainActivity logIn(MainActivity a, String user, String password, ScreenMgr.Type landing) {
        AppHost.tap(a, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 10000));
        ((EditText) top(a).findViewById(R.id.etUsername)).setText(user);
        ((EditText) top(a).findViewById(R.id.etPassword)).setText(password);
        AppHost.click(AppHost.viewWithText(top(a).findViewById(R.id.rlBtnSignIn), "SIGN IN"));
        assertTrue(AppHost.waitFor(landing, 10000));
        return a;
    }

    private static com.cytavex.hss.handlers.HSSSecurityHandler securityHandler() throws Exception {
        // Reads the agent's singleton from its static sInstance field, then that instance's
        // mSecurityHandler; both are private, and a renamed field throws NoSuchFieldException.
        Field f = HSSAgent.class.getDeclaredField("mSecurityHandler");
        f.setAccessible(true);
        Field i = HSSAgent.class.getDeclaredField("sInstance");
        i.setAccessible(true);
        return (com.cytavex.hss.handlers.HSSSecurityHandler) f.get(i.get(null));
    }

    /** HockeyApp's pending update check (the library's own state). */
    private static Object updateTask() throws Exception {
        // A static field, so it is read with a null receiver; null means no check is pending.
        Field f = net.hockeyapp.android.UpdateManager.class.getDeclaredField("updateTask");
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Returns the bundle of the first event logged under the name, or null when none was logged.
     */
    private static Bundle event(FirebaseAnalytics analytics, String name) {
        for (Pair<String, Bundle> e : analytics.getLoggedEvents()) {
            if (name.equals(e.first)) {
                return e.second;
            }
        }
        return null;
    }

    /**
     * Drains the application's queue of started activities, polling every 100 ms for up to 10
     * seconds, until an intent whose component class is the given type comes up. Intents for other
     * activities are taken off the queue and dropped on the way, and none in time fails with an
     * AssertionError.
     */
    private static Intent nextStarted(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
            AppHost.settle(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }
}
