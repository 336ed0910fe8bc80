package tv.galderel.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import com.facebook.internal.FacebookInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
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

/**
 * J06 bootstrap to Home, J07 update prompt, J08 start screen, J09 exit from HOME and START, J81
 * welcome slider: one country with one partner, so the splash carries on by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BootstrapJobsTest {

    @Before
    public void hostCreatesTheManifestsProviders() {
        // Android creates the manifest's content providers before the app starts; Robolectric
        // leaves that to the test. The Facebook one initialises the SDK that LOGIN's button needs.
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
    }

    @After
    public void unpublish() {
        AppHost.startServer().publishVersion("2.0.0", "1.5.0");
    }

    @Test
    public void bootstrapLoadsConfigSettingsStringsAndTreeThenOpensHomeWithStartOnTop() throws Exception {
        AppHost.startAtHome();
        assertEquals(ScreenMgr.Type.START, AppHost.screen());
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);

        // api/config: the API base the server names is kept.
        assertTrue(prefs().getString("API_URI", "").contains("/p/11/"));
        // api/application: settings reach DisplayMgr and UIConfigMgr.
        assertEquals("UA-00000000-1", DisplayMgr.getInstance().getGATrackId());
        assertEquals(0xFF0E3B5C, UIConfigMgr.getInstance().getColors().primary);
        // api/resourcestrings
        assertEquals("Do you want to exit the application?", DataStore.getInstance().findResourceString("_msg_Application_Exit_"));
        // the root tree and the live entries' assets
        DataStore store = DataStore.getInstance();
        assertNotNull(store.getRootCollection());
        assertFalse(store.findCollectionBySlug(store.getRootCollection(), "watch-live-menu-item").assets.isEmpty());
        assertFalse(store.getWatchLiveURL().isEmpty());
        // the offline snapshot
        assertTrue(prefs().getString("OfflineData", "").contains("mobile-home"));
        assertFalse(AuthMgr.isLoggedIn());
    }

    @Test
    public void aStoredTokenIsRefreshedAndHomeOpensWithoutStart() throws Exception {
        ActivityController<MainActivity> controller = AppHost.startAtHome();
        logIn(controller.get(), "demo@mail.example", "demo1234");
        String stored = prefs().getString("TokenObject", "");
        assertNotEquals("", stored);

        controller.pause().stop().destroy();
        AppHost.startBehindLicence(true);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
        AppHost.settle(1000);
        assertEquals(ScreenMgr.Type.HOME, AppHost.screen());
        assertTrue(AuthMgr.isLoggedIn());
        String refreshed = prefs().getString("TokenObject", "");
        assertTrue(refreshed.contains("demo@mail.example"));
        assertNotEquals(stored, refreshed);
    }

    @Test
    public void aForcedUpdateOffersExitOrTheStore() throws Exception {
        AppHost.startServer().publishVersion("2.1.0", "2.1.0");
        ActivityController<MainActivity> controller = AppHost.startBehindLicence(true);
        assertTrue(waitForDialog(10000));
        assertEquals(ScreenMgr.Type.SPLASH, AppHost.screen());
        assertTrue(dialogTexts().contains("New Version Available"));
        assertTrue(dialogTexts().contains("Exit"));
        assertFalse(dialogTexts().contains("Update Later"));

        AppHost.tap(controller.get(), "Update Now");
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
        assertNull(ScreenMgr.getPreviousBackStackItem());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void theStartScreenLeadsToLoginAndSignup() throws Exception {
        ActivityController<MainActivity> controller = AppHost.startAtHome();
        Activity activity = controller.get();

        AppHost.tap(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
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
        logIn(activity, "demo@mail.example", "demo1234");

        activity.onBackPressed();
        AppHost.settle(300);
        assertTrue(dialogTexts().contains("Do you want to exit the application?"));
        AppHost.tap(activity, "No");
        assertNull(AppHost.dialog());
        assertEquals(ScreenMgr.Type.HOME, AppHost.screen());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AppHost.settle(300);
        AppHost.tap(activity, "Yes");
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backOnStartLeavesAtOnce() throws Exception {
        Activity activity = AppHost.startAtHome().get();
        activity.onBackPressed();
        AppHost.settle(300);
        assertNull(AppHost.dialog());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theWelcomeSliderShowsItsMessagesOverTheMutedLoopingVideo() throws Exception {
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

        ScreenMgr.getInstance().change(ScreenMgr.Type.WELCOME, null, false);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WELCOME, 3000));
        View welcome = top(controller.get());
        assertTrue(AppHost.texts(welcome).contains("Welcome to Galderel"));
        assertTrue(AppHost.texts(welcome).contains("Films, series, music and live TV in one place."));

        // The display hands the video view its surface.
        TextureView textureView = welcome.findViewById(R.id.textureView);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        AppHost.settle(500);
        assertNotNull(player[0]);
        assertTrue(player[0].isPlaying());
        assertTrue(player[0].isLooping());
        assertEquals(0f, shadowOf(player[0]).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player[0]).getRightVolume(), 0f);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
    }

    private static View top(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(ScreenMgr.getCurrentBackStackItem().tag).getView();
    }

    private static java.util.List<String> dialogTexts() {
        return AppHost.texts(AppHost.dialog().getWindow().getDecorView());
    }

    private static boolean waitForDialog(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (AppHost.dialog() == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        return AppHost.dialog() != null;
    }

    /** From START: LOGIN, the user's name and password, SIGN IN; waits for HOME. */
    private static void logIn(Activity activity, String username, String password) {
        AppHost.tap(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        View login = top(activity);
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        View button = AppHost.viewWithText(login.findViewById(R.id.rlBtnSignIn), "SIGN IN");
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
    }
}
