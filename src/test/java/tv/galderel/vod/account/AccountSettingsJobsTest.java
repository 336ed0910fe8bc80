/*
 * Exercises the account and settings screens of a running app. Helpers log in through AppHost,
 * open MY ACCOUNT from the menu and tap entries by their visible text. They then check the error
 * dialog raised by each form check and cancel it, so the next step starts from the same screen.
 * Expected messages are looked up by resource key with text(key), so they follow the strings the
 * server supplies.
 */
package tv.galderel.vod.account;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.galderel.vod.AppHost;
import tv.galderel.vod.MainActivity;
import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.galderel.vod.AppHost.dialogTexts;
import static tv.galderel.vod.AppHost.text;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.waitForDialogWith;

/**
 * J72 and J74 (each with its own user, as both change the account), the empty lists of J67-J71,
 * J79 (country and partner from the menu's Setup) and J80 (language settings).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest {

    /**
     * Set at the start of each test by openMyAccount or a start helper; the open and save helpers
     * read it, so they must not run before it is set.
     */
    private MainActivity activity;

    @Test
    public void editProfileChecksTheEmailThenAsksForActivation() throws Exception {
        openMyAccount("demo@mail.example", "demo1234");
        open("Edit Profile", ScreenMgr.Type.MY_ACC_EDIT_PROFILE);
        EditText email = top(activity).findViewById(R.id.etEmail);
        assertEquals("demo@mail.example", email.getText().toString());

        email.setText("");
        save();
        // A required-field error joins the field's label and the message with one space.
        assertError(text("_email_") + " " + text("_msg_field_is_required_"));
        email.setText("demo@mail");
        save();
        assertError(text("_msg_invalid_email_"));
        // Unchanged: nothing is sent.
        email.setText("demo@mail.example");
        save();
        // An unchanged address sends no request, so after half a second there is still no dialog
        // and the screen is unchanged.
        AppHost.settle(500);
        assertNull(AppHost.dialog());
        assertEquals(ScreenMgr.Type.MY_ACC_EDIT_PROFILE, AppHost.screen());
        // An address the server refuses is sent, and refused, again on the next save.
        email.setText("kids@mail.example");
        // Runs twice; assertError cancels each dialog, so the second save starts from the same
        // screen with the same address.
        for (int i = 0; i < 2; i++) {
            save();
            waitForDialogWith(text("_msg_user_already_exists_"));
            assertError(text("_msg_user_already_exists_"));
        }

        email.setText("viewer@mail.example");
        save();
        // An accepted new address leads to ACTIVATION rather than a success dialog.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ACTIVATION, 5000));
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheServerTheOldPassword() throws Exception {
        openMyAccount("kids@mail.example", "kids1234");
        open("Change Password", ScreenMgr.Type.MY_ACC_CHANGE_PASSWORD);
        EditText old = top(activity).findViewById(R.id.etOldPassword);
        EditText fresh = top(activity).findViewById(R.id.etNewPassword);
        EditText confirm = top(activity).findViewById(R.id.etConfirmNewPassword);

        // With every field empty, the old-password error is the one shown.
        save();
        assertError(text("_old_password_") + " " + text("_msg_field_is_required_"));
        old.setText("kids1234");
        fresh.setText("kids5678");
        // The new password and its confirmation differ by one character, which is caught before
        // any request.
        confirm.setText("kids5679");
        save();
        assertError(text("_msg_confirm_password_error_"));

        old.setText("kids0000");
        confirm.setText("kids5678");
        save();
        waitForDialogWith(text("_msg_invalid_old_password_"));
        // The server's refusal is closed with cancel, as assertError does, then the looper is
        // given time.
        AppHost.dialog().cancel();
        AppHost.settle(200);

        old.setText("kids1234");
        save();
        waitForDialogWith(text("_Success_"));
        // After a successful change, the old-password and confirmation fields are empty.
        assertEquals("", old.getText().toString());
        assertEquals("", confirm.getText().toString());
    }

    @Test
    public void listsWithoutItemsShowTheirMessages() throws Exception {
        openMyAccount("debuguser@mail.example", "debug1234");
        // Each row holds the menu entry, the name of a ScreenMgr.Type constant resolved through
        // valueOf, and the resource key of the empty-list message; a misspelt type name throws
        // IllegalArgumentException.
        String[][] lists = {
                {"My Playlist", "MY_ACC_PLAYLIST", "_msg_playlist_no_item_"},
                {"Rented & Owned", "MY_ACC_RENTED_OWNED", "_msg_rentedowned_no_item_"},
                {"Active Packages", "MY_ACC_ACTIVE_PACKAGES", "_msg_activepackages_no_item_"},
                {"Payment History", "MY_ACC_PAYMENT_HISTORY", "_msg_payments_no_item_"},
                {"My Data Packages", "MY_ACC_OPERATOR_DATA", "_no_operator_data_found_"}};
        for (String[] list : lists) {
            open(list[0], ScreenMgr.Type.valueOf(list[1]));
            // The entry name is the assertion message, so a failure names the list.
            assertTrue(list[0], AppHost.texts(top(activity)).contains(text(list[2])));
            activity.onBackPressed();
            assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 3000));
        }
    }

    @Test
    public void setupChangesTheTenantLogsOutAndRestartsAtSplash() throws Exception {
        activity = AppHost.startBehindLicence().get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 10000));
        AppHost.tap(activity, "Greece");
        AppHost.tap(activity, "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        // Logs in by calling AuthMgr directly instead of through the LOGIN form.
        AuthMgr.getInstance().getToken(top(activity), "debuguser@mail.example", "debug1234", true);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
        AppHost.menu(activity, "SETUP");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SETUP, 3000));
        assertTrue(AppHost.texts(top(activity)).contains("Greece"));

        // The tenant in use: Change does nothing.
        AppHost.tap(activity, text("_Change_"));
        // For the tenant already in use, the screen stays on SETUP and the user stays logged in.
        assertEquals(ScreenMgr.Type.SETUP, AppHost.screen());
        assertTrue(AuthMgr.isLoggedIn());

        top(activity).findViewById(R.id.rlCountry).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRY_LIST, 3000));
        AppHost.tap(activity, "Cyprus");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SETUP, 3000));
        assertTrue(AppHost.texts(top(activity)).contains("Cyprus"));
        // Cyprus has two partners; the inactive one is not offered.
        top(activity).findViewById(R.id.rlPartner).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PARTNER_LIST, 3000));
        assertFalse(AppHost.texts(top(activity)).contains("Galderel Sports"));
        // (SETUP below shows the same name.)
        View row = AppHost.viewWithText(top(activity), "Galderel TV");
        // The row's label may not be clickable, so the loop climbs to the first clickable
        // ancestor.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SETUP, 3000));

        AppHost.tap(activity, text("_Change_"));
        // With a different tenant, Change logs out and saves the new choice before the restart
        // reaches START.
        assertFalse(AuthMgr.isLoggedIn());
        UserTenantConfig saved = TenantMgr.getInstance().readTenantPreferences();
        // Country 1 and partner 11 are Cyprus and its active partner.
        assertEquals(1, saved.country.id);
        assertEquals(11, saved.partner.id);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);
    }

    @Test
    public void languageSettingsListsTheLanguageAndGoesBack() throws Exception {
        activity = AppHost.startAtHome().get();
        // LANGUAGE_SETTINGS is pushed directly through ScreenMgr.
        ScreenMgr.getInstance().change(ScreenMgr.Type.LANGUAGE_SETTINGS, null, false);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LANGUAGE_SETTINGS, 3000));
        RecyclerView list = top(activity).findViewById(R.id.rvCommon);
        assertEquals(1, list.getAdapter().getItemCount());
        AppHost.tap(activity, "English");
        // Picking the only language returns to START.
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 3000));
    }

    // ---------------------------------------------------------------------------------------------

    /** Logs in through LOGIN and opens MY ACCOUNT from the menu. */
    private void openMyAccount(String user, String password) throws Exception {
        activity = AppHost.homeAs(user, password);
        AppHost.menu(activity, "MY ACCOUNT");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 3000));
    }

    private void open(String entry, ScreenMgr.Type type) {
        AppHost.tap(activity, entry);
        // If the wait fails, the message names the entry and the expected screen type.
        assertTrue(entry + " opens " + type, AppHost.waitFor(type, 5000));
    }

    private void save() {
        // The button is found by the _Save_ string in upper case.
        AppHost.tap(activity, text("_Save_").toUpperCase());
    }

    /** The error dialog of a check shows the message; closing it leaves the screen as it was. */
    private void assertError(String message) {
        // The dialog's texts become the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(message));
        AppHost.dialog().cancel();
        AppHost.settle(200);
        assertNull(AppHost.dialog());
    }
}
