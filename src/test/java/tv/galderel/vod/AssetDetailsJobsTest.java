/*
 * Robolectric tests that sign in through AppHost.homeAs, open an asset from a home poster or a
 * menu list, wait for the matching ScreenMgr screen type, and then check the DataStore's active
 * movie or episode, the texts on screen, dialogs, started intents and the HSS download manager.
 * The DataStore and ScreenMgr singletons carry the state between a tap and its assertions, so each
 * assertion follows a waitFor or settle that lets the screen change first. The demo user sees
 * owned or entitled content and the debug user sees pay plans. Helpers fetch a page over HTTP,
 * scan downloads for a finished asset and find the trailer fragment of the current screen.
 */
package tv.galderel.vod;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.api.Video;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.HSSPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.featured;
import static tv.galderel.vod.AppHost.menu;
import static tv.galderel.vod.AppHost.texts;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touchItem;
import static tv.galderel.vod.AppHost.touchRow;

/**
 * J28-J34, J36-J38: opening assets, their detail screens, action buttons, share and purchase, as the demo
 * user (Premium Pack, owns Harbour Lights) or the debug user (no purchases).
 */
@RunWith(RobolectricTestRunner.class)
public class AssetDetailsJobsTest {

    @Test
    public void j28PosterLoadsTheAssetAndItsPackagesAndOpensItsScreen() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        // The first featured poster is asset 101. The non-null packages field shows that the
        // asset's packages were loaded along with it before the details screen opened.
        assertEquals(101, DataStore.getInstance().getActiveMovie().id);
        assertNotNull(DataStore.getInstance().getActiveMovie().packages);
        assertTrue(texts(a).contains("Harbour Lights"));
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
    }

    @Test
    public void j28OfflineWithoutADownloadShowsTheOfflineMessage() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check see no connection, so the poster tap
        // shows the offline dialog instead of opening a screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.touch(featured(a, 0));
        // The screen does not change here, so there is nothing to waitFor; settle only gives the
        // dialog time to appear.
        AppHost.settle(500);
        assertNotNull(AppHost.dialog());
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView())
                .contains("The internet connection appears to be offline."));
        assertEquals(ScreenMgr.Type.HOME, AppHost.screen());
    }

    @Test
    public void j28OfflineAFinishedDownloadOpensFromMyDownloads() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set explicitly so that the details screen and the download
        // start see a live connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        AppHost.tap(a, "Trailer");
        AppHost.tap(a, "Download");
        AppHost.tap(a, "Download Now");
        try {
            // Polls up to 100 times at 100 ms, about ten seconds, and stops as soon as a finished
            // download of asset 101 exists.
            for (int i = 0; i < 100 && !finished(101); i++) {
                AppHost.settle(100);
            }
            assertTrue(finished(101));
            // The app starts again without a network: offline mode, the downloads in My Account.
            shadowOf(cm).setActiveNetworkInfo(null);
            // The reference is replaced because the later menu and list taps must reach the newly
            // started activity, not the first one.
            a = AppHost.startBehindLicence(true).get();
            assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
            assertTrue(ScreenMgr.getInstance().isOfflineMode());
            menu(a, "MY ACCOUNT");
            assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 10000));
            touchItem(a, "My Downloads");
            assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DOWNLOADS, 10000));
            touchItem(a, "Harbour Lights");
            assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
            assertEquals(101, DataStore.getInstance().getActiveMovie().id);
            assertTrue(texts(a).contains("Harbour Lights"));
        } finally {
            // Runs whether the test passes or fails. The download manager's downloads belong to
            // HSSAgent rather than to the activity, so they are deleted here so that they do not
            // reach other tests.
            for (HSSDownload d : HSSAgent.getDownloadManager().getAllDownloads()) {
                HSSAgent.getDownloadManager().deleteDownload(d.getId());
            }
        }
    }

    @Test
    public void j29MovieDetailsShowMetaPeopleRightsAndStoryline() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        // Gathers every text on screen once. Each expected string is then checked, and the failure
        // message lists the whole set.
        List<String> t = texts(a);
        for (String s : new String[]{"2019 . 102 min", "Cast", "Elena Markou", "Directors", "Maria Ioannou",
                "Writers", "Andreas Pavlou", "Genres", "Drama", "Trailer", "Preview", "Watch", "Share",
                "Add To My Playlist", "Add To My Favorites", "Storyline", "12", "(L) Strong language"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        // Owned: no pay plans.
        assertFalse(t.contains("Rent 48h"));
        // No YouTube trailer: the poster shows.
        assertEquals(View.GONE, youTube(a).getView().getVisibility());
    }

    @Test
    public void j29MovieWithAYouTubeTrailerCuesItInPlaceOfThePoster() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        // The third featured poster is asset 105, the one with a YouTube trailer, so the trailer
        // fragment is visible here instead of hidden.
        AppHost.touch(featured(a, 2));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        assertEquals(105, DataStore.getInstance().getActiveMovie().id);
        YouTubePlayerSupportFragment trailer = youTube(a);
        assertEquals(View.VISIBLE, trailer.getView().getVisibility());
        String url = null;
        // Keeps the url of the last video whose identifier is "youtube".
        for (Video v : DataStore.getInstance().getActiveMovie().videos) {
            if ("youtube".equals(v.identifier)) {
                url = v.url;
            }
        }
        assertEquals(url.substring(url.lastIndexOf('/') + 1), trailer.getCuedVideoId());
    }

    @Test
    public void j30ShowPagesItsSeasonsAndJ32AnEpisodeOpensItsDetails() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        AppHost.touch(featured(a, 4));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SHOW_DETAILS, 10000));
        // The season tabs belong to the screen on top, so the lookup runs on top(a) rather than on
        // the activity.
        TabLayout tabs = (TabLayout) top(a).findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        // Tab index 1 is the second season, whose episode S2 E1 is tapped next. Settle lets that
        // season's list fill before the tap.
        tabs.getTabAt(1).select();
        AppHost.settle(500);
        touchItem(a, "S2 E1 - New Line");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.EPISODE_DETAILS, 10000));
        assertEquals(207, DataStore.getInstance().getActiveEpisode().id);
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("S2 E1 - New Line") && t.contains("Watch") && t.contains("Share"));
    }

    @Test
    public void j31SeasonListsItsEpisodesThatOpenWithTheirButtons() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        AppHost.touch(featured(a, 6)); // Featured ends with Northern Line's Season 1
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SEASON, 10000));
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("Northern Line - Season 1") && t.contains("S1 E3 - Last Stop"));
        assertFalse(t.contains("Preview"));
        // Touching an episode row shows its buttons in place: Preview was absent before the touch
        // and is checked as present after it.
        touchRow(AppHost.viewWithText(top(a), "S1 E1 - Departure"));
        t = texts(a);
        assertTrue(t.toString(), t.contains("Preview") && t.contains("Watch"));
    }

    @Test
    public void j33MusicDetailsHaveNoPlayButtons() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        menu(a, "MUSIC");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_INFO_COLLECTION, 10000));
        touchItem(a, "Quiet Hours");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MUSIC_DETAILS, 10000));
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("Artists") && t.contains("Jonah Weiss") && t.contains("Share"));
        assertFalse(t.contains("Preview"));
        assertFalse(t.contains("Listen For Free"));
    }

    @Test
    public void j34ChannelOffersWatchOnlyWhenEntitledElseItsPackagePlan() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        menu(a, "LIVE TV");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_COLLECTION, 10000));
        touchItem(a, "Galderel Sport");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_CHANNEL, 10000));
        List<String> t = texts(a);
        // The demo user's Sports Pack was cancelled: no watch button, the pack's plan instead.
        assertTrue(t.toString(), t.contains("Subscribe Now") && t.contains("€6.99 / month"));
        assertFalse(t.contains("Watch"));
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_COLLECTION, 10000));
        touchItem(a, "Galderel One");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_CHANNEL, 10000));
        t = texts(a);
        // A free channel carries an entitlement: its watch button, no plans.
        assertTrue(t.toString(), t.contains("Watch"));
        assertFalse(t.contains("Subscribe Now"));
    }

    @Test
    public void j37StreamOnlyButtonPlaysAndDownloadableOneOpensTheOptions() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        // On this downloadable movie Watch does not play at once; it opens a dialog offering Watch
        // Online and Download.
        AppHost.tap(a, "Watch");
        assertNotNull(AppHost.dialog());
        List<String> d = AppHost.texts(AppHost.dialog().getWindow().getDecorView());
        assertTrue(d.toString(), d.contains("Watch Online") && d.contains("Download"));
        // CANCEL dismisses the dialog, which is why dialog() returns null afterwards.
        AppHost.tap(a, "CANCEL");
        assertNull(AppHost.dialog());
        // Preview skips the dialog and goes straight to HSSPlayerActivity.
        AppHost.tap(a, "Preview");
        AppHost.nextActivity(HSSPlayerActivity.class);
    }

    @Test
    public void j38ShareSendsTheAssetLinkToTheChooser() throws Exception {
        MainActivity a = AppHost.homeAs("demo@mail.example", "demo1234");
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        AppHost.tap(a, "Share");
        // Share starts a chooser; the send intent it wraps sits in EXTRA_INTENT, and its text is
        // the asset link.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is built from the local server's port, the language "en", asset id 101 and the
        // title's slug.
        assertEquals("http://127.0.0.1:" + AppHost.startServer().port() + "/en/search/101/harbour-lights",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void j36PayPlanStartsATransactionOpensThePayPageAndBackRefreshesTheMovie() throws Exception {
        // The debug user owns nothing, so the movie offers its pay plans, among them Rent 48h.
        MainActivity a = AppHost.homeAs("debuguser@mail.example", "debug1234");
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        AppHost.tap(a, "Rent 48h");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 10000));
        // The payment flag is raised while the pay page is shown and must be cleared by going
        // back, which is checked further down.
        assertTrue(ScreenMgr.getInstance().getPaymentActionFlag());
        WebView web = (WebView) top(a).findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        // The pay url ends with the numeric id of the transaction that the plan tap just started.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:" + AppHost.startServer().port() + "/en/payment/\\d+"));
        // The page of the transaction just started for this plan: pending, nothing paid.
        String page = get(url);
        assertTrue(page, page.contains("€3.99") && page.contains("pending"));
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        assertFalse(ScreenMgr.getInstance().getPaymentActionFlag());
        // Unpaid: the plans are still offered.
        assertTrue(texts(a).contains("Rent 48h"));
    }

    @Test
    public void j36BackFromAPackagesPayPageReturnsToPackagesAndPostersStillOpen() throws Exception {
        MainActivity a = AppHost.homeAs("debuguser@mail.example", "debug1234");
        menu(a, "PACKAGES");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PACKAGES, 10000));
        touchRow(AppHost.viewWithText(top(a), "Sports Pack"));
        AppHost.tap(a, "€6.99 / month");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 10000));
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PACKAGES, 10000));
        // The payment is done with: HOME's posters open their assets again.
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
    }

    @Test
    public void j36LoggedOutPayPlanLeadsToLogin() throws Exception {
        MainActivity a = AppHost.homeAs("debuguser@mail.example", "debug1234");
        // The menu icon is found on the activity itself and clicked to open the MENU screen
        // holding LOGOUT.
        AppHost.click(a.findViewById(R.id.rlImgMenu));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 10000));
        AppHost.tap(a, "LOGOUT");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
        assertFalse(AuthMgr.isLoggedIn());
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        // With nobody logged in, a pay plan cannot start a transaction and sends the user to LOGIN
        // instead.
        AppHost.tap(a, "Buy");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 10000));
    }

    @Test
    public void notEntitledMovieOffersItsPlansButNoWatchAndAShowOffersItsPackages() throws Exception {
        MainActivity a = AppHost.homeAs("debuguser@mail.example", "debug1234");
        AppHost.touch(featured(a, 0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 10000));
        List<String> t = texts(a);
        // Both one-off plans and the package's monthly plan are shown, each with its price.
        assertTrue(t.toString(), t.contains("Rent 48h") && t.contains("€3.99") && t.contains("Buy")
                && t.contains("€9.99") && t.contains("€9.99 / month"));
        assertTrue(t.contains("Trailer") && t.contains("Preview"));
        assertFalse(t.contains("Watch"));
        // A show without entitlements but with packages: Subscribe Now leads to the packages.
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
        AppHost.touch(featured(a, 4));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SHOW_DETAILS, 10000));
        AppHost.tap(a, "Subscribe Now");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PACKAGES, 10000));
    }

    // --- helpers: the user's taps on this app's screens

    private static String get(String url) throws Exception {
        // Try-with-resources closes the stream on success and on failure. The bytes are decoded as
        // UTF-8 so that the euro sign in the page matches "€3.99".
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(readAll(in), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; each chunk of up to 4096
        // bytes is appended in order.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean finished(int assetId) {
        for (HSSDownload d : HSSAgent.getDownloadManager().getAllDownloads()) {
            // Each download carries its asset data as a serializable extra. Downloads without it
            // are skipped, and only the STATUS_FINISHED state counts.
            DownloadableVideoData data = (DownloadableVideoData) d.getSerializableExtra();
            if (data != null && data.asset.id == assetId && d.getStatus() == HSSDownloadStatus.STATUS_FINISHED) {
                return true;
            }
        }
        return false;
    }

    private static YouTubePlayerSupportFragment youTube(MainActivity a) {
        // The current back-stack item's tag finds the details screen's fragment. The YouTube
        // fragment is a child of that fragment, so it is looked up in its child fragment manager.
        return (YouTubePlayerSupportFragment) a.getSupportFragmentManager()
                .findFragmentByTag(ScreenMgr.getCurrentBackStackItem().tag)
                .getChildFragmentManager().findFragmentById(R.id.youtube_fragment);
    }
}
