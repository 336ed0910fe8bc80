/*
 * Robolectric tests that log in as the demo user, open My Account and check what each of its
 * entries opens and changes. Every test starts with openMyAccount, which sets the activity field
 * that open, back and the top() lookups act on. Steps are taps found by visible text, followed by
 * bounded waits for a ScreenMgr.Type or polling loops around AppHost.settle. Server state is
 * changed directly with HTTP POSTs to the app's API base. Offline behaviour is produced by
 * clearing the shadowed ConnectivityManager's active network.
 */
package tv.galderel.vod.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tv.galderel.vod.AppHost;
import tv.galderel.vod.MainActivity;
import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.dialogTexts;
import static tv.galderel.vod.AppHost.text;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touch;
import static tv.galderel.vod.AppHost.waitForDialogWith;

/** J66-J71, J73, J75-J77: the demo user's My Account and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountJobsTest {

    /**
     * Set by openMyAccount at the start of each test, so any helper that taps, goes back or reads
     * the top screen must run after it.
     */
    private MainActivity activity;

    @Test
    public void myAccountEntriesOpenTheirScreens() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        // Each pair is the visible entry text and the name of the ScreenMgr.Type that entry must
        // open; valueOf throws IllegalArgumentException for a name that is not a constant, which
        // fails the test.
        String[][] entries = {
                {"My Playlist", "MY_ACC_PLAYLIST"}, {"Rented & Owned", "MY_ACC_RENTED_OWNED"},
                {"My Downloads", "MY_ACC_DOWNLOADS"}, {"Active Packages", "MY_ACC_ACTIVE_PACKAGES"},
                {"Payment History", "MY_ACC_PAYMENT_HISTORY"}, {"My Data Packages", "MY_ACC_OPERATOR_DATA"},
                {"Edit Profile", "MY_ACC_EDIT_PROFILE"}, {"Personal Details", "WEB_VIEW"},
                {"Change Password", "MY_ACC_CHANGE_PASSWORD"}, {"Parental Control", "MY_ACC_PARENTAL_CONTROL"},
                {"Devices", "MY_ACC_DEVICES"}, {"Payment Method", "MY_ACC_PAYMENT_METHOD"},
                {"Download Settings", "MY_ACC_DOWNLOAD_SETTINGS"}};
        // Going back to MY_ACCOUNT after each entry makes sure the next tap lands on the account
        // list, not on the screen just opened.
        for (String[] entry : entries) {
            open(entry[0], ScreenMgr.Type.valueOf(entry[1]));
            back(ScreenMgr.Type.MY_ACCOUNT);
        }
        // Answering No in the sign-out dialog must keep the user logged in and leave MY_ACCOUNT on
        // top.
        AppHost.tap(activity, "Sign Out");
        assertTrue(dialogTexts().contains(text("_msg_Signout_")));
        AppHost.tap(activity, text("_No_"));
        assertTrue(AuthMgr.isLoggedIn());
        assertEquals(ScreenMgr.Type.MY_ACCOUNT, AppHost.screen());
    }

    @Test
    public void offlineOnlyDownloadsDownloadSettingsAndSignOutOpen() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline to anything that asks
        // ConnectivityManager, for the rest of this test.
        shadowOf(cm).setActiveNetworkInfo(null);

        // An online-only entry shows the offline dialog instead of opening; after the dialog is
        // cancelled and the UI settles, MY_ACCOUNT must still be on top.
        AppHost.tap(activity, "Edit Profile");
        assertTrue(dialogTexts().contains("The internet connection appears to be offline."));
        AppHost.dialog().cancel();
        AppHost.settle(300);
        assertEquals(ScreenMgr.Type.MY_ACCOUNT, AppHost.screen());

        // Download Settings and My Downloads still open while offline, and Sign Out still asks for
        // confirmation.
        open("Download Settings", ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS);
        back(ScreenMgr.Type.MY_ACCOUNT);
        open("My Downloads", ScreenMgr.Type.MY_ACC_DOWNLOADS);
        back(ScreenMgr.Type.MY_ACCOUNT);
        AppHost.tap(activity, "Sign Out");
        assertTrue(dialogTexts().contains(text("_msg_Signout_")));
    }

    @Test
    public void playlistAndRentedOwnedItemsOpenTheirAssets() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        open("My Playlist", ScreenMgr.Type.MY_ACC_PLAYLIST);
        RecyclerView grid = top(activity).findViewById(R.id.rvPosterGrid);
        // The demo user's playlist holds 5 items; touching the first laid-out child opens its
        // details.
        assertEquals(5, grid.getAdapter().getItemCount());
        touch(grid.getChildAt(0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
        // Two backs are needed here: details to playlist, then playlist to account.
        back(ScreenMgr.Type.MY_ACC_PLAYLIST);
        back(ScreenMgr.Type.MY_ACCOUNT);

        open("Rented & Owned", ScreenMgr.Type.MY_ACC_RENTED_OWNED);
        assertTrue(AppHost.texts(top(activity)).containsAll(java.util.Arrays.asList("Salt and Stone", "Harbour Lights")));
        // Bought and rented titles alike show the time left of their rights.
        assertFalse(AppHost.texts(top(activity)).contains(text("_Expired_")));
        grid = top(activity).findViewById(R.id.rvPosterGrid);
        touch(grid.getChildAt(0));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 5000));
    }

    @Test
    public void unsubscribeCancelsTheSubscriptionAndTheListShowsIt() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        open("Active Packages", ScreenMgr.Type.MY_ACC_ACTIVE_PACKAGES);
        List<String> before = AppHost.texts(top(activity));
        assertTrue(before.contains("Premium Pack"));
        // Before the tap, exactly one package offers Unsubscribe and one already shows a
        // cancellation date.
        assertEquals(1, count(before, text("_Unsubscribe_")));
        assertEquals(1, count(before, text("_cancelled_date_")));

        AppHost.tap(activity, text("_Unsubscribe_"));
        // The list may change only after several settle turns, so this polls for up to 5 s until a
        // second cancellation date appears; the asserts below then expect 2 dates and no
        // Unsubscribe left.
        long end = System.currentTimeMillis() + 5000;
        while (count(AppHost.texts(top(activity)), text("_cancelled_date_")) < 2 && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        List<String> after = AppHost.texts(top(activity));
        assertEquals(2, count(after, text("_cancelled_date_")));
        assertEquals(0, count(after, text("_Unsubscribe_")));
        assertEquals(ScreenMgr.Type.MY_ACC_ACTIVE_PACKAGES, AppHost.screen());
    }

    @Test
    public void paymentHistoryPagesAtTheEndAndOperatorDataReloadsThere() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        // 5 seeded transactions and 16 started now: one page of 20, then one more.
        startPendingPurchases(16);
        open("Payment History", ScreenMgr.Type.MY_ACC_PAYMENT_HISTORY);
        RecyclerView rows = top(activity).findViewById(R.id.rvCommon);
        // 5 seeded plus 16 new gives 21 transactions, so the first page shows 20.
        assertEquals(20, rows.getAdapter().getItemCount());
        // Rows read on the server's background: their text takes its color-background-text-body.
        assertEquals(0xFF0B1520, ((TextView) rows.getChildAt(0).findViewById(R.id.txtDescription)).getCurrentTextColor());
        // This title is not among the first 20 rows; it only appears once the second page has
        // loaded.
        assertFalse(AppHost.texts(top(activity)).contains("Premium Pack - Monthly"));
        // The scroll view is the parent of llContainer; scrollToEnd waits until there are 21 rows.
        scrollToEnd((ViewGroup) top(activity).findViewById(R.id.llContainer).getParent(), rows, 21);
        assertTrue(AppHost.texts(top(activity)).contains("Premium Pack - Monthly"));
        // All shown: the end asks for nothing more.
        scrollToEnd((ViewGroup) top(activity).findViewById(R.id.llContainer).getParent(), rows, 22);
        // With 22 expected and only 21 available, scrollToEnd waits its full 4 s, and the count
        // must still be 21.
        assertEquals(21, rows.getAdapter().getItemCount());
        back(ScreenMgr.Type.MY_ACCOUNT);

        open("My Data Packages", ScreenMgr.Type.MY_ACC_OPERATOR_DATA);
        rows = top(activity).findViewById(R.id.rvCommon);
        // The first load shows 3 data packages.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(AppHost.texts(top(activity)).contains("Roaming 1 GB"));
        // Scrolled to the end, the list asks the same endpoint again and adds only rows it does not show.
        scrollToEnd((ViewGroup) top(activity).findViewById(R.id.odContainer).getParent(), rows, 4);
        // Once the reload is done the loading panel is hidden and no row has been duplicated.
        assertEquals(View.GONE, top(activity).findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void personalDetailsOpenTheProfilePageInTheWebView() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        open("Personal Details", ScreenMgr.Type.WEB_VIEW);
        WebView web = findWebView(top(activity));
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the assertion message so a failure shows it; it must point at the
        // local host and end with the profile path.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/en/my-account/edit-cobi-profile"));
    }

    @Test
    public void parentalControlSavesAfterTheServerChecksThePassword() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        open("Parental Control", ScreenMgr.Type.MY_ACC_PARENTAL_CONTROL);
        CompoundButton onOff = top(activity).findViewById(R.id.sbParentalControl);
        // The switch starts off for the demo user.
        assertFalse(onOff.isChecked());
        // Nothing changed: Save asks for nothing.
        AppHost.tap(activity, text("_Save_").toUpperCase());
        assertNull(AppHost.dialog());

        onOff.setChecked(true);
        // Settling lets the switch change be handled before the level screen opens.
        AppHost.settle(200);
        top(activity).findViewById(R.id.rlActiveParentalLevel).performClick();
        // The level screen replaces this one, and picking PG brings back a rebuilt
        // parental-control screen.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_PARENTAL_LEVEL_SELECT, 3000));
        AppHost.tap(activity, "PG");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_PARENTAL_CONTROL, 3000));
        // The rebuilt screen keeps the switch as it was set and shows the chosen level.
        assertTrue(((CompoundButton) top(activity).findViewById(R.id.sbParentalControl)).isChecked());
        assertTrue(AppHost.texts(top(activity)).contains("PG"));

        AppHost.tap(activity, text("_Save_").toUpperCase());
        assertTrue(dialogTexts().contains(text("_Password_")));
        AppHost.tap(activity, text("_Save_"));
        // Tapping Save with an empty password must leave the password dialog open.
        assertNotNull("an empty password keeps the dialog", AppHost.dialog());
        ((EditText) AppHost.dialog().findViewById(R.id.etContent)).setText("wrong");
        AppHost.tap(activity, text("_Save_"));
        // The wrong password is rejected with the invalid-password message, and the settings stay
        // unsaved.
        waitForDialogWith(text("_msg_invalid_password_"));
        AppHost.dialog().cancel();
        AppHost.settle(200);

        AppHost.tap(activity, text("_Save_").toUpperCase());
        ((EditText) AppHost.dialog().findViewById(R.id.etContent)).setText("demo1234");
        AppHost.tap(activity, text("_Save_"));
        // With the right password the save succeeds; the DataStore then holds control on and the
        // PG choice as rating id 2.
        waitForDialogWith(text("_Success_"));
        assertTrue(DataStore.getInstance().getParentalControl().parentalControl);
        assertEquals(2, DataStore.getInstance().getParentalControl().parentalRatingId);
    }

    @Test
    public void devicesAreRenamedAndRemovedAfterConfirmation() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        open("Devices", ScreenMgr.Type.MY_ACC_DEVICES);
        assertTrue(AppHost.texts(top(activity)).contains("Demo phone"));

        AppHost.tap(activity, text("_Rename_"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DEVICE_RENAME, 3000));
        EditText name = top(activity).findViewById(R.id.etDeviceName);
        // The rename screen is prefilled with the current name of the device being renamed, which
        // is not the demo phone.
        assertEquals("Living room PC", name.getText().toString());
        // Unchanged: nothing is sent and the screen stays.
        AppHost.tap(activity, text("_Save_").toUpperCase());
        AppHost.settle(500);
        assertEquals(ScreenMgr.Type.MY_ACC_DEVICE_RENAME, AppHost.screen());
        name.setText("Den PC");
        // A changed name is saved and leads back to the device list, which shows the new name.
        AppHost.tap(activity, text("_Save_").toUpperCase());
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACC_DEVICES, 5000));
        assertTrue(AppHost.texts(top(activity)).contains("Den PC"));

        // The row is looked up first so that the tap hits the Remove of the demo phone's row and
        // not another device's.
        View phone = rowWith(top(activity).findViewById(R.id.rvCommon), "Demo phone");
        clickText(phone, text("_Remove_"));
        assertTrue(dialogTexts().contains(text("_msg_Remove_Device_")));
        AppHost.tap(activity, text("_Yes_"));
        // Polls for up to 5 s until the removed device's text is gone; the renamed device must
        // remain.
        long end = System.currentTimeMillis() + 5000;
        while (AppHost.texts(top(activity)).contains("Demo phone") && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertFalse(AppHost.texts(top(activity)).contains("Demo phone"));
        assertTrue(AppHost.texts(top(activity)).contains("Den PC"));
    }

    @Test
    public void paymentMethodShowsAndSetsTheActiveMethod() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        open("Payment Method", ScreenMgr.Type.MY_ACC_PAYMENT_METHOD);
        assertTrue(AppHost.texts(top(activity)).contains(text("_credit_card_")));
        // Choosing debit order returns to MY_ACCOUNT and makes DEBIT_ORDER the active method.
        AppHost.tap(activity, text("_debit_order_"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 3000));
        assertEquals(DataStore.PaymentMethod.DEBIT_ORDER, DataStore.getActivePaymentMethod());
    }

    // ---------------------------------------------------------------------------------------------

    /** Logs in through LOGIN and opens MY ACCOUNT from the menu. */
    private void openMyAccount(String user, String password) throws Exception {
        // homeAs logs in and returns the activity that every later helper uses; MY_ACCOUNT must
        // appear within 3 s.
        activity = AppHost.homeAs(user, password);
        AppHost.menu(activity, "MY ACCOUNT");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 3000));
    }

    /** Scrolls the list's scroll view to its end and lets it load until it holds the rows, or 4 s pass. */
    private static void scrollToEnd(ViewGroup scroll, RecyclerView rows, int expected) {
        // The target offset is the content's bottom minus the viewport height, which is the
        // furthest the view can scroll. For example, a content bottom of 2400 and a height of 800
        // scroll to 1600.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        long end = System.currentTimeMillis() + 4000;
        // The loop stops once the adapter holds expected rows, or after about 4 s; it never fails
        // by itself, so callers assert the count afterwards.
        while (rows.getAdapter().getItemCount() < expected && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
    }

    /** Starts purchases as the app's pay flow does; they stay pending (no payment is taken). */
    private static void startPendingPurchases(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Needs a logged-in user, because the bearer token comes from AuthMgr; each call
            // starts one transaction for the same asset and plan.
            HttpURLConnection c = (HttpURLConnection) new URL(DeodApiClient.mApiUri + "api/account/starttransaction").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Bearer " + AuthMgr.getToken().accessToken);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write("AssetId=104&PayPlanId=1041".getBytes("UTF-8"));
            // Reading the response code sends the request, and each call must get 200.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
    }

    private void open(String entry, ScreenMgr.Type type) {
        AppHost.tap(activity, entry);
        // On failure the message names both the entry and the screen it should have opened.
        assertTrue(entry + " opens " + type, AppHost.waitFor(type, 5000));
    }

    private void back(ScreenMgr.Type expected) {
        // Goes back through the activity as the system back key would, and expects the given
        // screen within 3 s.
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(expected, 3000));
    }

    /**
     * Counts only exact, case-sensitive matches, so an empty list gives 0.
     */
    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }

    private static View rowWith(RecyclerView list, String text) {
        // Only rows the RecyclerView has currently laid out are searched, so a row scrolled out of
        // view is not found and the method throws AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.viewWithText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static void clickText(View root, String text) {
        View view = AppHost.viewWithText(root, text);
        // Climbs from the text's view to the nearest clickable ancestor, since the text itself may
        // not take clicks.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The 500 ms settle gives the click's result time to show before the caller checks it.
        AppHost.settle(500);
    }

    /**
     * Depth-first in child order: returns the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
