package tv.galderel.vod;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.HSSPlayerActivity;
import tv.galderel.vod.hssPlayer.cast.ExpandedControlsActivity;
import tv.galderel.vod.hssPlayer.cast.ThemeableMediaRouteActionProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.featured;

/**
 * J90-J93: Cast, as the demo user (owns Harbour Lights) on a device with Google Play services and a
 * Cast device to pick; and the Play services check on one without.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {

    private static final String NAMESPACE = "urn:x-cast:tv.deod.vod";

    @After
    public void endTheSession() {
        // The Cast framework is one per process, as the tests' app is: a session left open would
        // still be current for the next test's app. End it as the TV would, and let the bookmarks
        // go out, so no earlier app still holds a title to cast.
        if (sessions().getCurrentCastSession() != null) {
            String role = sessions().getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getMetadata()
                    .getString("videoRole");
            int before = bookmarks(role).size();
            sessions().endCurrentSession(true);
            bookmarksSince(role, before, 2);
        }
    }

    @Test
    public void j90RouteButtonInThePlayerAndAChosenRouteCastsTheTitle() throws Exception {
        givePlayServices();
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        assertNotNull(a.findViewById(R.id.castMiniController));
        watchOnline(a, 0, "Watch");
        Intent started = AppHost.nextActivity(HSSPlayerActivity.class);
        int before = bookmarks().size();
        HSSPlayerActivity player = Robolectric.buildActivity(HSSPlayerActivity.class, started).setup().get();
        AppHost.settle(500);
        ThemeableMediaRouteActionProvider provider = (ThemeableMediaRouteActionProvider) MenuItemCompat
                .getActionProvider(shadowOf(player).getOptionsMenu().findItem(R.id.media_route_menu_item));
        assertNotNull(provider.getMediaRouteButton());

        // The user picks the TV in the route chooser; the Cast framework starts a session with it.
        CastDevice tv = new CastDevice("Living Room TV");
        Bundle extras = new Bundle();
        tv.putInBundle(extras);
        MediaRouter.getInstance(player).selectRoute(new MediaRouter.RouteInfo("Living Room TV", extras));
        CastSession session = sessions().startSession(tv);
        AppHost.settle(300);
        assertTrue(player.isFinishing());
        assertEquals("Harbour Lights", session.getRemoteMediaClient().getMediaInfo().getMetadata()
                .getString(MediaMetadata.KEY_TITLE));
        AppHost.nextActivity(ExpandedControlsActivity.class);
        // The local player's start and close: load, pause, unload.
        assertEquals(Arrays.asList("load", "pause", "unload"), bookmarksSince(before, 3));
    }

    @Test
    public void j91WithASessionWatchingSendsTheTitleToTheTvWhichItAnswersWithBookmarks() throws Exception {
        givePlayServices();
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        CastSession session = sessions().startSession(new CastDevice("Living Room TV"));
        int before = bookmarks().size();
        watchOnline(a, 0, "Watch");
        Intent started = AppHost.nextActivity(ExpandedControlsActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The raised screen shows the title, and its button pauses and plays it on the TV.
        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class, started).setup().get();
        assertEquals(Arrays.asList("Harbour Lights", "Pause"), AppHost.texts(controls.getWindow().getDecorView()));
        AppHost.tap(controls, "Pause");
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, session.getRemoteMediaClient().getMediaStatus().getPlayerState());
        AppHost.tap(controls, "Play");
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, session.getRemoteMediaClient().getMediaStatus().getPlayerState());
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        MediaMetadata meta = media.getMetadata();
        assertEquals("Harbour Lights", meta.getString(MediaMetadata.KEY_TITLE));
        assertEquals(101, meta.getInt("assetId"));
        assertEquals("main", meta.getString("videoRole"));
        String poster = meta.getImages().get(0).getUrl().toString();
        assertTrue(poster, poster.startsWith("http://127.0.0.1:" + AppHost.startServer().port() + "/media/"));
        assertEquals("https://wv-keyos.licensekeyserver.com", media.getCustomData().getString("licenseUrl"));
        String auth = new String(android.util.Base64.decode(media.getCustomData().getString("licenseCustomData"), 0));
        assertTrue(auth, auth.contains("<Asset>101</Asset><Role>main</Role>"));
        assertEquals(0, session.getRemoteMediaClient().getMediaStatus().getStreamPosition());

        // The receiver asks whether the app is still there.
        session.receiveMessage(NAMESPACE, "Alive");
        assertEquals(Arrays.asList("AliveResponse"), session.getSentMessages(NAMESPACE));
        assertEquals(Arrays.asList("play"), bookmarksSince(before, 1));
    }

    @Test
    public void j92WatchingTheTitleBeingCastRaisesTheControlsWithoutANewRequest() throws Exception {
        givePlayServices();
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        CastSession session = sessions().startSession(new CastDevice("Living Room TV"));
        watchOnline(a, 0, "Watch");
        AppHost.nextActivity(ExpandedControlsActivity.class);
        MediaInfo cast = session.getRemoteMediaClient().getMediaInfo();

        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Watch Online");
        Intent raised = AppHost.nextActivity(ExpandedControlsActivity.class);
        // Raised by the tap itself, not by a new load on the TV (which starts it from the service).
        assertEquals(0, raised.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(Arrays.asList("Harbour Lights", "Pause"), AppHost.texts(Robolectric.buildActivity(
                ExpandedControlsActivity.class, raised).setup().get().getWindow().getDecorView()));
        AppHost.settle(1000);
        assertSame(cast, session.getRemoteMediaClient().getMediaInfo());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anotherVideoOfTheTitleBeingCastIsSentAsANewRequest() throws Exception {
        givePlayServices();
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        CastSession session = sessions().startSession(new CastDevice("Living Room TV"));
        watchOnline(a, 0, "Watch");
        AppHost.nextActivity(ExpandedControlsActivity.class);

        AppHost.tap(a, "Preview");
        AppHost.nextActivity(ExpandedControlsActivity.class);
        MediaMetadata meta = session.getRemoteMediaClient().getMediaInfo().getMetadata();
        assertEquals(101, meta.getInt("assetId"));
        assertEquals("preview", meta.getString("videoRole"));
    }

    @Test
    public void j93SessionEndBookmarksPauseAndUnloadAndTheNextTitlePlaysHere() throws Exception {
        givePlayServices();
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        CastSession session = sessions().startSession(new CastDevice("Living Room TV"));
        watchOnline(a, 0, "Watch");
        AppHost.nextActivity(ExpandedControlsActivity.class);

        int before = bookmarks().size();
        sessions().endCurrentSession(true);
        assertEquals(Arrays.asList("pause", "unload"), bookmarksSince(before, 2));
        assertFalse(session.isConnected());

        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Watch Online");
        AppHost.nextActivity(HSSPlayerActivity.class);
    }

    @Test
    public void withoutPlayServicesCastingIsOffAndThePlayerSaysWhy() throws Exception {
        // What the service finds when it starts, before the app loads its strings.
        String update = DataStore.getInstance().findResourceString("_msg_chromecast_play_services_update_text_");
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        assertNull(a.findViewById(R.id.castMiniController));
        watchOnline(a, 0, "Watch");
        Intent started = AppHost.nextActivity(HSSPlayerActivity.class);
        ShadowToast.reset();
        Robolectric.buildActivity(HSSPlayerActivity.class, started).setup();
        AppHost.settle(300);
        assertEquals(update, ShadowToast.getTextOfLatestToast());

        // With the Play Store but Play services still being installed, there is nothing to update.
        install(googleSignature(), "com.android.vending");
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName("com.google.android.gms");
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller().createSession(params);
        DeodService service = DeodServiceClient.getInstance().getClient();
        assertEquals(DataStore.getInstance().findResourceString("_msg_chromecast_device_not_support_play_services_"),
                service.isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication()).reason);
    }

    // --- helpers: the host (Play services, the Cast framework) and the user's taps

    private static SessionManager sessions() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    /** The bookmarks the demo user has sent for Harbour Lights' video of the role, in order. */
    private static List<String> bookmarks(String role) {
        return AppHost.startServer().bookmarksSent("demo@mail.example", 101, role);
    }

    private static List<String> bookmarks() {
        return bookmarks("main");
    }

    private static List<String> bookmarksSince(int first, int number) {
        return bookmarksSince("main", first, number);
    }

    /** Lets the app run until it has sent the number of bookmarks after the first ones; those after. */
    private static List<String> bookmarksSince(String role, int first, int number) {
        for (int i = 0; i < 100 && bookmarks(role).size() < first + number; i++) {
            AppHost.settle(100);
        }
        List<String> all = bookmarks(role);
        return all.subList(Math.min(first, all.size()), all.size());
    }

    /**
     * Installs Google Play services and the Play Store as a Google device has them, signed with the
     * certificate that the served Play services library accepts.
     */
    private static void givePlayServices() throws Exception {
        install(googleSignature(), "com.google.android.gms", "com.android.vending");
    }

    /** The certificate Google signs Play services with, as the served library knows it. */
    private static Signature googleSignature() throws Exception {
        Field certs = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        return new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
    }

    private static void install(Signature signature, String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Opens the featured poster's details and plays it online with the button. */
    private static void watchOnline(MainActivity a, int position, String button) {
        AppHost.touch(featured(a, position));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        AppHost.tap(a, button);
        if (AppHost.dialog() != null) {
            AppHost.tap(a, "Watch Online");
        }
    }
}
