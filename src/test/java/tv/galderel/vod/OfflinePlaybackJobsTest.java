package tv.galderel.vod;

import android.content.Intent;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSDownloadManager;
import com.cytavex.hss.views.HSSPlayerView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.Video;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.HSSPlayerActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J43: a download of The Long Meadow (asset 102), made through the SDK's download manager, played by its id. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlaybackJobsTest {

    @Test
    public void j43AFinishedDownloadPlaysByItsIdWithoutBookmarksAndAnUnplayableOneDoesNot() throws Exception {
        MainActivity main = AppHost.startAtHome().get();
        AuthMgr.getInstance().getToken(main.getWindow().getDecorView(), "demo@mail.example", "demo1234", true);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 8000));
        NavAssetMgr.getInstance().getAsset(102);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 8000));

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
        while (!manager.canStartPlayingDownload(finished) && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        HSSDownload state = manager.getDownload(finished);
        assertTrue(url + " " + state.getState() + " " + state.getStatus() + " " + state.getError(), manager.canStartPlayingDownload(finished));

        HSSPlayerActivity player = play(finished);
        assertTrue(((HSSPlayerView) player.findViewById(R.id.playerView)).getPlayer().isPlaying());
        player.findViewById(R.id.rlImgBack).performClick();
        assertTrue(player.isFinishing());
        AppHost.settle(500);
        assertFalse(bookmarked());

        // A paused download with nothing fetched yet can't start playing.
        long paused = download(manager, url, session[0], true);
        assertFalse(manager.canStartPlayingDownload(paused));
        HSSPlayerActivity second = play(paused);
        assertFalse(((HSSPlayerView) second.findViewById(R.id.playerView)).getPlayer().isPlaying());
    }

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

    private static HSSPlayerActivity play(long downloadId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HSSPlayerActivity.class);
        intent.putExtra(HSSPlayerActivity.EXTRA_DOWNLOAD_ID, downloadId);
        ActivityController<HSSPlayerActivity> player = Robolectric.buildActivity(HSSPlayerActivity.class, intent).setup();
        AppHost.settle(300);
        return player.get();
    }

    @SuppressWarnings("unchecked")
    private static boolean bookmarked() throws Exception {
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
