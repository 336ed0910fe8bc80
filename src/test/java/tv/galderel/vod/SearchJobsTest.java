package tv.galderel.vod;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.components.customViews.CustomNestedScrollView;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touch;

/**
 * Search jobs J63-J65: the search screen opened from the menu, its results, suggestions and row actions.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void j63_aPhraseOnTheSearchActionShowsResultsThatPageOnAndOpenTheirAsset() throws Exception {
        final MainActivity a = openSearch(null, null);
        AutoCompleteTextView input = top(a).findViewById(R.id.et_book_title);

        // An empty phrase on the search action asks nothing and shows nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(500);
        assertNull(results(a).getAdapter());

        input.setText("e");
        input.dismissDropDown();
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final int page = DisplayMgr.getInstance().getGridPageSize();
        waitUntil(new Condition() {
            public boolean holds() {
                return results(a).getAdapter() != null && results(a).getAdapter().getItemCount() == page;
            }
        });

        // Scrolling to the end loads the next page (31 titles hold an "e").
        CustomNestedScrollView scroll = (CustomNestedScrollView) top(a).findViewById(R.id.llContainer).getParent();
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        waitUntil(new Condition() {
            public boolean holds() {
                return results(a).getAdapter().getItemCount() == 31;
            }
        });

        touch(resultRow(a, "Harbour Lights"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
        assertTrue(AppHost.texts(top(a)).contains("Harbour Lights"));
    }

    @Test
    public void j64_suggestionsShowWhileTypingAndPickingOneOpensItsAsset() throws Exception {
        MainActivity a = openSearch(null, null);
        final AutoCompleteTextView input = top(a).findViewById(R.id.et_book_title);
        input.setText("harb");
        ListPopupWindow popup = suggestions(input);
        assertEquals(1, input.getAdapter().getCount());
        View row = input.getAdapter().getView(0, null, popup.getListView());
        assertTrue(AppHost.texts(row).contains("Harbour Lights"));
        // Logged out, a suggestion offers no add-to action.
        assertEquals(View.GONE, row.findViewById(R.id.addtofavourites).getVisibility());

        popup.performItemClick(0);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
        assertTrue(AppHost.texts(top(a)).contains("Harbour Lights"));
    }

    @Test
    public void j65_rowsShareTheirLinkAndAddToFavoritesOrAPlaylist() throws Exception {
        MainActivity a = openSearch("demo@mail.example", "demo1234");
        search(a, "harbour");

        resultRow(a, "Harbour Lights").findViewById(R.id.share).performClick();
        Intent chooser = Shadows.shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("en/search/101/harbour-lights"));

        // A result row's add-to: My Favorites clears the stack to HOME and adds it.
        resultRow(a, "Harbour Lights").findViewById(R.id.addtofavourites).performClick();
        AppHost.settle(300);
        AppHost.tap(a, "My Favorites");
        waitUntil(new Condition() {
            public boolean holds() {
                return "Added to Favorites".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(ScreenMgr.Type.HOME, AppHost.screen());

        // A suggestion row's add-to: My PlayList opens the picker of the user's playlists over HOME.
        top(a).findViewById(R.id.rlImgMenu).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 5000));
        top(a).findViewById(R.id.imgSearch).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SEARCH, 5000));
        focusSearchField(a);
        final AutoCompleteTextView again = top(a).findViewById(R.id.et_book_title);
        again.setText("quiet");
        ListView list = suggestions(again).getListView();
        View row = again.getAdapter().getView(0, null, list);
        row.findViewById(R.id.addtofavourites).performClick();
        AppHost.settle(300);
        AppHost.tap(a, "My PlayList");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, 5000));
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);
        // The picker lists the user's playlists, loaded for it (Road Trip is the demo user's alone).
        assertTrue(AppHost.texts(top(a)).toString(), AppHost.texts(top(a)).contains("Road Trip"));
    }

    @Test
    public void j65_aResultRowsPlaylistPickerListsTheUsersPlaylists() throws Exception {
        MainActivity a = openSearch("kids@mail.example", "kids1234");
        search(a, "lantern");
        resultRow(a, "Little Lantern").findViewById(R.id.addtofavourites).performClick();
        AppHost.settle(300);
        AppHost.tap(a, "My PlayList");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, 5000));
        assertTrue(AppHost.texts(top(a)).toString(), AppHost.texts(top(a)).contains("Cartoons"));
    }

    // ---------------------------------------------------------------------------------------------

    interface Condition {
        boolean holds();
    }

    private static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertTrue(condition.holds());
    }

    /**
     * Waits for the suggestions of the typed text and returns their drop-down. (Under Robolectric the
     * field's window never turns visible, so AutoCompleteTextView leaves the drop-down to showDropDown,
     * which it calls itself on a device when the suggestions arrive.)
     */
    private static ListPopupWindow suggestions(final AutoCompleteTextView input) {
        waitUntil(new Condition() {
            public boolean holds() {
                return input.getAdapter().getCount() > 0;
            }
        });
        if (!input.isPopupShowing()) {
            input.showDropDown();
            AppHost.settle(200);
        }
        return ShadowListPopupWindow.getLatestListPopupWindow();
    }

    /** Starts behind the licence (logged in when a user is given), then opens SEARCH from the menu. */
    private static MainActivity openSearch(final String user, String password) throws Exception {
        MainActivity a;
        if (user == null) {
            a = AppHost.startAtHome().get();
            clickIn(top(a).findViewById(R.id.rlBtnSkip));
            waitUntil(new Condition() {
                public boolean holds() {
                    return AppHost.screen() == ScreenMgr.Type.HOME;
                }
            });
        } else {
            a = AppHost.homeAs(user, password);
        }
        AppHost.settle(300);
        top(a).findViewById(R.id.rlImgMenu).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 5000));
        top(a).findViewById(R.id.imgSearch).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SEARCH, 5000));
        focusSearchField(a);
        return a;
    }

    /** Types the phrase in the search field and takes the search action, then waits for results. */
    private static void search(final MainActivity a, String phrase) {
        AutoCompleteTextView input = top(a).findViewById(R.id.et_book_title);
        input.setText(phrase);
        input.dismissDropDown();
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(new Condition() {
            public boolean holds() {
                return results(a).getAdapter() != null && results(a).getAdapter().getItemCount() > 0;
            }
        });
    }

    /**
     * The user puts the cursor in the search field. (Robolectric's Activity.getCurrentFocus() answers
     * only what a test set, where Android answers the window's focused view: the search hides the
     * keyboard from it.)
     */
    private static void focusSearchField(MainActivity a) {
        View input = top(a).findViewById(R.id.et_book_title);
        input.requestFocus();
        input.performClick();
        Shadows.shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        // The window of the resumed activity has the focus, as on a device (the suggestion list shows
        // only in a focused window).
        ((ShadowViewRootImpl) Shadow.extract(a.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        AppHost.settle(200);
    }

    /** Clicks the view under root that listens to clicks (the Skip button of START). */
    private static boolean clickIn(View root) {
        if (root.hasOnClickListeners()) {
            root.performClick();
            AppHost.settle(500);
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickIn(((android.view.ViewGroup) root).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static RecyclerView results(MainActivity a) {
        return top(a).findViewById(R.id.rvPosterGrid);
    }

    /** The result row of the asset with the title (the row binds it to its name field). */
    private static View resultRow(MainActivity a, String title) {
        RecyclerView list = results(a);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtAssetName);
            if (title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
            seen.add(name.getText().toString());
        }
        throw new AssertionError("no result \"" + title + "\" in " + seen);
    }
}
