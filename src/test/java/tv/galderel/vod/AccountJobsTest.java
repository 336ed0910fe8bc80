package tv.galderel.vod;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.galderel.vod.AppHost.dialogTexts;
import static tv.galderel.vod.AppHost.last;
import static tv.galderel.vod.AppHost.press;
import static tv.galderel.vod.AppHost.top;
import static tv.galderel.vod.AppHost.touchRow;

/** J10 log in, J13 sign up, J14 activate, J15 resend the code, J16/J17 forgot and reset the password, J18 stay logged in, J19 log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private MainActivity activity;

    @Test
    public void logInChecksTheFieldsAndThePasswordThenReturnsHome() throws Exception {
        openStart();
        press(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        UserDataMgr.getInstance().setReminders(activity, staleReminders());

        press(activity, "SIGN IN");
        expectError("Username is required.");
        type(R.id.etUsername, "demo@mail.example");
        press(activity, "SIGN IN");
        expectError("Password is required.");
        type(R.id.etPassword, "wrong");
        press(activity, "SIGN IN");
        expectError("The username or password is not correct.");
        assertFalse(AuthMgr.isLoggedIn());

        type(R.id.etPassword, "demo1234");
        press(activity, "SIGN IN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        assertTrue(AuthMgr.isLoggedIn());
        assertEquals("demo@mail.example", AuthMgr.getCurrentUser().username);
        assertTrue(prefs().getString("TokenObject", "").contains(AuthMgr.getToken().accessToken));
        // The server's reminder list (none) replaced the local one.
        assertTrue(UserDataMgr.getInstance().getReminders(activity).isEmpty());
    }

    @Test
    public void aLoginWhoseTokenCarriesAUrlOpensItInTheWebView() throws Exception {
        openStart();
        press(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        type(R.id.etUsername, "details@mail.example");
        type(R.id.etPassword, "details1234");
        press(activity, "SIGN IN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 5000));
        assertTrue(AuthMgr.isLoggedIn());
        assertTrue(((WebView) view(R.id.webView1)).getUrl().endsWith("/en/my-account/edit-cobi-profile"));
        assertEquals(AuthMgr.getToken().url, ((WebView) view(R.id.webView1)).getUrl());
    }

    @Test
    public void signUpChecksEachFieldThenActivationWithTheCodeLeadsToLogin() throws Exception {
        openStart();
        press(activity, "SIGN UP");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SIGNUP, 3000));

        press(activity, "SIGN UP");
        expectError("Name is required.");
        type(R.id.etFirstName, "Ada");
        press(activity, "SIGN UP");
        expectError("Surname is required.");
        type(R.id.etSurname, "Lovel");
        press(activity, "SIGN UP");
        expectError("E-mail is required.");
        type(R.id.etEmail, "ada.example");
        press(activity, "SIGN UP");
        expectError("Please enter a valid e-mail address.");
        type(R.id.etEmail, "ada@mail.example");
        press(activity, "SIGN UP");
        expectError("Mobile number is required.");
        type(R.id.etMobile, "0820001111");
        press(activity, "SIGN UP");
        expectError("Password is required.");
        type(R.id.etPassword, "ada12345");
        press(activity, "SIGN UP");
        expectError("Age is required.");
        ((Spinner) view(R.id.spinnerAges)).setSelection(2);
        press(activity, "SIGN UP");
        expectError("Gender is required.");
        ((Spinner) view(R.id.spinnerGender)).setSelection(2);
        press(activity, "SIGN UP");
        expectError("Address line 1 is required.");
        type(R.id.etAddress1, "1 Harbour Road");
        press(activity, "SIGN UP");
        expectError("Please accept the terms and conditions.");

        ((SwitchButton) view(R.id.sbTerms)).setChecked(true);
        press(activity, "SIGN UP");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ACTIVATION, 5000));
        assertEquals("ada@mail.example", ((EditText) view(R.id.etEmail)).getText().toString());

        press(activity, "Confirm registration");
        expectError("Activation code is required.");
        type(R.id.etActivationCode, "000000");
        press(activity, "Confirm registration");
        expectError("The activation code is not correct.");
        assertEquals(ScreenMgr.Type.ACTIVATION, AppHost.screen());
        type(R.id.etActivationCode, AppHost.startServer().codeFor("ada@mail.example"));
        press(activity, "Confirm registration");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ACTIVATION_SUCCESS, 5000));
        press(activity, "Proceed to login");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        type(R.id.etUsername, "ada@mail.example");
        type(R.id.etPassword, "ada12345");
        press(activity, "SIGN IN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        assertTrue(AuthMgr.isLoggedIn());
    }

    @Test
    public void signUpLinksOpenTheirPagesInTheWebView() throws Exception {
        openStart();
        press(activity, "SIGN UP");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SIGNUP, 3000));
        view(R.id.txtLinkTerms).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 3000));
        activity.onBackPressed();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.SIGNUP, 3000));
        view(R.id.txtLinkCampaignsAcceptance).performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.WEB_VIEW, 3000));
    }

    @Test
    public void resendingTheActivationCodeChecksTheAddressAndGoesBack() throws Exception {
        openStart();
        press(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        press(activity, "Activate your account");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ACTIVATION, 3000));
        press(activity, "Confirm registration");
        expectError("E-mail is required.");
        type(R.id.etEmail, "new@mail");
        press(activity, "Confirm registration");
        expectError("Please enter a valid e-mail address.");
        press(activity, "Resend activation code");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.RESEND_ACTIVATION_CODE, 3000));

        press(activity, "Resend");
        expectError("E-mail is required.");
        type(R.id.etEmail, "new@mail");
        press(activity, "Resend");
        expectError("Please enter a valid e-mail address.");
        type(R.id.etEmail, "demo@mail.example");
        press(activity, "Resend");
        expectError("This account is already active.");
        String before = AppHost.startServer().codeFor("new@mail.example");
        type(R.id.etEmail, "new@mail.example");
        press(activity, "Resend");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.ACTIVATION, 5000));
        assertFalse(before.equals(AppHost.startServer().codeFor("new@mail.example")));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        openStart();
        press(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        press(activity, "Forgot Password");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.FORGOT_PASS, 3000));
        press(activity, "RESET");
        expectError("E-mail is required.");
        type(R.id.etEmail, "kids@mail");
        press(activity, "RESET");
        expectError("Please enter a valid e-mail address.");
        type(R.id.etEmail, "nobody@mail.example");
        press(activity, "RESET");
        expectError("There is no account with these details.");
        type(R.id.etEmail, "kids@mail.example");
        press(activity, "RESET");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.RESET_PASS, 5000));

        type(R.id.etEmail, "kids@mail.example");
        press(activity, "Activate");
        expectError("Activation code is required.");
        type(R.id.etActivationCode, "000000");
        press(activity, "Activate");
        expectError("Password is required.");
        type(R.id.etPassword, "kids5678");
        press(activity, "Activate");
        expectError("Confirm password is required.");
        type(R.id.etConfirmPassword, "kids5679");
        press(activity, "Activate");
        expectError("The passwords do not match.");
        type(R.id.etConfirmPassword, "kids5678");
        type(R.id.etActivationCode, "000000");
        press(activity, "Activate");
        expectError("The code is not correct.");
        type(R.id.etActivationCode, AppHost.startServer().codeFor("kids@mail.example"));
        press(activity, "Activate");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.RESET_PASS_SUCCESS, 5000));

        press(activity, "Proceed to login");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        type(R.id.etUsername, "kids@mail.example");
        type(R.id.etPassword, "kids5678");
        press(activity, "SIGN IN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        assertTrue(AuthMgr.isLoggedIn());
    }

    @Test
    public void logOutFromTheMenuAndFromMyAccount() throws Exception {
        logInAsDemo();
        UserDataMgr.getInstance().setReminders(activity, staleReminders());
        openMenu();
        press(activity, "LOGOUT");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 3000));
        assertFalse(AuthMgr.isLoggedIn());
        assertNull(prefs().getString("TokenObject", null));
        assertTrue(UserDataMgr.getInstance().getReminders(activity).isEmpty());

        openMenu();
        press(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        type(R.id.etUsername, "demo@mail.example");
        type(R.id.etPassword, "demo1234");
        press(activity, "SIGN IN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        openMenu();
        touchRow(last(top(activity), "MY ACCOUNT"));
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MY_ACCOUNT, 3000));
        press(activity, "Sign Out");
        assertEquals("Do you want to sign out?", dialogTexts().get(1));
        press(activity, "No");
        assertTrue(AuthMgr.isLoggedIn());
        press(activity, "Sign Out");
        press(activity, "Yes");
        assertFalse(AuthMgr.isLoggedIn());
        assertNull(prefs().getString("TokenObject", null));
    }


    @Test
    public void aStoredTokenIsRefreshedAtStartAndARefusedRefreshLogsOut() throws Exception {
        logInAsDemo();
        String stored = prefs().getString("TokenObject", null);
        String access = AuthMgr.getToken().accessToken;

        restart();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 10000));
        assertTrue(AuthMgr.isLoggedIn());
        assertFalse(access.equals(AuthMgr.getToken().accessToken));
        assertTrue(prefs().getString("TokenObject", "").contains(AuthMgr.getToken().accessToken));

        // The first token's refresh token was used up by that refresh: the server refuses it.
        prefs().edit().putString("TokenObject", stored).commit();
        restart();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertFalse(AuthMgr.isLoggedIn());
        assertNull(prefs().getString("TokenObject", null));
    }

    /** The app's next start in the same process: a new service and MainActivity, the stored prefs kept. */
    private void restart() throws Exception {
        activity.finish();
        activity = AppHost.startBehindLicence(true).get();
    }

    // ---------------------------------------------------------------------------------------

    private void openStart() throws Exception {
        activity = AppHost.startAtHome().get();
    }

    private void logInAsDemo() throws Exception {
        openStart();
        press(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        type(R.id.etUsername, "demo@mail.example");
        type(R.id.etPassword, "demo1234");
        press(activity, "SIGN IN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
    }

    private void openMenu() {
        View menu = top(activity).findViewById(R.id.imgMenu);
        while (!menu.isClickable()) {
            menu = (View) menu.getParent();
        }
        menu.performClick();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MENU, 3000));
    }

    private static ArrayList<Reminder> staleReminders() {
        Reminder reminder = new Reminder();
        reminder.id = 99;
        reminder.startDate = "2099-01-01T00:00:00Z";
        ArrayList<Reminder> list = new ArrayList<>();
        list.add(reminder);
        return list;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
    }

    private View view(int id) {
        View view = top(activity).findViewById(id);
        assertNotNull(view);
        return view;
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** The error dialog on top shows the message (waiting while a server reply is under way); OK closes it. */
    private void expectError(String message) {
        long end = System.currentTimeMillis() + 5000;
        List<String> texts = dialogTexts();
        while (!texts.contains(message) && System.currentTimeMillis() < end) {
            AppHost.settle(100);
            texts = dialogTexts();
        }
        assertTrue(texts.toString(), texts.contains(message));
        press(activity, "OK");
        assertNull(AppHost.dialog());
    }
}
