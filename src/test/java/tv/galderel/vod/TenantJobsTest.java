package tv.galderel.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.fragments.ScreenMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J02 tenant bootstrap, J04 select country, J05 select partner, and back on COUNTRIES (J09), with
 * tenants.json offering Cyprus (Galderel TV, and Galderel Sports inactive) and Greece (Galderel
 * Hellas).
 */
@RunWith(RobolectricTestRunner.class)
public class TenantJobsTest {

    @Test
    public void aCountryWithOnePartnerIsChosenWithIt() throws Exception {
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 5000));
        List<String> texts = AppHost.texts(top(activity));
        assertTrue(texts.contains("Select your country"));
        assertTrue(texts.contains("Cyprus"));
        assertTrue(texts.contains("Greece"));

        tapTop(activity, "Greece");
        tapTop(activity, "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);
        UserTenantConfig saved = savedTenant();
        assertEquals(2, saved.country.id);
        assertEquals(21, saved.partner.id);
    }

    @Test
    public void onlyAnActivePartnerCanBeChosenAndContinueWaitsForAChoice() throws Exception {
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 5000));
        tapTop(activity, "CONTINUE");
        assertEquals(ScreenMgr.Type.COUNTRIES, AppHost.screen());

        tapTop(activity, "Cyprus");
        tapTop(activity, "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.PARTNERS, 3000));
        List<String> texts = AppHost.texts(top(activity));
        assertTrue(texts.contains("Select your provider"));
        assertTrue(texts.contains("Galderel TV"));
        assertFalse(texts.contains("Galderel Sports"));

        tapTop(activity, "CONTINUE");
        AppHost.settle(500);
        assertEquals(ScreenMgr.Type.PARTNERS, AppHost.screen());
        assertNull(savedTenant());

        tapTop(activity, "Galderel TV");
        tapTop(activity, "CONTINUE");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);
        assertEquals(11, savedTenant().partner.id);
    }

    @Test
    public void aSavedTenantIsMatchedAgainByIdAndRewritten() throws Exception {
        saveTenant(1, "Cyprus", 11, "Galderel Old Name", "Active", "http://127.0.0.1:9/p/11/");
        AppHost.startBehindLicence();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(ScreenMgr.Type.HOME, ScreenMgr.getPreviousBackStackItem().screenType);
        UserTenantConfig saved = savedTenant();
        assertEquals("Galderel TV", saved.partner.name);
        assertTrue(saved.partner.url.endsWith("/p/11/"));
        assertFalse(saved.partner.url.contains(":9/"));
    }

    @Test
    public void anInactiveSavedPartnerAsksAndYesGoesToCountries() throws Exception {
        saveTenant(1, "Cyprus", 12, "Galderel Sports", "Active", "http://127.0.0.1:9/p/12/");
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(waitForDialog(5000));
        assertTrue(dialogTexts().contains("Your provider is currently unavailable. Do you want to select another provider?"));

        AppHost.tap(activity, "Yes");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 3000));
    }

    @Test
    public void anInactiveSavedPartnerAsksAndNoCarriesOn() throws Exception {
        saveTenant(1, "Cyprus", 12, "Galderel Sports", "Active", "http://127.0.0.1:9/p/12/");
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(waitForDialog(5000));

        AppHost.tap(activity, "No");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(12, savedTenant().partner.id);
    }

    @Test
    public void aSavedPartnerNoLongerOfferedAsksToChooseAgain() throws Exception {
        // The country was renamed too, and the partner's old API still answers.
        saveTenant(1, "Kypros", 13, "Galderel Gone", "Active", "http://127.0.0.1:" + AppHost.startServer().port() + "/p/11/");
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(waitForDialog(5000));
        assertTrue(dialogTexts().contains("Your provider is no longer offered. Please select your country and provider again."));
        AppHost.settle(3000);
        assertEquals(ScreenMgr.Type.SPLASH, AppHost.screen());

        AppHost.tap(activity, "OK");
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 3000));
    }

    @Test
    public void aSavedPartnerNoLongerOfferedGivesWayToTheOnlyOneLeft() throws Exception {
        saveTenant(2, "Greece", 21, "Galderel Hellas", "Active", "http://127.0.0.1:9/p/21/");
        AppHost.startBehindLicence(true);
        assertTrue(AppHost.waitFor(ScreenMgr.Type.START, 10000));
        assertEquals(11, savedTenant().partner.id);
    }

    @Test
    public void backOnCountriesLeavesAtOnce() throws Exception {
        Activity activity = AppHost.startBehindLicence().get();
        assertTrue(AppHost.waitFor(ScreenMgr.Type.COUNTRIES, 5000));
        activity.onBackPressed();
        AppHost.settle(300);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
    }

    /** What an earlier run saved (TenantMgr.writeTenantPreferences' form). */
    private static void saveTenant(int countryId, String countryName, int partnerId, String partnerName,
                                   String status, String url) {
        Partner partner = new Partner();
        partner.id = partnerId;
        partner.name = partnerName;
        partner.status = status;
        partner.url = url;
        Country country = new Country();
        country.id = countryId;
        country.name = countryName;
        country.partners = new ArrayList<>();
        country.partners.add(partner);
        prefs().edit().putString("UserTenantConfig", new Gson().toJson(new UserTenantConfig(country, partner))).commit();
    }

    private static UserTenantConfig savedTenant() {
        return new Gson().fromJson(prefs().getString("UserTenantConfig", ""), UserTenantConfig.class);
    }

    /** The view of the screen on top (the screens below stay in the layout, covered). */
    private static View top(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(ScreenMgr.getCurrentBackStackItem().tag).getView();
    }

    private static void tapTop(Activity activity, String text) {
        View view = AppHost.viewWithText(top(activity), text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.settle(500);
    }

    private static List<String> dialogTexts() {
        return AppHost.texts(AppHost.dialog().getWindow().getDecorView());
    }

    private static boolean waitForDialog(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (AppHost.dialog() == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        return AppHost.dialog() != null;
    }
}
