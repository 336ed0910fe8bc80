package tv.galderel.vod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertTrue;

/** The test helper's start behind the licence: the service binds and SPLASH reaches the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BehindLicenceTest {

    @Test
    public void splashFetchesTenantsFromTheStubServer() throws Exception {
        AppHost.startBehindLicence();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 5000));
    }

    @Test
    public void aSingleTenantStartReachesHomeWithStartOnTop() throws Exception {
        AppHost.startBehindLicence(true);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertTrue(ScreenMgr.getPreviousBackStackItem().screenType == ScreenMgr.Type.HOME);
    }
}
