/*
 * Starts the app at home, logs in as the kids account, opens asset 103's details and taps Preview,
 * then expects a dialog with the parental-control reason and no started activity.
 */
package tv.galderel.vod;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39's session gate: a session that may not continue shows its reason instead of the player. */
@RunWith(RobolectricTestRunner.class)
public class SessionGateJobsTest {

    @Test
    public void j39ASessionThatMayNotContinueShowsItsReasonAndPlaysNothing() throws Exception {
        MainActivity main = AppHost.startAtHome().get();
        // The credentials and the true flag go straight to the token request; the test then waits
        // up to eight seconds for HOME before asking for the asset.
        AuthMgr.getInstance().getToken(main.getWindow().getDecorView(), "kids@mail.example", "kids1234", true);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.HOME, 8000));
        // Copper Sky is rated 16; the kids account's parental control stops at PG.
        NavAssetMgr.getInstance().getAsset(103);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.MOVIE_DETAILS, 8000));
        AppHost.tap(main, "Preview");
        // Polls in 100 ms steps for at most five seconds until a dialog shows; if none appears,
        // the null check below fails.
        long end = System.currentTimeMillis() + 5000;
        while (AppHost.dialog() == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        Dialog dialog = AppHost.dialog();
        assertNotNull(dialog);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Parental control does not allow this title."));
        // A null next started activity shows the Preview tap launched no activity at all.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }
}
