/*
 * Drives the app's My Library screens under Robolectric as a user would, starting from the library
 * that openLibrary reaches after a login and checking what its lists show. Finding is done by the
 * helpers at the bottom. page picks a tab's view out of the library fragment. rows and row read
 * titles from a RecyclerView through title, which scrolls until the row at a position is bound.
 * dialogField finds the input of the dialog on top. Waiting is by polling: waitUntil settles the
 * app in 100 ms steps until a Condition holds or 8 seconds pass.
 */
package tv.galderel.vod;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.fragments.menu.myLibrary.MyFavoritesFr;
import tv.galderel.vod.fragments.menu.myLibrary.MyPlaylistsFr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touch;

/** Library jobs J55-J62: My Library, playlists and favourites, from the app's start behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    // The tests share the stub server (one per test class), so each one changes its own playlist or
    // favourite and checks the others relative to what they show when it begins.

    @Test
    public void j55_theLibraryIconOpensMyPlaylistsAndMyFavorites() throws Exception {
        MainActivity a = openLibrary("demo@mail.example", "demo1234");
        List<String> texts = AppHost.texts(top(a));
        assertTrue(texts.toString(), texts.contains("MY LIBRARY") && texts.contains("My Playlists") && texts.contains("My Favorites"));
        List<String> playlists = rows(page(a, MyPlaylistsFr.class));
        // Outside edit mode the create row is the list's first entry, ahead of every playlist.
        assertEquals("Create Playlist", playlists.get(0));
        assertTrue(playlists.toString(), playlists.contains("Weekend"));
        assertTrue(rows(page(a, MyFavoritesFr.class)).contains("Northern Line"));
    }

    @Test
    public void j56_createPlaylistAddsItToTheListAndAnEmptyNameIsRefusedByTheServer() throws Exception {
        MainActivity a = openLibrary("demo@mail.example", "demo1234");
        View playlists = page(a, MyPlaylistsFr.class);
        // The list as it stands before this test's own change; the new playlist is expected at its
        // end, after whatever earlier tests left there.
        List<String> expected = rows(playlists);

        touch(row(playlists, "Create Playlist"));
        dialogField().setText("Late Night");
        AppHost.tap(a, "Save");
        expected.add("Late Night");
        // Saving answers asynchronously, so the row count is polled up by one before the order is
        // compared; comparing at once could read the old list.
        waitUntilRows(playlists, expected.size());
        assertEquals(expected, rows(playlists));

        // An empty name goes to the server as typed; its refusal shows as an error and the list stays.
        touch(row(playlists, "Create Playlist"));
        dialogField().setText("");
        AppHost.tap(a, "Save");
        AppHost.waitForDialogWith("Some information is missing or not valid.");
        AppHost.tap(a, "OK");
        // After the refusal the list still equals the one with Late Night added, so the failed
        // save neither added a row nor lost one.
        assertEquals(expected, rows(playlists));
    }

    @Test
    public void j57_aPlaylistShowsItsCreatorAndItemsAndAnItemOpensItsAsset() throws Exception {
        MainActivity a = openLibrary("demo@mail.example", "demo1234");
        touch(row(page(a, MyPlaylistsFr.class), "Weekend"));
        // The playlist screen opens asynchronously; the assertion fails if it is not on top within
        // 5000 ms.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_PLAYLIST, 5000));
        List<String> texts = AppHost.texts(top(a));
        assertTrue(texts.toString(), texts.contains("Weekend") && texts.contains("by Demo Viewer"));
        assertTrue(rows(top(a)).containsAll(list("Harbour Lights", "S1 E1 - Departure", "Live at the Old Mill")));
        // The item list filters by title whatever the case typed.
        ((SearchView) top(a).findViewById(R.id.searchView)).setQuery("HARBOUR", false);
        // The filter applies after the query is set, so the row count is polled down to one before
        // the list is read.
        waitUntilRows(top(a), 1);
        assertEquals(list("Harbour Lights"), rows(top(a)));

        touch(row(top(a), "Harbour Lights"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
        assertTrue(AppHost.texts(top(a)).contains("Harbour Lights"));
    }

    /** A tall phone: in edit mode the title field and the poster leave the default screen no room for items. */
    @Test
    @Config(qualifiers = "h900dp")
    public void j58_theCreatorRenamesAndRemovesAnItemAndDoneSaves() throws Exception {
        final MainActivity a = openLibrary("demo@mail.example", "demo1234");
        touch(row(page(a, MyPlaylistsFr.class), "Road Trip"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_PLAYLIST, 5000));
        View screen = top(a);
        // Road Trip must start with exactly these two items in this order, since the test removes
        // one of them.
        assertEquals(list("Quiet Hours", "City Radio"), rows(screen));

        // (The library's own Edit and Done lie under this screen: its buttons are taken by id.)
        screen.findViewById(R.id.editBtn).performClick();
        // The short settle lets the screen switch into edit mode before the title field and the
        // delete handles are read.
        AppHost.settle(300);
        EditText title = screen.findViewById(R.id.titleEdit);
        assertEquals("Road Trip", title.getText().toString());
        title.setText("Road Songs");
        // The delete handle drops the row from the list at once, before Done, as the next
        // assertion shows.
        touch(row(screen, "Quiet Hours").findViewById(R.id.deleteHandle));
        assertEquals(list("City Radio"), rows(screen));
        screen.findViewById(R.id.doneBtn).performClick();
        // Saving is over when the new title shows and the Done button is hidden again, that is,
        // when edit mode has ended.
        waitUntil(new Condition() {
            public boolean holds() {
                return AppHost.texts(top(a)).contains("Road Songs") && !top(a).findViewById(R.id.doneBtn).isShown();
            }
        });
        // The list still holds only City Radio after saving, so the removal was kept.
        assertEquals(list("City Radio"), rows(screen));

        // Back in the library the playlist shows under its new name.
        a.onBackPressed();
        // Leaving the playlist returns to MY_LIBRARY, whose playlist page is read again for the
        // new name.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_LIBRARY, 5000));
        List<String> playlists = rows(page(a, MyPlaylistsFr.class));
        assertTrue(playlists.toString(), playlists.contains("Road Songs") && !playlists.contains("Road Trip"));
    }

    @Test
    public void j59_theCreatorSharesAPlaylistWithAnotherUser() throws Exception {
        MainActivity a = openLibrary("demo@mail.example", "demo1234");
        touch(row(page(a, MyPlaylistsFr.class), "Weekend"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_PLAYLIST, 5000));

        // The first Share opens the dialog; the second is the dialog's own button with the same
        // label.
        AppHost.tap(a, "Share");
        dialogField().setText("debuguser@mail.example");
        AppHost.tap(a, "Share");
        waitUntil(new Condition() {
            public boolean holds() {
                // Success is known only from the toast, and the share answer comes asynchronously,
                // so the latest toast text is polled.
                return "The playlist has been shared.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aPlaylistSharedByAnotherUserOffersNoEditOrShare() throws Exception {
        // A second account, which did not create Weekend, still sees it among its playlists with
        // the creator's line.
        MainActivity a = openLibrary("kids@mail.example", "kids1234");
        View playlists = page(a, MyPlaylistsFr.class);
        List<String> texts = AppHost.texts(row(playlists, "Weekend"));
        assertTrue(texts.toString(), texts.contains("by Demo Viewer"));
        touch(row(playlists, "Weekend"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_PLAYLIST, 5000));
        texts = AppHost.texts(top(a));
        assertTrue(texts.toString(), texts.contains("Harbour Lights"));
        // Neither label appears anywhere on the screen for a viewer who is not the creator.
        assertFalse(texts.toString(), texts.contains("Edit") || texts.contains("Share"));
    }

    @Test
    public void j60_removePlaylistsAndFavoritesThenDoneSaves() throws Exception {
        MainActivity a = openLibrary("demo@mail.example", "demo1234");
        final View playlists = page(a, MyPlaylistsFr.class);
        playlists.findViewById(R.id.editBtn).performClick();
        AppHost.settle(300);
        // In edit mode the create row gives way to the playlists alone.
        List<String> expected = rows(playlists);
        // Weekend in first place shows that the create row is gone in edit mode; this relies on
        // Weekend being the first playlist.
        assertEquals("Weekend", expected.get(0));
        // Spare is dropped from the expectation before its row is removed, so expected reads as
        // the saved list, still without the create row.
        expected.remove("Spare");
        touch(row(playlists, "Spare").findViewById(R.id.deleteHandle));
        playlists.findViewById(R.id.doneBtn).performClick();
        waitUntil(new Condition() {
            public boolean holds() {
                return !playlists.findViewById(R.id.doneBtn).isShown();
            }
        });
        // Out of edit mode the create row is back at the head, so it is put in front of the
        // expectation before comparing.
        expected.add(0, "Create Playlist");
        assertEquals(expected, rows(playlists));

        final View favorites = page(a, MyFavoritesFr.class);
        favorites.findViewById(R.id.editBtn).performClick();
        AppHost.settle(300);
        expected = rows(favorites);
        // remove(0) both yields the first favourite's title to find its row and drops it from
        // expected, whichever favourite happens to be first.
        touch(row(favorites, expected.remove(0)).findViewById(R.id.deleteHandle));
        favorites.findViewById(R.id.doneBtn).performClick();
        waitUntil(new Condition() {
            public boolean holds() {
                return !favorites.findViewById(R.id.doneBtn).isShown();
            }
        });
        assertEquals(expected, rows(favorites));
    }

    @Test
    public void j61_addAnAssetToOneOfMyPlaylistsFromItsDetails() throws Exception {
        MainActivity a = openLibrary("demo@mail.example", "demo1234");
        touch(row(page(a, MyPlaylistsFr.class), "Weekend"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_PLAYLIST, 5000));
        touch(row(top(a), "Harbour Lights"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));

        AppHost.tap(a, "Add To My Playlist");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, 5000));
        List<String> own = rows(top(a));
        assertEquals("Create Playlist", own.get(0));
        // Weekend already holds this asset, so the target is the first own playlist that is not
        // Weekend: with rows Create Playlist, Weekend, Spare it is Spare; with Create Playlist,
        // Spare, Weekend it is also Spare.
        String target = own.get(1).equals("Weekend") ? own.get(2) : own.get(1);
        touch(row(top(a), target));
        // A successful add closes the picker and returns to the details screen, and the toast
        // confirms it.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
        assertEquals("Added to the playlist.", ShadowToast.getTextOfLatestToast());

        // Weekend holds it already: the server's refusal shows and the picker stays open.
        AppHost.tap(a, "Add To My Playlist");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, 5000));
        // The toast record is cleared so that the null check below proves the refused add produced
        // no success toast.
        ShadowToast.reset();
        touch(row(top(a), "Weekend"));
        AppHost.waitForDialogWith("This item is already in the list.");
        AppHost.tap(a, "OK");
        assertEquals(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, AppHost.screen());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j62_addAnAssetToMyFavoritesFromItsDetails() throws Exception {
        MainActivity a = openLibrary("demo@mail.example", "demo1234");
        touch(row(page(a, MyPlaylistsFr.class), "Weekend"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_PLAYLIST, 5000));
        // This item is a music asset, so its details open on the music details screen.
        touch(row(top(a), "Live at the Old Mill"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MUSIC_DETAILS, 5000));

        AppHost.tap(a, "Add To My Favorites");
        waitUntil(new Condition() {
            public boolean holds() {
                return "Added to My Favorites.".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Cleared again, so the second add, which the server refuses, is seen to leave no toast
        // behind.
        ShadowToast.reset();
        AppHost.tap(a, "Add To My Favorites");
        AppHost.waitForDialogWith("This item is already in the list.");
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------------

    interface Condition {
        /**
         * Polled by waitUntil once per 100 ms step and once more at the deadline.
         */
        boolean holds();
    }

    /**
     * Polls the condition, settling the app 100 ms between checks, for up to 8 seconds, then
     * asserts it one last time. A condition that turns true right at the deadline still passes,
     * and one that never holds fails with an AssertionError instead of returning.
     */
    private static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertTrue(condition.holds());
    }

    /**
     * Each check reads every title through rows, scrolling the list as it goes, and compares the
     * count exactly.
     */
    private static void waitUntilRows(final View screen, final int count) {
        waitUntil(new Condition() {
            public boolean holds() {
                return rows(screen).size() == count;
            }
        });
    }

    /**
     * Returns a modifiable ArrayList, so results compare equal with those built by rows and can be
     * added to or removed from.
     */
    private static List<String> list(String... items) {
        List<String> out = new ArrayList<>();
        for (String item : items) {
            out.add(item);
        }
        return out;
    }

    /** Starts behind the licence, logs in on the LOGIN screen and taps the title bar's library icon. */
    private static MainActivity openLibrary(String user, String password) throws Exception {
        MainActivity a = AppHost.homeAs(user, password);
        // The settle lets the home screen finish after login before the library icon is looked up
        // on the top screen.
        AppHost.settle(300);
        top(a).findViewById(R.id.rlImgMyLibrary).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_LIBRARY, 5000));
        return a;
    }

    /** The EditText of the dialog on top. */
    private static EditText dialogField() {
        // Fails at once when no dialog is showing, rather than reaching into a null window.
        assertNotNull(AppHost.dialog());
        EditText field = find(AppHost.dialog().getWindow().getDecorView(), EditText.class);
        assertNotNull(field);
        return field;
    }

    /**
     * Depth-first search that returns the first visible view of the type. A hidden match is passed
     * over and its children are still searched, and null means none was found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of My Library's tab page of the given class. */
    private static View page(MainActivity a, Class<? extends Fragment> type) {
        // The library is the fragment tagged with the current back-stack entry, so this works only
        // while My Library is the top screen; its tab pages are its child fragments.
        Fragment library = a.getSupportFragmentManager().findFragmentByTag(ScreenMgr.getCurrentBackStackItem().tag);
        for (Fragment f : library.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The title of each row of the screen's list, in the list's order (the create row by its label). */
    private static List<String> rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.rvContainer);
        List<String> out = new ArrayList<>();
        // A list that is not shown yields an empty result rather than its adapter's items.
        if (!list.isShown()) {
            return out;
        }
        // The count comes from the adapter, not from bound views, so rows off screen are included;
        // the cast fails for any other adapter type.
        ContainerAdapter<?, ?> adapter = (ContainerAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.add(title(list, i));
        }
        return out;
    }

    /** The title the row at the position shows, scrolling the list to it as a user would. */
    private static String title(RecyclerView list, int position) {
        // RecyclerView binds holders only for rows near the visible area, so a missing holder is
        // retried after scrolling to it, for up to 3 seconds, before the assertion fails.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        long end = System.currentTimeMillis() + 3000;
        while (holder == null && System.currentTimeMillis() < end) {
            list.scrollToPosition(position);
            AppHost.settle(100);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("no row at " + position, holder);
        // Every row, the create row included, is read from its txtTitle view.
        TextView title = holder.itemView.findViewById(R.id.txtTitle);
        return title.getText().toString();
    }

    /** The row of the screen's list whose title is the text, scrolled into view. */
    private static View row(View screen, String text) {
        RecyclerView list = screen.findViewById(R.id.rvContainer);
        // Scans in order and returns the first row whose title matches exactly, so a duplicate
        // title yields the upper row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title(list, i).equals(text)) {
                // title has just scrolled this position into view, so its holder is found again
                // here.
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + rows(screen));
    }
}
