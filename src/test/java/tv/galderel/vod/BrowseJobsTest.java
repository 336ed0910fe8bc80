/*
 * Robolectric tests that drive the browse screens by tapping views that show a given text, then
 * check the ScreenMgr screen type, grid item counts, visible texts, the WebView's last url and the
 * intents that were started. Each test signs in through AppHost.homeAs or walks the country,
 * partner and login screens, and always acts on top(a), the screen on top, because every tap can
 * replace it. The helpers find a view by its text, climb to its clickable ancestor or list row,
 * and either touch the row or click the view, then settle so the next screen can appear. Waits
 * poll until a screen type appears or a grid reaches a count, because lists and filters load
 * asynchronously.
 */
package tv.galderel.vod;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tv.galderel.vod.components.rvSlider.SliderLayout;
import tv.galderel.vod.exoplayer.ExoPlayerAudioActivity;
import tv.galderel.vod.exoplayer.ExoPlayerVideoActivity;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touchRow;

/** Browse jobs J20-J27: Home, collections, VOD grids, web links, banners, packages and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    // J20: footer tabs, the home tab's banners and rows, a tab tab's sub-tabs, the live tabs.
    @Test
    public void homeShowsFooterTabsRowsSubTabsAndStartsTheLivePlayers() throws Exception {
        MainActivity a = loggedInAtHome();
        // Texts of the top screen only: the footer tabs, the home rows and the titles of the Blog
        // and partner cards.
        List<String> home = AppHost.texts(top(a));
        assertTrue(home.toString(), home.containsAll(java.util.Arrays.asList(
                "Home", "Movies", "TV", "Watch Live", "Listen Live",
                "Featured", "On Now", "Box Sets", "Browse", "Drama", "From Our Partners", "Galderel Blog")));
        // slideWith pages through the banner until a slide shows the text, so a slide that is not
        // current is still found.
        assertNotNull(slideWith(top(a), "Harbour Lights"));

        // The Movies footer tab swaps in its own sub-tabs, New and All, with their rows.
        tapIn(top(a), "Movies");
        List<String> movies = AppHost.texts(top(a));
        assertTrue(movies.toString(), movies.contains("New") && movies.contains("All") && movies.contains("New Movies"));

        tapIn(top(a), "Watch Live");
        // Watch Live starts the video player activity with a media url in the "Watch" extra; the
        // selected footer tab stays Movies.
        Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoPlayerVideoActivity.class.getName(), watch.getComponent().getClassName());
        assertTrue(watch.getStringExtra("Watch").contains("/media/"));
        assertTrue(selectedTab(a).equals("Movies"));

        tapIn(top(a), "Listen Live");
        Intent listen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoPlayerAudioActivity.class.getName(), listen.getComponent().getClassName());
        // Listen Live starts the audio player with its session info, and the app's own screen
        // stays HOME.
        assertNotNull(listen.getSerializableExtra("SessionInfo"));
        assertEquals(ScreenMgr.Type.HOME, AppHost.screen());
    }

    // J21: a row title, a generic list item and a More card open the screen of the collection's type; back
    // returns; not connected, the offline message.
    @Test
    public void rowTitlesListItemsAndMoreCardsOpenTheirCollections() throws Exception {
        MainActivity a = loggedInAtHome();
        tapIn(top(a), "Featured");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_COLLECTION, 20000));
        // The Featured collection has 7 items, matching the seven featured posters used by the
        // asset tests.
        assertEquals(7, grid(a).getAdapter().getItemCount());
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));

        tapIn(top(a), "Box Sets");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_INFO_COLLECTION, 20000));
        assertEquals(2, grid(a).getAdapter().getItemCount());
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));

        tapIn(top(a), "Documentaries");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_INFO_COLLECTION, 20000));
        assertEquals(2, grid(a).getAdapter().getItemCount());
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));

        tapIn(top(a), "Movies");
        tapIn(top(a), "All");
        // The All sub-tab's Everything row ends with a More card, which opens the full collection
        // at its first page of 20.
        tapMoreOfRow(top(a), "Everything");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_COLLECTION, 20000));
        assertEquals(20, grid(a).getAdapter().getItemCount());

        // Not connected: a row title shows the offline message and opens nothing.
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the same row title raise the offline dialog and leave
        // HOME on top.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapIn(top(a), "Featured");
        assertNotNull(AppHost.dialog());
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView())
                .contains("The internet connection appears to be offline."));
        assertEquals(ScreenMgr.Type.HOME, AppHost.screen());
    }

    // J22: the genre dropdown lists All Genres and the collection's genres; a genre re-queries the first page;
    // scrolling to the bottom pages on.
    @Test
    public void vodGridFiltersByGenreAndPagesAsItScrolls() throws Exception {
        MainActivity a = loggedInAtHome();
        openMenu(a);
        tapIn(top(a), "MOVIES");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_COLLECTION, 20000));
        // Unfiltered, the movies collection holds 6 items.
        assertEquals(6, grid(a).getAdapter().getItemCount());

        tapIn(top(a), "All Genres");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.GENRE_FILTER, 3000));
        List<String> genres = AppHost.texts(top(a));
        assertTrue(genres.toString(), genres.containsAll(java.util.Arrays.asList(
                "All Genres", "Drama", "Documentary", "Action", "Kids", "Comedy")));
        tapIn(top(a), "Comedy");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_COLLECTION, 3000));
        // A genre re-queries asynchronously, so the count is polled until it drops to 2, the
        // comedies.
        waitUntilCount(a, 2);
        assertTrue(AppHost.texts(top(a)).contains("Comedy"));
        // All Genres again: every movie.
        tapIn(top(a), "Comedy");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.GENRE_FILTER, 3000));
        tapIn(top(a), "All Genres");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_COLLECTION, 3000));
        waitUntilCount(a, 6);

        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));
        tapIn(top(a), "Movies");
        tapIn(top(a), "All");
        tapMoreOfRow(top(a), "Everything");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_COLLECTION, 20000));
        assertEquals(20, grid(a).getAdapter().getItemCount());
        // The first page holds 20 items and one scroll to the bottom loads the next page, giving
        // 30. A second scroll and a 2-second wait add nothing, so 30 is the whole collection.
        scrollToBottom(a);
        waitUntilCount(a, 30);
        scrollToBottom(a);
        AppHost.settle(2000);
        assertEquals(30, grid(a).getAdapter().getItemCount());
    }

    // J23: the VOD-info grid (All Movies) filters by genre like the VOD grid.
    @Test
    public void vodInfoGridFiltersByGenre() throws Exception {
        MainActivity a = loggedInAtHome();
        tapIn(top(a), "Movies");
        tapIn(top(a), "All");
        tapIn(top(a), "All Movies");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_INFO_COLLECTION, 20000));
        assertEquals(6, grid(a).getAdapter().getItemCount());
        tapIn(top(a), "All Genres");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.GENRE_FILTER, 3000));
        tapIn(top(a), "Drama");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.VOD_INFO_COLLECTION, 3000));
        waitUntilCount(a, 2);
    }

    // J24: a web-link card on Home and a link of the web-link collection open WEB_VIEW on their urls.
    @Test
    public void webLinkCollectionOpensALinkInTheWebView() throws Exception {
        MainActivity a = loggedInAtHome();
        tapIn(top(a), "Galderel Blog");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 3000));
        // Only the path is checked, since the host and port come from the local server.
        assertTrue(loadedUrl(a).endsWith("/en/links/galderel-blog"));
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));

        tapIn(top(a), "From Our Partners");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEBLINK_COLLECTION, 20000));
        List<String> links = AppHost.texts(top(a));
        assertTrue(links.toString(), links.containsAll(java.util.Arrays.asList(
                "Galderel Blog", "Behind the Scenes", "Open Air Cinema Nights")));
        tapIn(top(a), "Behind the Scenes");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 3000));
        assertTrue(loadedUrl(a).endsWith("/en/links/behind-the-scenes"));
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEBLINK_COLLECTION, 3000));
    }

    // J25: a banner with a numeric path opens its asset, one with a collection's location its collection,
    // packages the packages screen, and an external one goes to the browser with http:// added.
    @Test
    public void bannersOpenAssetsCollectionsPackagesOrTheBrowser() throws Exception {
        MainActivity a = loggedInAtHome();
        // Each banner is clicked through its clickable ancestor, the way a tap on the slide would
        // be.
        slideWith(top(a), "Harbour Lights").performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 20000));
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));

        slideWith(top(a), "Four channels, one tap").performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_COLLECTION, 20000));
        a.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));

        slideWith(top(a), "Premium Pack").performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PACKAGES, 20000));

        slideWith(top(a), "Summer offers").performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://offers.example.com/summer", browser.getDataString());
        // The browser is another app's activity, so the app's own top screen stays PACKAGES.
        assertEquals(ScreenMgr.Type.PACKAGES, AppHost.screen());
    }

    // J26: the packages screen lists the packages; a package opens to its pay plans, a subscribed one to
    // My Packages, which shows the active packages.
    @Test
    public void packagesExpandToPayPlansOrMyPackages() throws Exception {
        MainActivity a = loggedInAtHome();
        openMenu(a);
        tapIn(top(a), "PACKAGES");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PACKAGES, 20000));
        List<String> packs = AppHost.texts(top(a));
        assertTrue(packs.toString(), packs.containsAll(java.util.Arrays.asList(
                "All Packages", "Premium Pack", "Sports Pack", "Kids Pack")));
        tapIn(top(a), "Sports Pack");
        List<String> sports = AppHost.texts(top(a));
        assertTrue(sports.toString(), sports.contains("Subscribe Now") && sports.contains("€6.99 / month"));

        tapIn(top(a), "Premium Pack");
        List<String> premium = AppHost.texts(top(a));
        // The subscribed Premium Pack expands to ACTIVE rather than to a plan price.
        assertTrue(premium.toString(), premium.contains("ACTIVE") && !premium.contains("€6.99 / month"));
        tapIn(top(a), "My Packages");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_ACTIVE_PACKAGES, 20000));
    }

    // J27: the menu for a logged-in user (search, My Account, the mobile-menu entries, no Setup with one active
    // partner, no debug icon for demo), an entry by location, LOGOUT; LOGIN for the logged-out user; the debug
    // icon for a user listed in enable-app-debug-screen.
    @Test
    public void sideMenuOffersItsEntriesLogsOutAndInAndShowsDebugByItsRule() throws Exception {
        MainActivity a = loggedInAtHome();
        openMenu(a);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 3000));
        List<String> menu = AppHost.texts(top(a));
        assertTrue(menu.toString(), menu.containsAll(java.util.Arrays.asList(
                "MY ACCOUNT", "MOVIES", "SERIES", "MUSIC", "LIVE TV", "PACKAGES", "ABOUT", "LOGOUT")));
        assertFalse(menu.contains("SETUP"));
        assertFalse(menu.contains("LOGIN"));
        // The debug icon counts as hidden whether it is absent or present but not visible.
        assertNotVisible(top(a).findViewById(R.id.rlImgDebug));
        assertEquals(View.VISIBLE, top(a).findViewById(R.id.imgSearch).getVisibility());

        tapIn(top(a), "LIVE TV");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.TV_COLLECTION, 20000));

        // openMenuOnTop goes back first when the current screen has no visible menu icon.
        openMenuOnTop(a);
        tapIn(top(a), "MY ACCOUNT");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 20000));

        openMenuOnTop(a);
        tapIn(top(a), "LOGOUT");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 20000));
        openMenu(a);
        List<String> out = AppHost.texts(top(a));
        assertTrue(out.toString(), out.contains("LOGIN") && !out.contains("MY ACCOUNT") && !out.contains("LOGOUT"));
        tapIn(top(a), "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        // signIn fills both fields and taps SIGN IN on the LOGIN screen.
        signIn(a, "debuguser@mail.example", "debug1234");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 20000));

        openMenu(a);
        // The debug user's menu shows the debug icon that the demo user's menu lacked.
        assertEquals(View.VISIBLE, top(a).findViewById(R.id.rlImgDebug).getVisibility());
    }

    // J27: with more than one active partner (two countries on offer) the menu offers Setup.
    @Test
    public void sideMenuOffersSetupWithMoreThanOneActivePartner() throws Exception {
        // Started this way the app begins at country selection, and this path's choices leave more
        // than one active partner.
        MainActivity a = AppHost.startBehindLicence().get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 10000));
        tapIn(top(a), "Cyprus");
        tapIn(top(a), "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PARTNERS, 5000));
        tapIn(top(a), "Galderel TV");
        tapIn(top(a), "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 20000));
        AppHost.tap(a, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        signIn(a, "demo@mail.example", "demo1234");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 20000));
        openMenu(a);
        assertTrue(AppHost.texts(top(a)).contains("SETUP"));
        tapIn(top(a), "SETUP");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SETUP, 5000));
    }

    // ---- helpers ----

    private static MainActivity loggedInAtHome() throws Exception {
        return AppHost.homeAs("demo@mail.example", "demo1234");
    }

    /** Types the user and password on the LOGIN screen and taps SIGN IN. */
    private static void signIn(MainActivity a, String user, String password) {
        ((EditText) top(a).findViewById(R.id.etUsername)).setText(user);
        ((EditText) top(a).findViewById(R.id.etPassword)).setText(password);
        // The text view "SIGN IN" may not be clickable itself, so the click goes to its nearest
        // clickable ancestor inside rlBtnSignIn.
        clickable(AppHost.viewWithText(top(a).findViewById(R.id.rlBtnSignIn), "SIGN IN")).performClick();
    }

    private static View clickable(View v) {
        // Climbs parents until a clickable view is found or the parent is no longer a View; in the
        // second case the top view is returned even if it is not clickable, and null stays null.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View viewWithTextIn(View root, String text) {
        View v = AppHost.viewWithText(root, text);
        if (v == null) {
            // Fails with the text, the current screen type and every text under root, so a missing
            // label can be traced.
            throw new AssertionError("No \"" + text + "\" on " + AppHost.screen() + ": " + AppHost.texts(root));
        }
        return v;
    }

    /** Taps the view showing the text: a list row by a finger's touch (its adapter listens to touches), else a click. */
    private static void tapIn(View root, String text) {
        View v = viewWithTextIn(root, text);
        View p = v;
        // Climbs from the text view until its parent is a RecyclerView or is not a View; the loop
        // ends at the view just below the list, if there is one.
        while (p.getParent() instanceof View && !(p.getParent() instanceof RecyclerView)) {
            p = (View) p.getParent();
        }
        // Inside a RecyclerView the row gets a touch through touchRow; any other view is clicked
        // and given 800 ms to react.
        if (p.getParent() instanceof RecyclerView) {
            touchRow(v);
        } else {
            clickable(v).performClick();
            AppHost.settle(800);
        }
    }

    /** Scrolls the row titled title to its end, where a More card sits, and taps More. */
    private static void tapMoreOfRow(View root, String title) {
        View row = viewWithTextIn(root, title);
        // Climbs from the title to the first ancestor holding a poster grid, which is that row's
        // own list.
        while (row.findViewById(R.id.rvPosterGrid) == null) {
            row = (View) row.getParent();
        }
        RecyclerView rv = (RecyclerView) row.findViewById(R.id.rvPosterGrid);
        // Scrolls to the last adapter position, where the More card sits, then settles so the card
        // is laid out and its text can be found.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppHost.settle(500);
        tapIn(rv, "More");
    }

    private static void openMenu(MainActivity a) {
        top(a).findViewById(R.id.rlImgMenu).performClick();
        // The wait's result is not checked; callers that need the MENU screen assert it
        // themselves.
        AppHost.waitFor(ScreenMgr.Type.MENU, 3000);
    }

    private static void openMenuOnTop(MainActivity a) {
        View menu = top(a).findViewById(R.id.rlImgMenu);
        // A screen such as MY ACCOUNT may lack the icon or hide it; one back press returns to a
        // screen where it shows.
        if (menu == null || menu.getVisibility() != View.VISIBLE) {
            a.onBackPressed();
            AppHost.settle(500);
        }
        openMenu(a);
    }

    private static void assertNotVisible(View v) {
        assertTrue(v == null || v.getVisibility() != View.VISIBLE);
    }

    /** The clickable slide of the banner slider under root whose text holds the given words. */
    private static View slideWith(View root, String words) {
        SliderLayout slider = (SliderLayout) root.findViewById(R.id.slider);
        android.support.v4.view.ViewPager pager = pagerIn(slider);
        View found = findTextContaining(slider, words);
        // Pages through the slides in order without smooth scrolling, settling after each, and
        // stops at the first one whose texts contain the words.
        for (int i = 0; found == null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            AppHost.settle(200);
            found = findTextContaining(slider, words);
        }
        if (found == null) {
            throw new AssertionError("No slide with \"" + words + "\": " + AppHost.texts(slider));
        }
        // Returns the clickable ancestor, so performClick reaches the slide's own click handling.
        return clickable(found);
    }

    private static android.support.v4.view.ViewPager pagerIn(View v) {
        // Depth-first search that returns the first ViewPager found under the slider, or null.
        if (v instanceof android.support.v4.view.ViewPager) {
            return (android.support.v4.view.ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.support.v4.view.ViewPager p = pagerIn(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    private static View findTextContaining(View v, String words) {
        // Matches any TextView whose text contains the words, so part of a banner's caption is
        // enough.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findTextContaining(((ViewGroup) v).getChildAt(i), words);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String loadedUrl(MainActivity a) {
        // The WebView's shadow records the last url loaded on the WEB_VIEW screen.
        return shadowOf((android.webkit.WebView) top(a).findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    /** The poster grid of the collection screen on top. */
    private static RecyclerView grid(MainActivity a) {
        return (RecyclerView) top(a).findViewById(R.id.rvPosterGrid);
    }

    private static void waitUntilCount(MainActivity a, int count) {
        // Polls for up to 8 seconds in 100 ms steps; the assertion after the loop fails with the
        // expected and actual counts if the deadline passes.
        long end = System.currentTimeMillis() + 8000;
        while (grid(a).getAdapter().getItemCount() != count && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertEquals(count, grid(a).getAdapter().getItemCount());
    }

    /** Scrolls the collection screen's scroll view to its very bottom, as a fling that ends there does. */
    private static void scrollToBottom(MainActivity a) {
        View container = top(a).findViewById(R.id.rvPosterGrid);
        // Climbs from the grid to the CustomNestedScrollView that wraps it, since that view and
        // not the grid does the scrolling.
        while (!(container instanceof tv.galderel.vod.components.customViews.CustomNestedScrollView)) {
            container = (View) container.getParent();
        }
        ViewGroup scroll = (ViewGroup) container;
        View last = scroll.getChildAt(scroll.getChildCount() - 1);
        // Scrolls so the last child's bottom meets the view's bottom: a last child ending at 3000
        // in an 800-high view gives scrollTo(0, 2200).
        scroll.scrollTo(0, last.getBottom() - scroll.getHeight());
        AppHost.settle(300);
    }

    /** The name of the selected footer tab (the home screen's own tab bar is the last one in its view). */
    private static String selectedTab(MainActivity a) {
        ViewGroup home = (ViewGroup) top(a);
        android.support.design.widget.TabLayout tabs = null;
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(home);
        while (!views.isEmpty()) {
            View v = views.poll();
            // Breadth-first walk over every view, keeping the last TabLayout with five tabs (Home,
            // Movies, TV, Watch Live, Listen Live), which is the home screen's footer.
            if (v instanceof android.support.design.widget.TabLayout && ((android.support.design.widget.TabLayout) v).getTabCount() == 5) {
                tabs = (android.support.design.widget.TabLayout) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        // The selected tab's custom view holds its label in txtView.
        TextView t = (TextView) tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.txtView);
        return t.getText().toString();
    }
}
