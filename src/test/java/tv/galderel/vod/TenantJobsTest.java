/*
 * Drives the app's start-up under Robolectric against a stub server. Each test launches
 * MainActivity through AppHost, either straight to the start screen or held before the country
 * choice. It then taps views by their text, waits for ScreenMgr to reach a screen type, and checks
 * shared preferences, singletons and dialogs. Tenant state is planted before launch as the Gson
 * form of a UserTenantConfig in the app's preferences, and read back the same way. Versions
 * published on the server decide whether an update prompt appears, and a lost network is simulated
 * by clearing the active network info.
 */
package tv.galderel.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.dialogTexts;
import static tv.galderel.vod.AppHost.tapTop;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.waitForDialog;

/**
 * The start and tenant jobs: J02 tenant bootstrap, J03 offline start, J04 select country, J05
 * select partner, J06 bootstrap to Home, J07 update prompt, J08 start screen, J09 exit, J81 welcome
 * slider. tenants.json offers Cyprus (Galderel TV, and Galderel Sports inactive) and Greece
 * (Galderel Hellas), or Cyprus with Galderel TV alone (startBehindLicence(true)). The z tests stop
 * the stub server (offline, the app's requests must fail too), so the tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TenantJobsTest {

    /**
     * Runs after every test, because the update tests publish newer versions; republishing this
     * pair restores the state in which the other tests reach their screens with no update dialog.
     */
    @After
    public void unpublish() {
        AppHost.startServer().publishVersion("2.0.0", "1.5.0");
    }

    @Test
    public void bootstrapLoadsConfigSettingsStringsAndTreeThenOpensHomeWithStartOnTop() throws Exception {
        // startAtHome leaves START on screen with HOME directly beneath it in the back stack,
        // which the next two assertions pin down.
        AppHost.startAtHome();
        assertEquals(ScreenMgr.Type.START, AppHost.screen());
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);

        // api/config: the API base the server names is kept.
        assertTrue(prefs().getString("API_URI", "").contains("/p/11/"));
        // api/application: settings reach DisplayMgr and UIConfigMgr.
        assertEquals("UA-00000000-1", DisplayMgr.getInstance().getGATrackId());
        // The expected colour is an int literal that includes the opaque alpha byte, so the
        // primary colour UIConfigMgr holds must carry that byte too.
        assertEquals(0xFF0E3B5C, UIConfigMgr.getInstance().getColors().primary);
        // api/resourcestrings
        assertEquals("Do you want to exit the application?", DataStore.getInstance().findResourceString("_msg_Application_Exit_"));
        // the root tree and the live entries' assets
        DataStore store = DataStore.getInstance();
        assertNotNull(store.getRootCollection());
        // The live entry is found by slug under the root collection, and its asset list must be
        // filled, not just the collection present.
        assertFalse(store.findCollectionBySlug(store.getRootCollection(), "watch-live-menu-item").assets.isEmpty());
        assertFalse(store.getWatchLiveURL().isEmpty());
        // the offline snapshot
        assertTrue(prefs().getString("OfflineData", "").contains("mobile-home"));
        // Bootstrapping alone logs nobody in.
        assertFalse(AuthMgr.isLoggedIn());
    }

    @Test
    public void aStoredTokenIsRefreshedAndHomeOpensWithoutStart() throws Exception {
        ActivityController<MainActivity> controller = AppHost.startAtHome();
        logIn(controller.get(), "demo@mail.example", "demo1234");
        String stored = prefs().getString("TokenObject", "");
        assertNotEquals("", stored);

        // Tearing down the first activity before starting another acts as a restart; only what was
        // written to preferences carries the login across.
        controller.pause().stop().destroy();
        AppHost.startBehindLicence(true);
        // HOME comes up without START above it, because a stored token is present.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
        AppHost.settle(1000);
        assertEquals(ScreenMgr.Type.HOME, AppHost.screen());
        assertTrue(AuthMgr.isLoggedIn());
        String refreshed = prefs().getString("TokenObject", "");
        assertTrue(refreshed.contains("demo@mail.example"));
        // The new token differs from the stored one yet still names the same user, so a refresh
        // took place rather than a reuse of the old value.
        assertNotEquals(stored, refreshed);
    }

    @Test
    public void aForcedUpdateOffersExitOrTheStore() throws Exception {
        // Both published versions are raised to the same value, which yields the forced prompt;
        // the optional test below raises only the first.
        AppHost.startServer().publishVersion("2.1.0", "2.1.0");
        ActivityController<MainActivity> controller = AppHost.startBehindLicence(true);
        assertTrue(waitForDialog(10000));
        // The prompt is shown while SPLASH is still the current screen.
        assertEquals(ScreenMgr.Type.SPLASH, AppHost.screen());
        assertTrue(dialogTexts().contains("New Version Available"));
        assertTrue(dialogTexts().contains("Exit"));
        assertFalse(dialogTexts().contains("Update Later"));

        AppHost.tap(controller.get(), "Update Now");
        // Update Now finishes the activity and starts a view intent for the store page of the
        // app's package.
        assertTrue(controller.get().isFinishing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=tv.galderel.vod", store.getDataString());
    }

    @Test
    public void anOptionalUpdateLaterOpensHomeOnly() throws Exception {
        AppHost.startServer().publishVersion("2.1.0", "1.5.0");
        ActivityController<MainActivity> controller = AppHost.startBehindLicence(true);
        assertTrue(waitForDialog(10000));
        assertTrue(dialogTexts().contains("Update Later"));

        AppHost.tap(controller.get(), "Update Later");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));
        // No back-stack item lies under HOME, so this path skips START entirely, unlike
        // startAtHome.
        assertNull(ScreenMgr.getPreviousBackStackItem());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void theStartScreenLeadsToLoginAndSignup() throws Exception {
        ActivityController<MainActivity> controller = AppHost.startAtHome();
        Activity activity = controller.get();

        AppHost.tap(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        // Back from LOGIN returns to START, which shows that LOGIN was pushed on top of it.
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 3000));

        AppHost.tap(activity, "SIGN UP");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SIGNUP, 3000));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnHomeAsksAndYesLeaves() throws Exception {
        ActivityController<MainActivity> controller = AppHost.startAtHome();
        Activity activity = controller.get();
        // The login matters: back on HOME asks before leaving, whereas back on START leaves at
        // once, as the later test shows.
        logIn(activity, "demo@mail.example", "demo1234");

        activity.onBackPressed();
        // The pause lets the dialog opened by the back press come up before its texts are read.
        AppHost.settle(300);
        assertTrue(dialogTexts().contains("Do you want to exit the application?"));
        AppHost.tap(activity, "No");
        // No closes the dialog and leaves HOME and the activity as they were.
        assertNull(AppHost.dialog());
        assertEquals(ScreenMgr.Type.HOME, AppHost.screen());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AppHost.settle(300);
        AppHost.tap(activity, "Yes");
        assertTrue(activity.isFinishing());
        // Yes starts the home-category intent, handing the device back to the launcher instead of
        // only popping a screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backOnStartLeavesAtOnce() throws Exception {
        // Without a login START is on top, and back there exits with no dialog.
        Activity activity = AppHost.startAtHome().get();
        activity.onBackPressed();
        AppHost.settle(300);
        assertNull(AppHost.dialog());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theWelcomeSliderShowsItsMessagesOverTheMutedLoopingVideo() throws Exception {
        // A one-element array lets the anonymous listener hand the created player to the test
        // method, since locals captured by an inner class must be effectively final.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = mediaPlayer;
            }
        });
        // The host's media player knows the clip (8 s, ready 100 ms after prepare).
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(8000, 100);
            }
        });
        ActivityController<MainActivity> controller = AppHost.startAtHome();

        // WELCOME is pushed directly through ScreenMgr rather than reached by a tap.
        ScreenMgr.getInstance().change(ScreenMgr.Type.WELCOME, null, false);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WELCOME, 3000));
        View welcome = top(controller.get());
        assertTrue(AppHost.texts(welcome).contains("Welcome to Galderel"));
        assertTrue(AppHost.texts(welcome).contains("Films, series, music and live TV in one place."));

        // The display hands the video view its surface.
        TextureView textureView = welcome.findViewById(R.id.textureView);
        // The surface callback is invoked by hand. The 500 ms settle that follows covers the 100
        // ms prepare delay set above, after which the player must be playing.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        AppHost.settle(500);
        assertNotNull(player[0]);
        assertTrue(player[0].isPlaying());
        assertTrue(player[0].isLooping());
        // Both channel volumes must be exactly 0, as the delta of 0 demands, so the clip is muted.
        assertEquals(0f, shadowOf(player[0]).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player[0]).getRightVolume(), 0f);
    }

    @Test
    public void aCountryWithOnePartnerIsChosenWithIt() throws Exception {
        // Without the argument, two countries are offered and no tenant is saved, so the country
        // picker appears.
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 5000));
        List<String> texts = AppHost.texts(top(activity));
        assertTrue(texts.contains("Select your country"));
        assertTrue(texts.contains("Cyprus"));
        assertTrue(texts.contains("Greece"));

        // Greece has one partner, so CONTINUE skips the partner list and saves that partner
        // straight away.
        tapTop(activity, "Greece");
        tapTop(activity, "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);
        UserTenantConfig saved = savedTenant();
        // Country 2 and partner 21 are the ids the saved config must hold for Greece and its only
        // partner.
        assertEquals(2, saved.country.id);
        assertEquals(21, saved.partner.id);
    }

    @Test
    public void onlyAnActivePartnerCanBeChosenAndContinueWaitsForAChoice() throws Exception {
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 5000));
        // CONTINUE with no country selected leaves COUNTRIES on screen.
        tapTop(activity, "CONTINUE");
        assertEquals(ScreenMgr.Type.COUNTRIES, AppHost.screen());

        tapTop(activity, "Cyprus");
        tapTop(activity, "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PARTNERS, 3000));
        List<String> texts = AppHost.texts(top(activity));
        assertTrue(texts.contains("Select your provider"));
        assertTrue(texts.contains("Galderel TV"));
        // The inactive partner is left out of the list.
        assertFalse(texts.contains("Galderel Sports"));

        tapTop(activity, "CONTINUE");
        AppHost.settle(500);
        assertEquals(ScreenMgr.Type.PARTNERS, AppHost.screen());
        // Nothing is written until a partner is both selected and confirmed.
        assertNull(savedTenant());

        tapTop(activity, "Galderel TV");
        tapTop(activity, "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);
        assertEquals(11, savedTenant().partner.id);
    }

    @Test
    public void aSavedTenantIsMatchedAgainByIdAndRewritten() throws Exception {
        // Same country and partner ids as the server's list, but with a stale name and a URL on
        // port 9 rather than the stub server's port, so the rewrite can be seen.
        saveTenant(1, "Cyprus", 11, "Galderel Old Name", "Active", "http://127.0.0.1:9/p/11/");
        AppHost.startBehindLicence();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);
        UserTenantConfig saved = savedTenant();
        // Matched on partner id, the saved entry takes the name and URL from the fresh list.
        assertEquals("Galderel TV", saved.partner.name);
        assertTrue(saved.partner.url.endsWith("/p/11/"));
        assertFalse(saved.partner.url.contains(":9/"));
    }

    @Test
    public void anInactiveSavedPartnerAsksAndYesGoesToCountries() throws Exception {
        // Partner 12 is inactive in the tenant list although the saved copy says Active, so the
        // status from the server is what counts.
        saveTenant(1, "Cyprus", 12, "Galderel Sports", "Active", "http://127.0.0.1:9/p/12/");
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(waitForDialog(5000));
        assertTrue(dialogTexts().contains("Your provider is currently unavailable. Do you want to select another provider?"));

        AppHost.tap(activity, "Yes");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 3000));
    }

    @Test
    public void anInactiveSavedPartnerAsksAndNoCarriesOn() throws Exception {
        saveTenant(1, "Cyprus", 12, "Galderel Sports", "Active", "http://127.0.0.1:9/p/12/");
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(waitForDialog(5000));

        AppHost.tap(activity, "No");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        // Declining keeps the inactive partner saved, and start-up goes on with it.
        assertEquals(12, savedTenant().partner.id);
    }

    @Test
    public void aSavedPartnerNoLongerOfferedAsksToChooseAgain() throws Exception {
        // The country was renamed too, and the partner's old API still answers.
        saveTenant(1, "Kypros", 13, "Galderel Gone", "Active", "http://127.0.0.1:" + AppHost.startServer().port() + "/p/11/");
        // Partner 13 is in no country of the list, so the id match fails even though the saved URL
        // reaches the running stub server.
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(waitForDialog(5000));
        assertTrue(dialogTexts().contains("Your provider is no longer offered. Please select your country and provider again."));
        // During these 3 s the app must not move on by itself while the message is shown.
        AppHost.settle(3000);
        assertEquals(ScreenMgr.Type.SPLASH, AppHost.screen());

        AppHost.tap(activity, "OK");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 3000));
    }

    @Test
    public void aSavedPartnerNoLongerOfferedGivesWayToTheOnlyOneLeft() throws Exception {
        saveTenant(2, "Greece", 21, "Galderel Hellas", "Active", "http://127.0.0.1:9/p/21/");
        // The single-country list has no Greek partner, and since one partner remains the app
        // switches to it without a dialog.
        AppHost.startBehindLicence(true);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(11, savedTenant().partner.id);
    }

    @Test
    public void backOnCountriesLeavesAtOnce() throws Exception {
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 5000));
        // Back on the country list exits at once, like back on START.
        activity.onBackPressed();
        AppHost.settle(300);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void offlineWithASavedTenantOpensHomeWithTheLastUser() throws Exception {
        ActivityController<MainActivity> controller = AppHost.startAtHome();
        logIn(controller.get(), "demo@mail.example", "demo1234");
        controller.pause().stop().destroy();

        // Offline, the tenant and the token saved by the online run are enough to reach HOME and
        // restore the same user.
        goOffline();
        AppHost.startBehindLicence(true);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        assertTrue(AuthMgr.isLoggedIn());
        assertEquals("demo@mail.example", AuthMgr.getCurrentUser().username);
    }

    @Test
    public void offlineWithoutASavedTenantSaysSoAndFinishes() throws Exception {
        // With no saved tenant there is nothing to start from offline, so the app stays on SPLASH
        // with a message and finishes on OK.
        goOffline();
        Activity activity = AppHost.startBehindLicence(true).get();
        assertEquals(ScreenMgr.Type.SPLASH, AppHost.screen());
        List<String> texts = AppHost.texts(AppHost.dialog().getWindow().getDecorView());
        assertTrue(texts.contains("The internet connection appears to be offline."));

        AppHost.tap(activity, "OK");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void z1_offlineWithASavedTenantButNothingStoredStaysOnTheSplashWhereBackLeaves() throws Exception {
        // A full online start saves the tenant and the offline snapshot; removing OfflineData
        // leaves only the tenant.
        AppHost.startAtHome().pause().stop().destroy();
        prefs().edit().remove("OfflineData").commit();

        goOffline();
        // Stopping the stub server makes any request the app still sends fail too; every test
        // after this must cope with a stopped server, which is why the z tests sort last by name.
        AppHost.startServer().stop();
        Activity activity = AppHost.startBehindLicence(true).get();
        AppHost.settle(1500);
        assertEquals(ScreenMgr.Type.SPLASH, AppHost.screen());
        // With neither network nor snapshot, no dialog appears and the app stays on SPLASH.
        assertNull(AppHost.dialog());

        activity.onBackPressed();
        AppHost.settle(300);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void z2_aFailedDownloadOfTheTenantsShowsItsErrorAndLeaves() throws Exception {
        AppHost.startServer().stop();
        Activity activity = AppHost.startBehindLicence().get();
        // A polling loop bounded to 10 s of wall-clock time. If no dialog shows, the next line
        // fails with a NullPointerException rather than an assertion.
        long end = System.currentTimeMillis() + 10000;
        while (AppHost.dialog() == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        List<String> texts = AppHost.texts(AppHost.dialog().getWindow().getDecorView());
        assertTrue(texts.contains("Connection error (40000)"));
        assertEquals(ScreenMgr.Type.SPLASH, AppHost.screen());

        // This dialog's button is labelled Ok, in a different case from the OK used elsewhere in
        // this class.
        AppHost.tap(activity, "Ok");
        assertTrue(activity.isFinishing());
    }

    private static SharedPreferences prefs() {
        // Uses the preferences file the app reads under its package name. Robolectric gives each
        // test a fresh application, so entries planted or checked here belong to the current test
        // only.
        return RuntimeEnvironment.getApplication().getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
    }

    /** The device loses its network. */
    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, getActiveNetworkInfo returns null, which is how the
        // platform reports no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** What an earlier run saved (TenantMgr.writeTenantPreferences' form). */
    private static void saveTenant(int countryId, String countryName, int partnerId, String partnerName,
                                   String status, String url) {
        // The country holds only the given partner, and the same partner object is also the
        // config's chosen one; commit writes synchronously, so the entry is in place before the
        // app starts.
        Partner partner = new Partner();
        partner.id = partnerId;
        partner.name = partnerName;
        partner.status = status;
        partner.url = url;
        Country country = new Country();
        country.id = countryId;
        country.name = countryName;
        country.partners = new ArrayList<>();
        country.partners.add(partner);
        prefs().edit().putString("UserTenantConfig", new Gson().toJson(new UserTenantConfig(country, partner))).commit();
    }

    private static UserTenantConfig savedTenant() {
        // Returns null when nothing is stored, because Gson yields null for the empty default
        // string; the partner test relies on this with assertNull.
        return new Gson().fromJson(prefs().getString("UserTenantConfig", ""), UserTenantConfig.class);
    }

    /** From START: LOGIN, the user's name and password, SIGN IN; waits for HOME. */
    private static void logIn(Activity activity, String username, String password) {
        AppHost.tap(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        View login = top(activity);
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // The SIGN IN label may not take clicks itself, so the loop climbs to the first clickable
        // ancestor and clicks that.
        View button = AppHost.viewWithText(login.findViewById(R.id.rlBtnSignIn), "SIGN IN");
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        // Allows up to 10 s for the login request and the switch to HOME.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
    }
}
