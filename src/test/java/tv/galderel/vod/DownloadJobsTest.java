/*
 * Drives the app's download flows end to end under Robolectric as a logged-in demo user, tapping
 * dialog texts through AppHost and checking three places: the SDK's download manager, the user
 * data store, and the status the test server records per user, asset and video role. Most tests
 * follow the same order: log in, set the network with wifi, open an asset, then walk the options,
 * quality and action dialogs. Asynchronous results are polled with waitUntil, which gives each
 * condition ten seconds. Downloads are found by the asset id in their serializable extra. The
 * After method deletes every download and clears the server's media flags.
 */
package tv.galderel.vod;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.click;
import static tv.galderel.vod.AppHost.dialogTexts;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touchRow;

/**
 * Download jobs J46-J54 as the demo user: the options dialog of an asset's video buttons, Download Now,
 * pause/continue/restart/cancel, removing downloads, scheduled downloads and their run in the service's
 * timer, the downloads list and the download settings, with the status reports to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @Test
    public void j46_optionsDialogShowsOptionsQualitiesAndSingleQualityActions() throws Exception {
        MainActivity a = loggedIn();
        openAsset(a, "Harbour Lights");
        AppHost.tap(a, "Watch");
        // dialogTexts reads the texts of the dialog now showing; passing the list as the assertion
        // message prints what was offered when an option is missing.
        List<String> options = dialogTexts();
        assertTrue(options.toString(), options.contains("Watch Online") && options.contains("Download"));
        // Download leads to a quality choice here because this video offers both SD and HD, and
        // tapping HD then shows the actions for that single quality.
        AppHost.tap(a, "Download");
        List<String> qualities = dialogTexts();
        assertTrue(qualities.toString(), qualities.contains("SD") && qualities.contains("HD"));
        AppHost.tap(a, "HD");
        List<String> actions = dialogTexts();
        assertTrue(actions.toString(), actions.contains("Download Now") && actions.contains("Add to Scheduled Downloads")
                && actions.contains("General Download Settings"));
        AppHost.tap(a, "CANCEL");
        assertNull(AppHost.dialog());
    }

    @Test
    public void j47_downloadNowRunsTheDownloadToItsEndAndReportsIt() throws Exception {
        MainActivity a = loggedIn();
        // Wi-Fi is set because the default settings allow downloads only on Wi-Fi, as the refusal
        // test below shows.
        wifi(true);
        openAsset(a, "The Long Meadow");
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        // Asset 102 is The Long Meadow; the wait covers the finished status, and the assertion
        // after it covers the DONE state.
        final HSSDownload d = waitForDownload(102, HSSDownloadStatus.STATUS_FINISHED);
        assertEquals(HSSDownloadState.DONE, d.getState());
        // Right after the finish, the server is expected to still hold "downloading" for the main
        // video; the "downloaded" report is only awaited further down, after the options dialog is
        // built again.
        assertEquals("downloading", AppHost.startServer().downloadStatus("demo@mail.example", 102, "main"));

        // Built again for the finished download, the options offer it offline and report it downloaded.
        AppHost.tap(a, "Watch");
        List<String> options = dialogTexts();
        assertTrue(options.toString(), options.contains("Watch Offline") && options.contains("Remove from Downloads"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "downloaded".equals(AppHost.startServer().downloadStatus("demo@mail.example", 102, "main"));
            }
        });
    }


    @Test
    public void j50_pauseContinueAndCancelARunningDownload() throws Exception {
        MainActivity a = loggedIn();
        wifi(true);
        // holdMedia keeps the server from completing the media, so the download stays in
        // STATUS_DOWNLOADING long enough to pause and cancel it.
        AppHost.startServer().holdMedia = true;
        openAsset(a, "Copper Sky");
        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        // Asset 103 is Copper Sky; its Trailer goes from Download straight to the actions, without
        // a quality dialog.
        final HSSDownload d = waitForDownload(103, HSSDownloadStatus.STATUS_DOWNLOADING);

        AppHost.tap(a, "Trailer");
        assertTrue(dialogTexts().contains("Cancel Download"));
        // Pausing must leave the SDK state PAUSED and set isPausedByUser in the video data stored
        // as the download's extra.
        AppHost.tap(a, "Pause Download");
        assertEquals(HSSDownloadState.PAUSED, d.getState());
        assertTrue(((DownloadableVideoData) d.getSerializableExtra()).isPausedByUser);

        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Continue Download");
        // Continuing is asynchronous, so RUNNING is polled rather than asserted at once.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return d.getState() == HSSDownloadState.RUNNING;
            }
        });

        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Cancel Download");
        assertTrue(dialogTexts().contains("Do you want to cancel this download?"));
        AppHost.tap(a, "Yes");
        // Confirming with Yes deletes the SDK download at once, while the server's record for the
        // trailer role goes only later, hence the poll.
        assertNull(download(103));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.startServer().downloadStatus("demo@mail.example", 103, "trailer") == null;
            }
        });
        // With nothing left, the trailer's options offer a plain Download again.
        AppHost.tap(a, "Trailer");
        assertTrue(dialogTexts().contains("Download"));
    }

    @Test
    public void j51_removeAFinishedDownloadAfterItsConfirmation() throws Exception {
        MainActivity a = loggedIn();
        wifi(true);
        openAsset(a, "Copper Sky");
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "SD");
        AppHost.tap(a, "Download Now");
        waitForDownload(103, HSSDownloadStatus.STATUS_FINISHED);

        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Remove from Downloads");
        assertTrue(dialogTexts().contains("Do you want to remove this download?"));
        // No must leave the download in place; only the second prompt, answered Yes, removes it.
        AppHost.tap(a, "No");
        assertTrue(download(103) != null);
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Remove from Downloads");
        AppHost.tap(a, "Yes");
        assertNull(download(103));
    }

    @Test
    public void downloadNowIsRefusedOffWifiAndBeyondTwoRunningDownloads() throws Exception {
        MainActivity a = loggedIn();
        openAsset(a, "Harbour Lights");
        // Wi-Fi only (the default) on a mobile network.
        wifi(false);
        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        assertTrue(dialogTexts().contains("Downloads are set to Wi-Fi only. Connect to Wi-Fi or change the download settings."));
        AppHost.tap(a, "OK");
        // The pause gives any download that might still start time to show up before the two null
        // checks.
        AppHost.settle(500);
        // Asset 101 is Harbour Lights; neither the download manager nor the server may hold
        // anything for its trailer.
        assertNull(download(101));
        assertNull(AppHost.startServer().downloadStatus("demo@mail.example", 101, "trailer"));

        // On Wi-Fi, two held downloads run; a third is refused.
        wifi(true);
        AppHost.startServer().holdMedia = true;
        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        waitForDownload(101, HSSDownloadStatus.STATUS_DOWNLOADING);
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "SD");
        AppHost.tap(a, "Download Now");
        // The second download is Harbour Lights' SD main video, so two run at once;
        // activeDownloads asks the service client for the count.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activeDownloads() == 2;
            }
        });
        // Copper Sky is opened from home for a third Download Now, which must be refused with the
        // limit message and leave no download for 103.
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        openAsset(a, "Copper Sky");
        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        assertTrue(dialogTexts().contains("Only two videos can be downloaded at the same time."));
        AppHost.tap(a, "OK");
        assertNull(download(103));
    }

    @Test
    public void j48_addToScheduledDownloadsStoresTheVideoAndOffersItsScheduledActions() throws Exception {
        MainActivity a = loggedIn();
        openAsset(a, "The Long Meadow");
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Add to Scheduled Downloads");
        // Adding to the schedule only stores the video in the user data; no SDK download is
        // created, as the null check for 102 shows.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return UserDataMgr.getInstance().getScheduledDownloads(RuntimeEnvironment.getApplication()).size() == 1;
            }
        });
        assertNull(download(102));
        AppHost.tap(a, "Watch");
        List<String> options = dialogTexts();
        // Once scheduled, the options offer removal from the schedule, and taking it empties the
        // stored list at once.
        assertTrue(options.toString(), options.contains("Download Now") && options.contains("Remove from Scheduled Downloads"));
        AppHost.tap(a, "Remove from Scheduled Downloads");
        assertEquals(0, UserDataMgr.getInstance().getScheduledDownloads(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void j49_j53_aScheduledDownloadRunsOnceTheDailyWindowIsSetAroundNow() throws Exception {
        MainActivity a = loggedIn();
        wifi(true);
        openAsset(a, "The Long Meadow");
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "General Download Settings");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS, 5000));
        // The window is built around the current hour: start at this hour, end two hours later,
        // wrapping past midnight; at 23 the end is (23 + 2) % 24 = 1.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The start-time row stays hidden until the scheduled-download switch is turned on, and
        // the switch's new value is in the stored settings right after.
        assertEquals(View.GONE, top(a).findViewById(R.id.rlSchDownloadStartTime).getVisibility());
        top(a).findViewById(R.id.sbSchDownload).performClick();
        AppHost.settle(300);
        assertEquals(View.VISIBLE, top(a).findViewById(R.id.rlSchDownloadStartTime).getVisibility());
        assertTrue(UserDataMgr.getInstance().getDownloadSettings(RuntimeEnvironment.getApplication()).schDownload);
        top(a).findViewById(R.id.rlSchDownloadStartTime).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_SCH_DOWNLOAD_START_TIME, 5000));
        // pickHour leaves the start-time screen and returns to the download settings, which the
        // next wait confirms.
        pickHour(a, R.id.rvStartTimes, hour);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS, 5000));
        top(a).findViewById(R.id.rlSchDownloadEndTime).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_SCH_DOWNLOAD_END_TIME, 5000));
        pickHour(a, R.id.rvEndTimes, (hour + 2) % 24);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS, 5000));
        // The stored settings hold the start and end as whole hours of the day.
        DownloadSettings stored = UserDataMgr.getInstance().getDownloadSettings(RuntimeEnvironment.getApplication());
        assertEquals(hour, stored.schDownloadStartTime);
        assertEquals((hour + 2) % 24, stored.schDownloadEndTime);

        // With the window open, the service's timer starts the video queued next.
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Add to Scheduled Downloads");
        HSSDownload d = waitForDownload(102, HSSDownloadStatus.STATUS_FINISHED);
        // The finished download's data is flagged isScheduled, and the stored schedule is empty
        // again once the timer has taken the video off it.
        assertTrue(((DownloadableVideoData) d.getSerializableExtra()).isScheduled);
        assertEquals(0, UserDataMgr.getInstance().getScheduledDownloads(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void j53_wifiOnlyOffIsStoredAndLetsADownloadRunOnAMobileNetworkThenDeleteAllRemovesIt() throws Exception {
        MainActivity a = loggedIn();
        // On a mobile network the default Wi-Fi-only setting would refuse Download Now, so the
        // switch is turned OFF first and its stored value checked.
        wifi(false);
        openAsset(a, "The Long Meadow");
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "General Download Settings");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS, 5000));
        top(a).findViewById(R.id.sbOnlyOnWifi).performClick();
        AppHost.settle(300);
        // AppHost.texts collects the texts under the Wi-Fi row, where the switch's label must read
        // OFF.
        assertTrue(AppHost.texts(top(a).findViewById(R.id.llOnlyOnWifi)).contains("OFF"));
        assertFalse(UserDataMgr.getInstance().getDownloadSettings(RuntimeEnvironment.getApplication()).onlyOnWifi);

        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        // The download finishes even though the host reports only a mobile network.
        waitForDownload(102, HSSDownloadStatus.STATUS_FINISHED);

        AppHost.tap(a, "Watch");
        assertTrue(dialogTexts().contains("Watch Offline"));
        AppHost.tap(a, "CANCEL");
        // openFromMyAccount backs out to home first, then reaches Download Settings through the
        // menu and My Account.
        openFromMyAccount(a, "Download Settings", ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS);
        AppHost.tap(a, "DELETE ALL DOWNLOADS");
        assertTrue(dialogTexts().contains("Do you want to delete all downloads?"));
        // No keeps download 102; Yes on the repeated prompt deletes it.
        AppHost.tap(a, "No");
        assertTrue(download(102) != null);
        AppHost.tap(a, "DELETE ALL DOWNLOADS");
        AppHost.tap(a, "Yes");
        assertNull(download(102));
    }

    @Test
    public void j52_downloadsListShowsEachAssetsStatusAndFiltersThem() throws Exception {
        // Declared final so the anonymous condition at the end can read it.
        final MainActivity a = loggedIn();
        wifi(true);
        openAsset(a, "The Long Meadow");
        AppHost.tap(a, "Watch");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        // One finished download (102) and one scheduled trailer (103) give the list one asset per
        // status.
        waitForDownload(102, HSSDownloadStatus.STATUS_FINISHED);
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        openAsset(a, "Copper Sky");
        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Add to Scheduled Downloads");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return UserDataMgr.getInstance().getScheduledDownloads(RuntimeEnvironment.getApplication()).size() == 1;
            }
        });
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));

        openFromMyAccount(a, "My Downloads", ScreenMgr.Type.MY_ACC_DOWNLOADS);
        // The list first shows the filter label All Downloads and both status texts.
        waitForTexts(a, "All Downloads", "Downloaded", "Scheduled Download");

        // The filter label opens the genre filter screen; choosing Scheduled Downloads returns to
        // the list with that filter applied.
        AppHost.tap(a, "All Downloads");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DOWNLOADS_GENRE_FILTER, 5000));
        AppHost.tap(a, "Scheduled Downloads");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DOWNLOADS, 5000));
        // Only the asset with a scheduled download is left.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<String> texts = AppHost.texts(top(a));
                return texts.contains("Scheduled Downloads") && texts.contains("Scheduled Download") && !texts.contains("Downloaded");
            }
        });
    }

    @Test
    public void j50_j51_aFailedDownloadRestartsAndTheAssetsDownloadsAreRemovedFromItsPage() throws Exception {
        MainActivity a = loggedIn();
        wifi(true);
        // failMedia makes the server fail the media, so the download ends with an error, which the
        // poll below waits for.
        AppHost.startServer().failMedia = true;
        openAsset(a, "Harbour Lights");
        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return download(101) != null && download(101).getError() != null;
            }
        });
        // Media is served again before Restart Download, so the restarted download can finish
        // without error; a count of one shows the restart did not add a second download.
        AppHost.startServer().failMedia = false;
        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Restart Download");
        HSSDownload d = waitForDownload(101, HSSDownloadStatus.STATUS_FINISHED);
        assertNull(d.getError());
        assertEquals(1, HSSAgent.getDownloadManager().getAllDownloads().size());

        // Opened again after another asset's options, the asset offers to remove its downloaded
        // videos, and the server hears that its own video was removed.
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        openAsset(a, "Copper Sky");
        AppHost.tap(a, "Watch");
        assertTrue(dialogTexts().contains("Download"));
        AppHost.dialog().cancel();
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        openAsset(a, "Harbour Lights");
        // Remove from Downloads is tapped on the asset page itself, without opening a video's
        // options, and its prompt speaks of the downloaded videos.
        AppHost.tap(a, "Remove from Downloads");
        assertTrue(dialogTexts().contains("Do you want to remove the downloaded videos?"));
        AppHost.tap(a, "Yes");
        assertNull(download(101));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.startServer().downloadStatus("demo@mail.example", 101, "trailer") == null;
            }
        });
    }

    @After
    public void releaseAndDeleteDownloads() {
        // Clears the media flags some tests set and deletes every download left in the SDK's
        // download manager, so lookups by asset id in the next test start without leftovers.
        AppHost.startServer().holdMedia = false;
        AppHost.startServer().failMedia = false;
        for (HSSDownload d : HSSAgent.getDownloadManager().getAllDownloads()) {
            HSSAgent.getDownloadManager().deleteDownload(d.getId());
        }
    }

    /**
     * Number of downloads running, as counted by the service client; the two-download limit test
     * waits for it to reach 2.
     */
    private static int activeDownloads() {
        return tv.galderel.vod.data.DeodServiceClient.getInstance().getClient().getActiveDownloadCnt();
    }

    // ------------------------------------------------------------------------------------------

    private static MainActivity loggedIn() throws Exception {
        // Starts at home, signs in through the login screen with the demo credentials, and waits
        // until AuthMgr reports a login and home is on top again.
        MainActivity a = AppHost.startAtHome().get();
        AppHost.tap(a, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 5000));
        View login = top(a);
        ((EditText) login.findViewById(R.id.etUsername)).setText("demo@mail.example");
        ((EditText) login.findViewById(R.id.etPassword)).setText("demo1234");
        click(AppHost.viewWithText(login.findViewById(R.id.rlBtnSignIn), "SIGN IN"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AuthMgr.isLoggedIn() && AppHost.screen() == ScreenMgr.Type.HOME;
            }
        });
        AppHost.settle(1000);
        return a;
    }

    /** Taps a poster on the screen on top (its item view listens for touches) and waits for the asset. */
    private static void openAsset(MainActivity a, String title) {
        touchRow(AppHost.viewWithText(top(a), title));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
    }

    /** Opens an item of My Account from the home screen's menu. */
    private static void openFromMyAccount(MainActivity a, String item, ScreenMgr.Type screen) {
        while (AppHost.screen() != ScreenMgr.Type.HOME) {
            a.onBackPressed();
            AppHost.settle(500);
        }
        top(a).findViewById(R.id.rlImgMenu).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 5000));
        touchRow(AppHost.viewWithText(top(a), "MY ACCOUNT"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 5000));
        touchRow(AppHost.viewWithText(top(a), item));
        assertTrue(AppHost.waitFor(screen, 5000));
    }

    /** Waits until the screen on top shows all the texts. */
    private static void waitForTexts(final MainActivity a, final String... texts) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // containsAll ignores the order of the texts and any extra texts on the screen.
                return AppHost.texts(top(a)).containsAll(java.util.Arrays.asList(texts));
            }
        });
    }

    /** Scrolls the hour list to the hour and taps it. */
    private static void pickHour(MainActivity a, int listId, int hour) {
        RecyclerView rv = top(a).findViewById(listId);
        // The hour doubles as the adapter position to scroll to, so its row is laid out before its
        // text is searched; labels are two-digit hours, e.g. hour 7 is found as "07:00".
        rv.scrollToPosition(hour);
        AppHost.settle(300);
        click(AppHost.viewWithText(rv, String.format("%02d:00", hour)));
    }

    /** The host's network: Wi-Fi, or a mobile network. */
    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the shadow's active network with a connected one of type Wi-Fi or mobile, which
        // the app then reads through ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the first download whose stored video data belongs to the asset, or null if there is
     * none.
     */
    private static HSSDownload download(int assetId) {
        for (HSSDownload d : HSSAgent.getDownloadManager().getAllDownloads()) {
            // Downloads with a null extra are skipped; every other extra is cast to
            // DownloadableVideoData.
            DownloadableVideoData data = (DownloadableVideoData) d.getSerializableExtra();
            if (data != null && data.asset.id == assetId) {
                return d;
            }
        }
        return null;
    }

    /**
     * Polls until the asset's download exists with the given status, then looks it up again to
     * return it.
     */
    private static HSSDownload waitForDownload(final int assetId, final HSSDownloadStatus status) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return download(assetId) != null && download(assetId).getStatus() == status;
            }
        });
        return download(assetId);
    }

    private static void waitUntil(Callable<Boolean> condition) {
        // Ten-second deadline, checked between rounds of 100 ms settling.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // assertTrue throws AssertionError, an Error and not an Exception, so a timeout
                // passes the catch below unchanged; only exceptions thrown by the condition are
                // wrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                AppHost.settle(100);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
