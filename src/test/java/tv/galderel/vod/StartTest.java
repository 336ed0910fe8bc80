/*
 * Starts the app through AppHost and checks that the licence alert comes up with its message, that
 * a pause and resume with the alert still up neither finishes the activity nor opens a screen
 * behind it, and that tapping Ok dismisses it.
 */
package tv.galderel.vod;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J01, the start itself, with the licence in force (no test in this class goes behind it). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheLicenceAlertAndKeepsRunning() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start();
        Dialog dialog = AppHost.dialog();
        assertNotNull(dialog);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView())
                .contains("HSS could not initialize. You won't be able to use its features"));
        // No back-stack item after the lifecycle pass means the app opened no screen while the
        // alert was up.
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
        assertNull(ScreenMgr.getCurrentBackStackItem());
        AppHost.tap(controller.get(), "Ok");
        assertNull(AppHost.dialog());
    }
}
