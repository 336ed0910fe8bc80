/*
 * Plays media through the app's ExoPlayer activities under Robolectric: the podcast and Listen
 * Live audio, the Watch Live video with its track menu, and the plain player activity with its
 * seek bar. Each test reaches home as the demo user through homeAsDemo, taps a button, takes the
 * next started activity's intent from AppHost and builds that activity itself with Robolectric.
 * Audio plays through the player held by SharedExoPlayer, and assertPlaying checks that a player's
 * position moves forward.
 */
package tv.galderel.vod;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.exoplayer.AudioPlayerService;
import tv.galderel.vod.exoplayer.ExoPlayerActivity;
import tv.galderel.vod.exoplayer.ExoPlayerAudioActivity;
import tv.galderel.vod.exoplayer.ExoPlayerVideoActivity;
import tv.galderel.vod.exoplayer.SharedExoPlayer;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40 (podcast audio), J41 (Listen Live), J42 (Watch Live), J45 (ExoPlayerActivity). */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerJobsTest {

    @Test
    public void j41ListenLiveTabPlaysTheRadioAndJ42WatchLiveReleasesItWithItsTrackMenu() throws Exception {
        MainActivity main = homeAsDemo();
        AppHost.tap(main, "Listen Live");
        // The intent is only recorded, so the audio activity is built from it here; its
        // SessionInfo extra carries the radio stream's address.
        Intent listen = AppHost.nextActivity(ExoPlayerAudioActivity.class);
        SessionInfo session = (SessionInfo) listen.getSerializableExtra("SessionInfo");
        assertTrue(session.assetVideo.streamUrl.endsWith("/media/v/303/main/stream-sd.m3u8"));
        ActivityController<ExoPlayerAudioActivity> audio = Robolectric.buildActivity(ExoPlayerAudioActivity.class, listen).setup();
        // The radio's player is taken from the shared holder, which Watch Live later empties.
        SimpleExoPlayer radio = SharedExoPlayer.getInstance().getPlayer();
        assertEquals("City Radio", ((TextView) audio.get().findViewById(R.id.exo_custom_title)).getText().toString());
        // The now-playing poll goes to fixed outside hosts that can't be reached here; the radio plays on.
        AppHost.settle(2000);
        assertEquals(Player.STATE_READY, radio.getPlaybackState());
        assertPlaying(radio);
        assertNotNull(shadowOf(main.getApplication()).getNextStartedService());

        AppHost.tap(main, "Watch Live");
        Intent watch = AppHost.nextActivity(ExoPlayerVideoActivity.class);
        assertTrue(watch.getStringExtra("Watch").endsWith("/media/v/401/main/stream-hd.mpd"));
        ActivityController<ExoPlayerVideoActivity> video = Robolectric.buildActivity(ExoPlayerVideoActivity.class, watch).setup();
        // Once the video activity is built the shared holder has no player, so the radio's player
        // is gone before video plays.
        assertNull(SharedExoPlayer.getInstance().getPlayer());
        AppHost.settle(500);
        // Once the stream is prepared, the track button opens the menu of its track types; picking
        // the Greek audio in the Audio dialog changes the player's audio selection.
        video.get().findViewById(R.id.track_selector).performClick();
        // The track button's menu is the latest popup window, a ListView with one row per track
        // type: Video at 0, Audio at 1.
        ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Video", menu.getAdapter().getItem(0).toString());
        assertEquals("Audio", menu.getAdapter().getItem(1).toString());
        assertEquals(2, menu.getAdapter().getCount());
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) video.get().findViewById(R.id.exo_player_view)).getPlayer();
        // Index 1 of the current track selections is the audio: en at first, el once the Greek
        // audio is chosen and confirmed.
        assertEquals("en", player.getCurrentTrackSelections().get(1).getSelectedFormat().language);
        // Clicking row 1 opens the Audio dialog.
        menu.performItemClick(null, 1, 1);
        AppHost.tap(video.get(), "Greek, 0.06 Mbps");
        AppHost.tap(video.get(), "OK");
        assertEquals("el", player.getCurrentTrackSelections().get(1).getSelectedFormat().language);
    }

    @Test
    public void j40ListenForFreePlaysThePodcastWithItsNotificationAndMediaSession() throws Exception {
        MainActivity main = homeAsDemo();
        // getAsset(102) opens The Long Meadow's details as its poster would, without tapping
        // through the home screen.
        NavAssetMgr.getInstance().getAsset(102);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 8000));
        AppHost.tap(main, "Listen For Free");
        Intent intent = AppHost.nextActivity(ExoPlayerAudioActivity.class);
        SessionInfo session = (SessionInfo) intent.getSerializableExtra("SessionInfo");
        assertEquals("hls", session.assetVideo.format);
        Robolectric.buildActivity(ExoPlayerAudioActivity.class, intent).setup();
        AppHost.settle(500);
        assertPlaying(SharedExoPlayer.getInstance().getPlayer());

        Intent started = AppHost.startedService(AudioPlayerService.class);
        assertNotNull(started);
        // The service the activity started is created and given a start command by hand, since
        // Robolectric only records started services.
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("The Long Meadow", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification, posted again with the service's media session, carries its token.
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(AudioPlayerService.PLAYBACK_NOTIFICATION_ID);
        assertNotNull(posted.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
    }

    @Test
    public void j45ExoPlayerActivityPlaysItsSessionAndSeeksWithItsBar() throws Exception {
        MainActivity main = homeAsDemo();
        AppHost.tap(main, "Listen Live");
        Intent listen = AppHost.nextActivity(ExoPlayerAudioActivity.class);
        // The plain player activity is given the SessionInfo taken from the Listen Live intent, so
        // it plays the same radio session.
        Intent intent = new Intent(main, ExoPlayerActivity.class);
        intent.putExtra("SessionInfo", listen.getSerializableExtra("SessionInfo"));
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        AppHost.settle(500);
        SeekBar bar = (SeekBar) player.get().findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called directly with fromUser true, as a drag to 42 would do; after 1100
        // ms the current-time text must begin with 00:4.
        listener.onProgressChanged(bar, 42, true);
        AppHost.settle(1100);
        assertTrue(((TextView) player.get().findViewById(R.id.time_current)).getText().toString().startsWith("00:4"));
    }

    /**
     * Passes only if the position grows over 300 ms of settling.
     */
    private static void assertPlaying(SimpleExoPlayer player) {
        long before = player.getCurrentPosition();
        AppHost.settle(300);
        assertTrue(player.getCurrentPosition() > before);
    }

    private static MainActivity homeAsDemo() throws Exception {
        MainActivity main = AppHost.startBehindLicence(true).get();
        // With no login yet, the test waits for the START screen and requests a token for the demo
        // user directly, as the sign-in button would; either way home must show within 8 s.
        if (!AuthMgr.isLoggedIn()) {
            assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
            AuthMgr.getInstance().getToken(main.getWindow().getDecorView(), "demo@mail.example", "demo1234", true);
        }
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 8000));
        return main;
    }
}
