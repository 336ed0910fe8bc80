/*
 * Exercises the HSS player activity under Robolectric on The Long Meadow, asset 102, as the demo
 * user: trailer playback with its bookmarks, share, controls and audio switch, closing on
 * completion and on roaming, key seeking, keep-alive requests, the TV-output alert, and playing
 * downloads made through the SDK's download manager. openMovieAsDemo logs in and opens the asset;
 * tapToPlayer taps a button and builds the HSSPlayerActivity from the intent the app started.
 * Bookmarks are read from the test server's private bookmarks map by reflection and matched by key
 * suffix, and its per-path request count shows keep-alives. Waits are polling loops with their own
 * deadlines.
 */
package tv.galderel.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSDownloadManager;
import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.views.HSSPlayerView;
import com.cytavex.player.LgyTrack;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.auth.SecurityMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Video;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.HSSPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J39 (HSS player), J44 (player keys): from the Trailer button of The Long Meadow (asset 102);
 * J43: a download of it, made through the SDK's download manager, played by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class HssPlayerJobsTest {

    /**
     * Controller of the last started MainActivity, kept so the roaming test can pause and resume
     * the app after the player closes.
     */
    private static ActivityController<MainActivity> home;
    /**
     * Trailer manifest path on the test server, with no leading slash; withDuration and the
     * request counter both key on it.
     */
    private static final String TRAILER = "media/v/102/trailer/stream-sd.mpd";

    @Test
    public void j39TrailerPlaysFromTheSessionSeekTimeWithItsBookmarksAndShare() throws Exception {
        MainActivity main = openMovieAsDemo(102);
        ActivityController<HSSPlayerActivity> player = tapToPlayer(main, "Trailer");
        SessionInfo session = (SessionInfo) player.get().getIntent().getSerializableExtra("SessionInfo");
        assertEquals("trailer", session.assetVideo.videoRole);
        // Playback is checked only after the server holds a "load" bookmark for the trailer.
        assertTrue(waitForBookmark("load"));
        HSSPlayer hss = hssPlayer(player.get());
        assertTrue(hss.isPlaying());

        // The pause button pauses and bookmarks "pause", then plays again with "play".
        player.get().findViewById(R.id.playPauseButton).performClick();
        assertFalse(hss.isPlaying());
        assertTrue(waitForBookmark("pause"));
        player.get().findViewById(R.id.playPauseButton).performClick();
        assertTrue(hss.isPlaying());
        assertTrue(waitForBookmark("play"));

        // A tap on the picture shows the controls: the audio button takes the other audio track,
        // Share in the title bar hands the asset's link to the share chooser.
        assertFalse(player.get().findViewById(R.id.rlImgShare).isShown());
        player.get().findViewById(R.id.playerView).performClick();
        assertTrue(player.get().findViewById(R.id.rlImgShare).isShown());
        // The audio button needs a second audio track, so the loop waits up to 3 s for two tracks
        // before checking that track 0 is selected and the button switches to 1.
        long end = System.currentTimeMillis() + 3000;
        while (hss.getTracks().length < 2 && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertEquals(0, hss.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO));
        player.get().findViewById(R.id.audioButton).performClick();
        assertEquals(1, hss.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO));
        player.get().findViewById(R.id.rlImgShare).performClick();
        // Share goes out as a chooser wrapping a send intent, whose text must end with
        // /search/102/ and the asset's slug.
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/search/102/" + session.assetVideo.asset.slug));

        AppHost.settle(2000);
        // After two more seconds of play the position must be at least 1000 ms.
        long position = hss.getPosition();
        assertTrue(position >= 1000);
        // Back in the title bar closes with "pause" then "unload" at the position reached.
        player.get().findViewById(R.id.rlImgBack).performClick();
        assertTrue(player.get().isFinishing());
        assertFalse(hss.isPlaying());
        assertTrue(waitForBookmark("unload"));
        // SeekTime is in seconds and compared with the whole seconds of the position, since
        // position / 1000 is long division: at 2345 ms it must be 2.0 within 0.001.
        assertEquals(position / 1000, lastBookmark().get("SeekTime").getAsDouble(), 0.001);

        // Playing again starts where the last session ended.
        ScreenMgr.getInstance().resetClickInProgress();
        ActivityController<HSSPlayerActivity> again = tapToPlayer(main, "Trailer");
        // The new player starts at that whole second or later: for 2345 ms above, at 2000 ms or
        // later.
        assertTrue(hssPlayer(again.get()).getPosition() >= (position / 1000) * 1000);
    }

    @Test
    public void j39ThePlayerClosesOnCompletionAndWhenRoamingStarts() throws Exception {
        MainActivity main = openMovieAsDemo(102);
        // The media reader is told the trailer lasts 3000 ms, so completion falls inside the 5 s
        // loop below.
        withDuration(main, 3000);
        ActivityController<HSSPlayerActivity> player = tapToPlayer(main, "Trailer");
        long end = System.currentTimeMillis() + 5000;
        while (!player.get().isFinishing() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertTrue(player.get().isFinishing());

        ScreenMgr.getInstance().resetClickInProgress();
        ActivityController<HSSPlayerActivity> second = tapToPlayer(main, "Trailer");
        TelephonyManager telephony = (TelephonyManager) second.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Roaming is set on the shadow TelephonyManager and then a new service state is pushed;
        // the player must finish, SecurityMgr must report roaming, and the server must get
        // "unload".
        shadowOf(telephony).setIsNetworkRoaming(true);
        shadowOf(telephony).setServiceState(new ServiceState());
        AppHost.settle(300);
        assertTrue(second.get().isFinishing());
        assertTrue(SecurityMgr.getInstance().isRoaming());
        assertTrue(waitForBookmark("unload"));
        // Back in the app, the roaming warning shows.
        home.pause().resume();
        AppHost.settle(300);
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("This service is not available while roaming."));
    }

    @Test
    public void j44KeysSeekBySixtySecondsWithinTheVideoAndOneSwitchesTheAudioTrack() throws Exception {
        MainActivity main = openMovieAsDemo(102);
        // A 150000 ms duration leaves room for the seek steps traced below.
        withDuration(main, 150000);
        ActivityController<HSSPlayerActivity> player = tapToPlayer(main, "Trailer");
        HSSPlayerActivity activity = player.get();
        HSSPlayer hss = hssPlayer(activity);
        long end = System.currentTimeMillis() + 3000;
        // Seeks are held within the duration, so the loop waits up to 3 s until the player knows
        // it, then pauses so the position stays put between keys.
        while (hss.getDuration() == 0 && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        hss.pause();
        hss.setPosition(1000);

        long start = hss.getPosition();
        assertTrue(key(activity, KeyEvent.KEYCODE_DPAD_RIGHT));
        // From 1000 ms one right key gives 61000; two more give 121000 and then 181000, which is
        // held at 150000.
        assertEquals(start + 60000, hss.getPosition());
        assertTrue(key(activity, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(key(activity, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(150000, hss.getPosition());
        // Left from 150000 gives 90000; from 30000 it would reach -30000 and is held at 0.
        assertTrue(key(activity, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(90000, hss.getPosition());
        hss.setPosition(30000);
        assertTrue(key(activity, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, hss.getPosition());
        // "1" takes the other of the manifest's two audio tracks, and back again.
        assertEquals(0, hss.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO));
        assertTrue(key(activity, KeyEvent.KEYCODE_1));
        assertEquals(1, hss.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO));
        assertTrue(key(activity, KeyEvent.KEYCODE_1));
        assertEquals(0, hss.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO));
    }

    @Test
    public void j43AFinishedDownloadPlaysByItsIdWithoutBookmarksAndAnUnplayableOneDoesNot() throws Exception {
        openMovieAsDemo(102);

        // The one-slot array lets the anonymous callback hand the session to the polling loop
        // below.
        final SessionInfo[] session = new SessionInfo[1];
        AuthMgr.getInstance().getDownloadSessionInfo(102, "main", new AuthMgr.OnTaskCompleted() {
            @Override
            public void OnTaskCompleted(SessionInfo sessionInfo) {
                session[0] = sessionInfo;
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (session[0] == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertNotNull(session[0]);
        String url = null;
        // The loop keeps the last video whose identifier is "download"; url stays null if none
        // matches.
        for (Video video : session[0].videos) {
            if ("download".equals(video.identifier)) {
                url = video.url;
            }
        }
        // The host has no Wi-Fi: downloads go on any network, as the app's download setting allows.
        DeodServiceClient.getInstance().getClient().changeHSSConstraints(false);
        HSSDownloadManager manager = HSSAgent.getDownloadManager();
        long finished = download(manager, url, session[0], false);
        end = System.currentTimeMillis() + 10000;
        // Playability is polled for up to 10 s; the failure message carries the url, state, status
        // and error to show why.
        while (!manager.canStartPlayingDownload(finished) && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        HSSDownload state = manager.getDownload(finished);
        assertTrue(url + " " + state.getState() + " " + state.getStatus() + " " + state.getError(), manager.canStartPlayingDownload(finished));

        HSSPlayerActivity player = playDownload(finished);
        assertTrue(((HSSPlayerView) player.findViewById(R.id.playerView)).getPlayer().isPlaying());
        player.findViewById(R.id.rlImgBack).performClick();
        assertTrue(player.isFinishing());
        AppHost.settle(500);
        // Playing a download by its id must leave no bookmark for the main video, which
        // mainBookmarked checks by key suffix.
        assertFalse(mainBookmarked());

        // A paused download with nothing fetched yet can't start playing.
        long paused = download(manager, url, session[0], true);
        // Added paused, this download has fetched nothing, so the manager refuses to start it and
        // the player built for it stays stopped.
        assertFalse(manager.canStartPlayingDownload(paused));
        HSSPlayerActivity second = playDownload(paused);
        assertFalse(((HSSPlayerView) second.findViewById(R.id.playerView)).getPlayer().isPlaying());
    }

    @Test
    public void j39APlayingStreamIsKeptAliveWithTheServer() throws Exception {
        MainActivity main = openMovieAsDemo(102);
        HSSPlayer hss = hssPlayer(tapToPlayer(main, "Trailer").get());
        long end = System.currentTimeMillis() + 3000;
        while (hss.getTracks().length < 2 && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        // The player has read the manifest; the next request for it is the app's keep-alive (~11 s).
        int read = AppHost.startServer().requests(TRAILER);
        end = System.currentTimeMillis() + 10000;
        while (AppHost.startServer().requests(TRAILER) == read && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertTrue(AppHost.startServer().requests(TRAILER) > read);
    }

    @Test
    public void j102AnHdmiOutputTheLicenceDoesNotAllowRaisesTheSecurityAlertAsPlayingStarts() throws Exception {
        // An HDMI output in use, as the device's system properties tell it. TvOutDetector probes the
        // device once a process; here the output is plugged in before that probe.
        ShadowSystemProperties.override("service.hdmi.changestate", "HDMI_IN_USE");
        Field probed = Class.forName("com.cytavex.hss.TvOutDetector").getDeclaredField("instance");
        probed.setAccessible(true);
        // Clearing the static instance makes the next use of the detector probe again and see the
        // overridden property.
        probed.set(null, null);
        MainActivity main = openMovieAsDemo(102);
        tapToPlayer(main, "Trailer");
        // The alert must show as the player starts, with the HSS title and the TV-output message.
        List<String> alert = AppHost.dialogTexts();
        assertTrue(alert.toString(), alert.contains("HSS")
                && alert.contains("Playback is not allowed while a TV output is connected."));
    }

    // ---- helpers

    /** Logs in as the demo user as the sign-in button does, and opens the asset as its poster does. */
    private static MainActivity openMovieAsDemo(int assetId) throws Exception {
        // Kept in the static field so a test can pause and resume this activity later.
        home = AppHost.startBehindLicence(true);
        MainActivity main = home.get();
        if (!AuthMgr.isLoggedIn()) {
            assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
            AuthMgr.getInstance().getToken(main.getWindow().getDecorView(), "demo@mail.example", "demo1234", true);
        }
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 8000));
        NavAssetMgr.getInstance().getAsset(assetId);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 8000));
        return main;
    }

    /**
     * Taps the button, takes the player intent the app started, builds that activity with
     * Robolectric and settles 300 ms.
     */
    private static ActivityController<HSSPlayerActivity> tapToPlayer(Activity main, String button) {
        AppHost.tap(main, button);
        Intent intent = AppHost.nextActivity(HSSPlayerActivity.class);
        ActivityController<HSSPlayerActivity> player = Robolectric.buildActivity(HSSPlayerActivity.class, intent).setup();
        AppHost.settle(300);
        return player;
    }

    /** What the media at the trailer's address reports as its duration, for the host's media reader. */
    private static void withDuration(Activity main, long ms) {
        String url = "http://127.0.0.1:" + AppHost.startServer().port() + "/" + TRAILER;
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    private static HSSPlayer hssPlayer(HSSPlayerActivity activity) {
        return ((HSSPlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private static boolean key(Activity activity, int code) {
        // Only key-up is sent; the return value tells whether the activity handled the key.
        return activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @SuppressWarnings("unchecked")
    private static JsonObject lastBookmark() throws Exception {
        Field field = AppHost.startServer().getClass().getDeclaredField("bookmarks");
        field.setAccessible(true);
        Map<String, JsonObject> bookmarks = (Map<String, JsonObject>) field.get(AppHost.startServer());
        for (Map.Entry<String, JsonObject> e : bookmarks.entrySet()) {
            if (e.getKey().endsWith(":102:trailer")) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Polls for 5 s until the trailer's last bookmark has the given Type, returning false on
     * timeout instead of failing.
     */
    private static boolean waitForBookmark(String type) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            JsonObject last = lastBookmark();
            if (last != null && type.equals(last.get("Type").getAsString())) {
                return true;
            }
            AppHost.settle(100);
        }
        return false;
    }

    /**
     * Builds the video data the app attaches to its downloads, with role main and identifier
     * download, adds the url to the manager, paused or not, sets the session's auth XML as
     * Widevine custom data, attaches the data as the extra, and returns the manager's id.
     */
    private static long download(HSSDownloadManager manager, String url, SessionInfo session, boolean paused) {
        DownloadableVideoData data = new DownloadableVideoData();
        data.user = AuthMgr.getCurrentUser();
        data.asset = DataStore.getInstance().getActiveMovie();
        data.sessionInfo = session;
        data.assetVideo = new AssetVideo();
        data.assetVideo.id = data.asset.id;
        data.assetVideo.name = data.asset.name;
        data.assetVideo.streamUrl = url;
        data.assetVideo.videoRole = "main";
        data.assetVideo.identifier = "download";
        data.assetVideo.asset = data.asset;
        long id = manager.addDownload(url, paused);
        HSSDownload download = manager.getDownload(id);
        download.setWidevineCustomData(session.encodedAuthXml);
        download.setSerializableExtra(data);
        return id;
    }

    private static HSSPlayerActivity playDownload(long downloadId) {
        // Starts the player with only a download id, as the app does for downloaded videos, and
        // settles 300 ms.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HSSPlayerActivity.class);
        intent.putExtra(HSSPlayerActivity.EXTRA_DOWNLOAD_ID, downloadId);
        ActivityController<HSSPlayerActivity> player = Robolectric.buildActivity(HSSPlayerActivity.class, intent).setup();
        AppHost.settle(300);
        return player.get();
    }

    @SuppressWarnings("unchecked")
    private static boolean mainBookmarked() throws Exception {
        Field field = AppHost.startServer().getClass().getDeclaredField("bookmarks");
        field.setAccessible(true);
        for (String key : ((Map<String, JsonObject>) field.get(AppHost.startServer())).keySet()) {
            if (key.endsWith(":102:main")) {
                return true;
            }
        }
        return false;
    }

}
