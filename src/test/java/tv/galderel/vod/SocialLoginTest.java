package tv.galderel.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galderel.vod.AppHost.press;

/**
 * J11 log in with Google and J12 with Facebook, each to the sign-in library's edge (the activity it starts), then on
 * with what that activity hands back. In a class of their own and in this order: once Google's sign-out has failed to
 * reach Play services (missing here), the library's static client shows its dialog on every later login screen.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialLoginTest {
    private MainActivity activity;

    @Test
    public void facebookLogInRunsToTheFacebookActivityAndPostsTheTokenItHandsBack() throws Exception {
        openStart();
        press(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));
        press(activity, "Sign in with Facebook");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // What the Facebook activity hands back: its login request answered with an access token.
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("facebook-token-demo", FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);

        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        assertTrue(AuthMgr.isLoggedIn());
        assertEquals("demo@mail.example", AuthMgr.getCurrentUser().username);
    }

    @Test
    public void googleSignInRunsToTheSignInActivityAndPostsTheTokenItHandsBack() throws Exception {
        openStart();
        press(activity, "LOGIN");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.LOGIN, 3000));

        // A token the server knows for no user: its message, and the app signs out of Google.
        press(activity, "Sign in with Google");
        signInWithGoogle("google-token-unknown");
        assertTrue(shown("We could not sign you in with this account."));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertFalse(AuthMgr.isLoggedIn());
        // Signing out reaches Google Play services, missing here: their own dialog shows too.
        while (AppHost.dialog() != null) {
            press(activity, "OK");
        }

        press(activity, "Sign in with Google");
        signInWithGoogle("google-token-demo");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 5000));
        assertTrue(AuthMgr.isLoggedIn());
        assertEquals("demo@mail.example", AuthMgr.getCurrentUser().username);
    }

    // ---------------------------------------------------------------------------------------

    /** The sign-in activity's part: it keeps the chosen account (with the service's id token) and hands it back. */
    private void signInWithGoogle(String idToken) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(SignInHubActivity.class.getName(), started.intent.getComponent().getClassName());
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "1001").put("tokenId", idToken).put("email", "demo@mail.example")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "demo").put("grantedScopes", new JSONArray()).toString());
        zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppHost.settle(1000);
    }

    private void openStart() throws Exception {
        activity = AppHost.startAtHome().get();
    }

    /** Whether a showing dialog has the message (waits for it a while). */
    private static boolean shown(String message) {
        long end = System.currentTimeMillis() + 5000;
        do {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(message)) {
                    return true;
                }
            }
            AppHost.settle(100);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
