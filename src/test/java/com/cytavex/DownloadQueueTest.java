package com.cytavex;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSDownloadManager;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;
import tv.galderel.vod.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK's download queue fetching from a stub server on this machine (one SDK per JVM: its own class). */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    @Test
    public void aDownloadFinishesAndOutlivesItsManager() throws Exception {
        StubServer server = StubServer.start(0);
        AppHost.initializeSdk();
        HSSDownloadManager manager = HSSAgent.getDownloadManager();
        long id = manager.addDownload("http://127.0.0.1:" + server.port() + "/media/v/101/main/stream-hd.mpd", false);
        manager.getDownload(id).setSerializableExtra("asset 101");
        long end = System.currentTimeMillis() + 10000;
        while (manager.getDownload(id).getStatus() != HSSDownloadStatus.STATUS_FINISHED && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        assertEquals(HSSDownloadState.DONE, manager.getDownload(id).getState());
        assertEquals(HSSDownloadStatus.STATUS_FINISHED, manager.getDownload(id).getStatus());
        assertTrue(manager.canStartPlayingDownload(id));

        Field instance = HSSDownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HSSDownloadManager.initialize(RuntimeEnvironment.getApplication(), HSSAgent.getInstance());
        HSSDownload again = HSSDownloadManager.getInstance().getDownload(id);
        assertEquals(HSSDownloadStatus.STATUS_FINISHED, again.getStatus());
        assertEquals("asset 101", again.getSerializableExtra());
        server.stop();
    }
}
