/*
 * Keeps the layout settings that screens size themselves by, one set each for phone or tablet in
 * portrait or landscape: image templates, sizes and width/height aspects, grid item counts and
 * spacing, popup width ratio and font sizes, plus a few app-wide IDs and timeouts. The constructor
 * records itself as the shared instance and calls reset to load built-in defaults. setUISettings
 * then overlays server-supplied key/value settings, parsing JSON values with Gson into the nested
 * config classes. The calculate methods turn the live screen width and the Dimension chosen by
 * getDimensions into pixel sizes.
 */
package tv.galderel.vod.uiconfig;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tv.galderel.vod.R;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.api.ApplicationSetting;
import tv.galderel.vod.utilities.Helper;

public class DisplayMgr {
    /*
	 * Available dimensions: values-default, -small, -normal, -large, -xlarge
	 * This table is added for better readability:
	 *      Configuration.SCREENLAYOUT_SIZE_LARGE             3  (ie: tablet)
	 *      Configuration.SCREENLAYOUT_SIZE_NORMAL            2
	 *      Configuration.SCREENLAYOUT_SIZE_SMALL             1  (ie: phone)
	 *      Configuration.SCREENLAYOUT_SIZE_XLARGE            4
     */
    String[] dimensionFolderNames = {"default", "small", "normal", "large", "xlarge"};

    /**
     * Set by each constructor call, so getInstance returns the most recently built manager, and
     * null before the first one exists.
     */
    private static DisplayMgr instance = null;
    /**
     * Source of resources, configuration and the window manager for every measurement;
     * setUISettings also uses it for dp-to-pixel conversion.
     */
    private Activity activity;
    private String navigationRoot;
    private String gaTrackId;
    /**
     * Recomputed at the end of setUISettings as the vertical grid column count times 10; 20
     * matches the phone-portrait default of 2 columns.
     */
    private int gridPageSize = 20;
    /**
     * Returned by getWebLinkGridPageSize; nothing in this class changes it after construction.
     */
    private int webLinkGridPageSize = 18;
    private String fbAppId;
    private String googleOAuthClientId;
    /**
     * Starts at 0 from reset; setUISettings also passes each parsed value on to UserDataMgr.
     */
    private int reminderOffset;
    /**
     * Default 30 from reset; a setting that is not a whole number sets it to 0.
     */
    private int chromecastNetworkTimeout;
    /**
     * Static and shared by all instances. The constructor replaces these four, while reset and
     * setUISettings write into them field by field. Any Dimension reference obtained earlier
     * therefore sees later changes until the next constructor call.
     */
    static Dimension phonePortraitDimension;
    static Dimension phoneLandscapeDimension;
    static Dimension tabletPortraitDimension;
    static Dimension tabletLandscapeDimension;
    /**
     * Replaced with a fresh object by each reset, unlike the Dimension objects, so a FontTmpl
     * returned before a reset keeps the old sizes.
     */
    private FontSizes fontSizes;

    /**
     * The four Dimension objects must exist before reset runs, because reset only assigns their
     * fields and would otherwise stop at the first write with a NullPointerException.
     */
    public DisplayMgr(Activity parentActivity) {
        instance = this;
        activity = parentActivity;

        phonePortraitDimension = new Dimension();
        phoneLandscapeDimension = new Dimension();
        tabletPortraitDimension = new Dimension();
        tabletLandscapeDimension = new Dimension();

        reset(activity);
    }

    /**
     * Scales by densityDpi / 160, the baseline density. At 480 dpi the factor is 3.0, so 8 dp
     * becomes 24 px; the result is not rounded.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 24 px divided by 3.0 gives 8 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static DisplayMgr getInstance() {
        return instance;
    }

    /**
     * Height that keeps the banner's width/height aspect at full screen width. A 1080 px wide
     * portrait phone with the default aspect 1.333 gets 1080 / 1.333 = 810 px, and landscape
     * aspect 3 on a 2340 px width gives 780; the cast truncates any fraction.
     */
    public int calculateBannerH() {
        return (int) (getScreenW() / getDimensions().banner.aspect);
    }

    /**
     * Follows the horizontal poster grid, so changing that grid's count or spacing resizes logos
     * too: a 406.4 px poster gives a logo about 296.7 px wide.
     */
    public double calculateChannelLogoW() {
        //the width will be 73% of the poster
        return calculateHPosterGridItemW() * 0.73f;
    }

    /**
     * Divides the screen width by the horizontal grid's item count, after subtracting one
     * stdPadding4X and one spacing gap per item. Both pixel values are rounded to the nearest
     * whole pixel by adding 0.5 and flooring.
     */
    public double calculateHPosterGridItemW() {
        int screenW = getScreenW();
        int stdPadding = (int) Math.floor(activity.getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
        int itemSpacing = (int) Math.floor(getDimensions().hGrid.spacing + 0.5);
        // The cast binds to itemCount before the multiplication, so a count of 2.5 counts only 2
        // gaps. With screenW 1080, padding 32 and spacing 16, the gaps take 2 * 16 = 32 and the
        // width is (1080 - 32 - 32) / 2.5 = 406.4.
        int gridExtraW = (int) getDimensions().hGrid.itemCount * itemSpacing;
        // An int divided by a double count gives a double, so a fractional count such as 2.5 makes
        // 2.5 items span the usable width and the width keeps its fraction.
        double width = (screenW - stdPadding - gridExtraW) / getDimensions().hGrid.itemCount;
        return width;
    }

    /**
     * Same arithmetic as calculateHPosterGridItemW, but with the horizontal web-link grid's
     * spacing and item count; its result equals calculateHWebLinkGridItemW.
     */
    public double calculateHPosterInfoGridItemW() {
        int screenW = getScreenW();
        int stdPadding = (int) Math.floor(activity.getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
        int itemSpacing = (int) Math.floor(getDimensions().hWebLinkGrid.spacing + 0.5);
        int gridExtraW = (int) getDimensions().hWebLinkGrid.itemCount * itemSpacing;
        double width = (screenW - stdPadding - gridExtraW) / getDimensions().hWebLinkGrid.itemCount;
        return width;
    }

    /**
     * Phone portrait default: one item with 16 px spacing on a 1080 px screen with padding 32
     * gives (1080 - 32 - 16) / 1 = 1032 px.
     */
    public double calculateHWebLinkGridItemW() {
        int screenW = getScreenW();
        int stdPadding = (int) Math.floor(activity.getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
        int itemSpacing = (int) Math.floor(getDimensions().hWebLinkGrid.spacing + 0.5);
        int gridExtraW = (int) getDimensions().hWebLinkGrid.itemCount * itemSpacing;
        double width = (screenW - stdPadding - gridExtraW) / getDimensions().hWebLinkGrid.itemCount;
        return width;
    }

    /**
     * Portrait layouts default to ratio 1.0, the full width, and landscape layouts to 0.5, so a
     * 2340 px landscape screen gives 1170 px.
     */
    public int calculatePopUpW() {
        return (int) (getScreenW() * getDimensions().popupWRatio);
    }

    /**
     * Unlike the horizontal grids, subtracts stdPadding4X on both sides and ignores vGrid.spacing.
     * With 1080 px, padding 32 and 2 columns: (1080 - 64) / 2 = 508.
     */
    public double calculateVPosterGridItemW() {
        int screenW = getScreenW();
        int stdPadding = (int) Math.floor(activity.getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
        return (screenW - stdPadding * 2) / getDimensions().vGrid.itemCount;
    }

    /**
     * Uses the vertical web-link grid's count, so with the phone-portrait default of 1 the item
     * spans the width minus both paddings.
     */
    public double calculateVPosterInfoGridItemW() {
        int screenW = getScreenW();
        int stdPadding = (int) Math.floor(activity.getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
        return (screenW - stdPadding * 2) / getDimensions().vWebLinkGrid.itemCount;
    }

    /**
     * Same formula as calculateVPosterInfoGridItemW. In tablet landscape with count 3 on 2560 px
     * and padding 32: (2560 - 64) / 3 = 832.
     */
    public double calculateVWebLinkGridItemW() {
        int screenW = getScreenW();
        int stdPadding = (int) Math.floor(activity.getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
        return (screenW - stdPadding * 2) / getDimensions().vWebLinkGrid.itemCount;
    }

    public int getChromecastNetworkTimeout() {
        return chromecastNetworkTimeout;
    }

    /**
     * The index comes from the dimenFolderIndex dimension resource, truncated to int, and picks
     * from dimensionFolderNames. 0 gives "default" and 3 gives "large", while a value outside 0-4
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getDimensionFolderName() {
        return dimensionFolderNames[(int)activity.getResources().getDimension(R.dimen.dimenFolderIndex)];
    }

    /**
     * Picks one of the four shared Dimension objects from the current orientation and
     * Helper.isTablet. Any orientation other than portrait, including undefined, takes the
     * landscape branch. The live object is returned, so a caller that writes to it changes the
     * configuration for everyone.
     */
    public Dimension getDimensions() {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Helper.isTablet(activity)) {
                return tabletPortraitDimension;
            } else {
                return phonePortraitDimension;
            }
        } else {
            if (Helper.isTablet(activity)) {
                return tabletLandscapeDimension;
            } else {
                return phoneLandscapeDimension;
            }
        }
    }

    public String getFBAppId() {
        return fbAppId;
    }

    /**
     * Buckets by the screenLayout size bits rather than by Helper.isTablet, so the font set and
     * the Dimension set can come from different device classes. An undefined size falls back to
     * the normal set.
     */
    public FontTmpl getFontSizes() {
        int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return fontSizes.large;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return fontSizes.normal;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return fontSizes.small;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return fontSizes.xlarge;
            default:
                return fontSizes.normal;
        }
    }

    public String getGATrackId() {
        return gaTrackId;
    }

    public String getGoogleOAuthClientId() {
        return googleOAuthClientId;
    }

    public int getGridPageSize() {
        return gridPageSize;
    }

    public String getNavigationRoot() {
        return navigationRoot;
    }

    /**
     * Height in pixels from Display.getSize, read fresh on each call so it follows the current
     * rotation.
     */
    public int getScreenH() {
        Display display = (activity.getWindowManager().getDefaultDisplay());
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Returns the raw Configuration constant, such as ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE.
     */
    public int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Width in pixels, queried on each call. Every calculate method starts from this value, so
     * widths change when the device rotates.
     */
    public int getScreenW() {
        Display display = (activity.getWindowManager().getDefaultDisplay());
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public int getWebLinkGridPageSize() {
        return webLinkGridPageSize;
    }

    /**
     * Turns a "width:height" string into width divided by height, trimming spaces around each
     * part, so " 16 : 9 " gives 1.777. Null, empty, anything without exactly one colon such as
     * "4:3:1", or a zero or negative part returns -1, which callers read as keep the current
     * aspect. A part that is not a number makes Double.parseDouble throw NumberFormatException out
     * of this method.
     */
    public double parseAspect(String aspectStr) {
        if (!Helper.isNullOrEmpty(aspectStr)) {
            String[] aspects = aspectStr.split(":");
            if (aspects.length == 2) {
                aspects[0] = aspects[0].trim();
                aspects[1] = aspects[1].trim();
                double aspect1 = Double.parseDouble(aspects[0]);
                double aspect2 = Double.parseDouble(aspects[1]);
                if (aspect1 > 0 && aspect2 > 0) {
                    return aspect1 / aspect2;
                }
            }
        }
        return -1;
    }

    /**
     * Restores the built-in defaults for the app IDs and the four Dimension objects and rebuilds
     * fontSizes. Spacing comes from the stdPadding2X resource in pixels, and every overlayInfo
     * flag goes back to false. googleOAuthClientId, gridPageSize and webLinkGridPageSize are not
     * touched.
     */
    public void reset(Activity parentActivity) {
        //home, Ana Ekran
        navigationRoot = "mobile-home";
        // Overwritten by a non-empty google-analytics setting.
        gaTrackId = "UA-XXXXXXXX-X";
        fbAppId = "";
        reminderOffset = 0;
        chromecastNetworkTimeout = 30;

        // Outside release builds a fixed Facebook application ID is registered with the SDK at
        // once. In release builds fbAppId stays empty until a facebook-app-id setting arrives.
        if (!Helper.isRelease()) {
            fbAppId = "FACEBOOK_TEST_APP_ID";
            FacebookSdk.setApplicationId(fbAppId);
        }

        //Phone Portrait default values
        phonePortraitDimension.banner.tmpl = "banner-s";
        phonePortraitDimension.banner.size = "xl";
        phonePortraitDimension.banner.aspect = 1.3333333333333333d; //width / height

        phonePortraitDimension.poster.tmpl = "poster";
        phonePortraitDimension.poster.size = "xl";
        phonePortraitDimension.poster.aspect = 0.7142857142857143d; //width / height

        phonePortraitDimension.channelLogo.tmpl = "logo";
        phonePortraitDimension.channelLogo.size = "xl";
        phonePortraitDimension.channelLogo.aspect = 1.3333333333333333d; //width / height

        phonePortraitDimension.webLinkThumb.tmpl = "poster-landscape";
        phonePortraitDimension.webLinkThumb.size = "xl";
        phonePortraitDimension.webLinkThumb.aspect = 1.0d; //width / height

        // Horizontal grids use fractional counts: 2.5 items per width here, 3.5 on tablet portrait
        // and 5.5 in both landscape layouts.
        phonePortraitDimension.hGrid.itemCount = 2.5;
        phonePortraitDimension.hGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        phonePortraitDimension.hGrid.overlayInfo = false; //it will be readed from UI Settings

        phonePortraitDimension.vGrid.itemCount = 2;
        phonePortraitDimension.vGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        phonePortraitDimension.vGrid.overlayInfo = false; //it will be readed from UI Settings

        phonePortraitDimension.hWebLinkGrid.itemCount = 1;
        phonePortraitDimension.hWebLinkGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        phonePortraitDimension.hWebLinkGrid.overlayInfo = false; //it will be readed from UI Settings

        phonePortraitDimension.vWebLinkGrid.itemCount = 1;
        phonePortraitDimension.vWebLinkGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        phonePortraitDimension.vWebLinkGrid.overlayInfo = false; //it will be readed from UI Settings

        phonePortraitDimension.popupWRatio = 1.0;

        //Phone Landscape default values
        phoneLandscapeDimension.banner.tmpl = "banner-xl";
        phoneLandscapeDimension.banner.size = "m";
        // Assigned as the int 3 and widened to 3.0, so a landscape banner is three times as wide
        // as it is tall.
        phoneLandscapeDimension.banner.aspect = 3; //width / height

        phoneLandscapeDimension.poster.tmpl = "poster";
        phoneLandscapeDimension.poster.size = "xl";
        phoneLandscapeDimension.poster.aspect = 0.7142857142857143d; //width / height

        phoneLandscapeDimension.channelLogo.tmpl = "logo";
        phoneLandscapeDimension.channelLogo.size = "xl";
        phoneLandscapeDimension.channelLogo.aspect = 1.3333333333333333d; //width / height

        phoneLandscapeDimension.webLinkThumb.tmpl = "poster-landscape";
        phoneLandscapeDimension.webLinkThumb.size = "xl";
        phoneLandscapeDimension.webLinkThumb.aspect = 1.0d; //width / height

        phoneLandscapeDimension.hGrid.itemCount = 5.5;
        phoneLandscapeDimension.hGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        phoneLandscapeDimension.hGrid.overlayInfo = false; //it will be readed from UI Settings

        phoneLandscapeDimension.vGrid.itemCount = 5;
        phoneLandscapeDimension.vGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        phoneLandscapeDimension.vGrid.overlayInfo = false; //it will be readed from UI Settings

        phoneLandscapeDimension.hWebLinkGrid.itemCount = 2;
        phoneLandscapeDimension.hWebLinkGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        phoneLandscapeDimension.hWebLinkGrid.overlayInfo = false; //it will be readed from UI Settings

        phoneLandscapeDimension.vWebLinkGrid.itemCount = 2;
        phoneLandscapeDimension.vWebLinkGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        phoneLandscapeDimension.vWebLinkGrid.overlayInfo = false; //it will be readed from UI Settings

        phoneLandscapeDimension.popupWRatio = 0.5;

        //Tablet Portrait default values
        tabletPortraitDimension.banner.tmpl = "banner-m";
        tabletPortraitDimension.banner.size = "l";
        tabletPortraitDimension.banner.aspect = 2.0d; //width / height

        tabletPortraitDimension.poster.tmpl = "poster";
        tabletPortraitDimension.poster.size = "xl";
        tabletPortraitDimension.poster.aspect = 0.7142857142857143d; //width / height

        tabletPortraitDimension.channelLogo.tmpl = "logo";
        tabletPortraitDimension.channelLogo.size = "xl";
        tabletPortraitDimension.channelLogo.aspect = 1.3333333333333333d; //width / height

        tabletPortraitDimension.webLinkThumb.tmpl = "poster-landscape";
        tabletPortraitDimension.webLinkThumb.size = "xl";
        tabletPortraitDimension.webLinkThumb.aspect = 1.0d; //width / height

        tabletPortraitDimension.hGrid.itemCount = 3.5d;
        tabletPortraitDimension.hGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        tabletPortraitDimension.hGrid.overlayInfo = false; //it will be readed from UI Settings

        tabletPortraitDimension.vGrid.itemCount = 3;
        tabletPortraitDimension.vGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        tabletPortraitDimension.vGrid.overlayInfo = false; //it will be readed from UI Settings

        tabletPortraitDimension.hWebLinkGrid.itemCount = 2;
        tabletPortraitDimension.hWebLinkGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        tabletPortraitDimension.hWebLinkGrid.overlayInfo = false; //it will be readed from UI Settings

        tabletPortraitDimension.vWebLinkGrid.itemCount = 2;
        tabletPortraitDimension.vWebLinkGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        tabletPortraitDimension.vWebLinkGrid.overlayInfo = false; //it will be readed from UI Settings

        tabletPortraitDimension.popupWRatio = 1.0;

        //Tablet Landscape default values
        tabletLandscapeDimension.banner.tmpl = "banner-xl";
        tabletLandscapeDimension.banner.size = "m";
        tabletLandscapeDimension.banner.aspect = 3; //width / height

        tabletLandscapeDimension.poster.tmpl = "poster";
        tabletLandscapeDimension.poster.size = "xl";
        tabletLandscapeDimension.poster.aspect = 0.7142857142857143d; //width / height

        tabletLandscapeDimension.channelLogo.tmpl = "logo";
        tabletLandscapeDimension.channelLogo.size = "xl";
        tabletLandscapeDimension.channelLogo.aspect = 1.3333333333333333d; //width / height

        tabletLandscapeDimension.webLinkThumb.tmpl = "poster-landscape";
        tabletLandscapeDimension.webLinkThumb.size = "xl";
        tabletLandscapeDimension.webLinkThumb.aspect = 1.0d; //width / height

        tabletLandscapeDimension.hGrid.itemCount = 5.5d;
        tabletLandscapeDimension.hGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        tabletLandscapeDimension.hGrid.overlayInfo = false; //it will be readed from UI Settings

        tabletLandscapeDimension.vGrid.itemCount = 5;
        tabletLandscapeDimension.vGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        tabletLandscapeDimension.vGrid.overlayInfo = false; //it will be readed from UI Settings

        tabletLandscapeDimension.hWebLinkGrid.itemCount = 3;
        tabletLandscapeDimension.hWebLinkGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        tabletLandscapeDimension.hWebLinkGrid.overlayInfo = false; //it will be readed from UI Settings

        tabletLandscapeDimension.vWebLinkGrid.itemCount = 3;
        tabletLandscapeDimension.vWebLinkGrid.spacing = parentActivity.getResources().getDimension(R.dimen.stdPadding2X);
        tabletLandscapeDimension.vWebLinkGrid.overlayInfo = false; //it will be readed from UI Settings

        tabletLandscapeDimension.popupWRatio = 0.5;

        //font sizes
        fontSizes = new FontSizes();
        //small
        fontSizes.small.S = 14;
        fontSizes.small.M = 18;
        fontSizes.small.L = 22;
        //normal
        fontSizes.normal.S = 14;
        // Small and normal screens share the same S/M/L values; only the large and xlarge buckets
        // grow.
        fontSizes.normal.M = 18;
        fontSizes.normal.L = 22;
        //large
        fontSizes.large.S = 16;
        fontSizes.large.M = 20;
        fontSizes.large.L = 24;
        //xlarge
        fontSizes.xlarge.S = 24;
        fontSizes.xlarge.M = 28;
        fontSizes.xlarge.L = 32;
    }

    /**
     * Applies server-supplied settings in list order. Each entry is tested against every known key
     * with contentEquals. Unknown keys are ignored, and for plain values a repeated key lets the
     * last entry win. Image and grid entries override only the fields present in their JSON, so
     * this relies on reset having filled the defaults first.
     */
    public void setUISettings(ArrayList<ApplicationSetting> uiSettings) {
        for (ApplicationSetting uiSetting : uiSettings) {
            // A null or empty value keeps the previous value, here and for the other plain string
            // settings.
            if (uiSetting.key.contentEquals("navigation-root")) {
                if (!Helper.isNullOrEmpty(uiSetting.value)) {
                    navigationRoot = uiSetting.value;
                }
            }

            if (uiSetting.key.contentEquals("google-analytics")) {
                if (!Helper.isNullOrEmpty(uiSetting.value)) {
                    gaTrackId = uiSetting.value;
                }
            }

            if (uiSetting.key.contentEquals("facebook-app-id")) {
                if (!Helper.isNullOrEmpty(uiSetting.value)) {
                    fbAppId = uiSetting.value;
                    // Registered with the Facebook SDK immediately, replacing any ID set by reset.
                    FacebookSdk.setApplicationId(fbAppId);
                }
            }

            if (uiSetting.key.contentEquals("google-oauth-client-id")) {
                if (!Helper.isNullOrEmpty(uiSetting.value)) {
                    googleOAuthClientId = uiSetting.value;
                }
            }

            if (uiSetting.key.contentEquals("reminder-offset")) {
                if (!Helper.isNullOrEmpty(uiSetting.value)) {
                    try {
                        // A non-integer value such as "15m" falls back to 0, and that 0 is still
                        // handed to UserDataMgr below.
                        reminderOffset = Integer.valueOf(uiSetting.value);
                    } catch (NumberFormatException ex) {
                        reminderOffset = 0;
                    }
                    UserDataMgr.getInstance().setReminderOffset(activity, reminderOffset);
                }
            }

            if (uiSetting.key.contentEquals("chromecast-network-timeout")) {
                if (!Helper.isNullOrEmpty(uiSetting.value)) {
                    try {
                        // A non-integer value sets 0 here rather than keeping the default 30.
                        chromecastNetworkTimeout = Integer.valueOf(uiSetting.value);
                    } catch (NumberFormatException ex) {
                        chromecastNetworkTimeout = 0;
                    }
                }
            }

            // The value is a JSON array whose elements are read as strings, so ["a","b"] yields a
            // two-item list for DataStore. Malformed JSON is swallowed and DataStore is not
            // updated.
            if (uiSetting.key.contentEquals("enable-app-debug-screen")) {
                if (!Helper.isNullOrEmpty(uiSetting.value)) {
                    try {
                        ArrayList<String> users = new ArrayList<String>();
                        JSONArray jsonArray = new JSONArray(uiSetting.value);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            users.add(jsonArray.getString(i));
                        }
                        DataStore.getInstance().setDebugInfoEnabledUsers(users);
                    } catch (JSONException ex) {
                    }
                }
            }

            // In each image block, any of tmpl, size and aspect missing from the JSON keeps that
            // field's current value. An aspect of "16:9" stores 1.777, while an invalid one yields
            // -1 from parseAspect and is skipped.
            if (uiSetting.key.contentEquals("ui-mobile-port-banner")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    phonePortraitDimension.banner.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    phonePortraitDimension.banner.size = config.size;
                }

                if (aspect != -1) {
                    phonePortraitDimension.banner.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-mobile-port-poster")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    phonePortraitDimension.poster.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    phonePortraitDimension.poster.size = config.size;
                }

                if (aspect != -1) {
                    phonePortraitDimension.poster.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-mobile-port-channel-logo")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    phonePortraitDimension.channelLogo.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    phonePortraitDimension.channelLogo.size = config.size;
                }

                if (aspect != -1) {
                    phonePortraitDimension.channelLogo.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-mobile-port-horizontal-grid")) {
                GridConfig config = new GridConfig().fromJson(uiSetting.value);
                // Only true switches the overlay on. False or an absent value never turns it off,
                // so a flag enabled by an earlier entry stays on until reset.
                if (Boolean.TRUE.equals(config.overlayInfo)) {
                    phonePortraitDimension.hGrid.overlayInfo = true;
                }

                // Accepts decimals such as "2.5"; an unparsable count is ignored.
                if (!Helper.isNullOrEmpty(config.itemCountStr)) {
                    try {
                        phonePortraitDimension.hGrid.itemCount = Double.parseDouble(config.itemCountStr);
                    } catch (NumberFormatException ex) {
                    }
                }

                if (!Helper.isNullOrEmpty(config.spacingStr)) {
                    try {
                        // Spacing arrives in whole dp and is stored in pixels, so "8" at 480 dpi
                        // becomes 24 px. A decimal such as "8.5" fails Integer.parseInt and keeps
                        // the old spacing.
                        phonePortraitDimension.hGrid.spacing = convertDpToPixel(Integer.parseInt(config.spacingStr), activity);
                    } catch (NumberFormatException ex) {
                    }
                }
            }

            if (uiSetting.key.contentEquals("ui-mobile-port-vertical-grid")) {
                GridConfig config = new GridConfig().fromJson(uiSetting.value);
                if (Boolean.TRUE.equals(config.overlayInfo)) {
                    phonePortraitDimension.vGrid.overlayInfo = true;
                }

                // There is no empty check here: Integer.parseInt throws NumberFormatException for
                // a null or empty string, which the catch absorbs, keeping the count. Decimals
                // like "2.5" are also rejected, unlike the horizontal grid.
                try {
                    phonePortraitDimension.vGrid.itemCount = Integer.parseInt(config.itemCountStr);
                } catch (NumberFormatException ex) {
                }

                if (!Helper.isNullOrEmpty(config.spacingStr)) {
                    try {
                        phonePortraitDimension.vGrid.spacing = convertDpToPixel(Integer.parseInt(config.spacingStr), activity);
                    } catch (NumberFormatException ex) {
                    }
                }
            }

            // Landscape phone blocks follow the same rules as the portrait ones, writing into
            // phoneLandscapeDimension instead.
            if (uiSetting.key.contentEquals("ui-mobile-land-banner")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    phoneLandscapeDimension.banner.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    phoneLandscapeDimension.banner.size = config.size;
                }

                if (aspect != -1) {
                    phoneLandscapeDimension.banner.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-mobile-land-poster")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    phoneLandscapeDimension.poster.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    phoneLandscapeDimension.poster.size = config.size;
                }

                if (aspect != -1) {
                    phoneLandscapeDimension.poster.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-mobile-land-channel-logo")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    phoneLandscapeDimension.channelLogo.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    phoneLandscapeDimension.channelLogo.size = config.size;
                }

                if (aspect != -1) {
                    phoneLandscapeDimension.channelLogo.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-mobile-land-horizontal-grid")) {
                GridConfig config = new GridConfig().fromJson(uiSetting.value);
                if (Boolean.TRUE.equals(config.overlayInfo)) {
                    phoneLandscapeDimension.hGrid.overlayInfo = true;
                }

                if (!Helper.isNullOrEmpty(config.itemCountStr)) {
                    try {
                        phoneLandscapeDimension.hGrid.itemCount = Double.parseDouble(config.itemCountStr);
                    } catch (NumberFormatException ex) {
                    }
                }

                if (!Helper.isNullOrEmpty(config.spacingStr)) {
                    try {
                        phoneLandscapeDimension.hGrid.spacing = convertDpToPixel(Integer.parseInt(config.spacingStr), activity);
                    } catch (NumberFormatException ex) {
                    }
                }
            }

            // As in portrait, the phone vertical count must be a whole number.
            if (uiSetting.key.contentEquals("ui-mobile-land-vertical-grid")) {
                GridConfig config = new GridConfig().fromJson(uiSetting.value);
                if (Boolean.TRUE.equals(config.overlayInfo)) {
                    phoneLandscapeDimension.vGrid.overlayInfo = true;
                }

                try {
                    phoneLandscapeDimension.vGrid.itemCount = Integer.parseInt(config.itemCountStr);
                } catch (NumberFormatException ex) {
                }

                if (!Helper.isNullOrEmpty(config.spacingStr)) {
                    try {
                        phoneLandscapeDimension.vGrid.spacing = convertDpToPixel(Integer.parseInt(config.spacingStr), activity);
                    } catch (NumberFormatException ex) {
                    }
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-port-banner")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    tabletPortraitDimension.banner.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    tabletPortraitDimension.banner.size = config.size;
                }

                if (aspect != -1) {
                    tabletPortraitDimension.banner.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-port-poster")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    tabletPortraitDimension.poster.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    tabletPortraitDimension.poster.size = config.size;
                }

                if (aspect != -1) {
                    tabletPortraitDimension.poster.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-port-channel-logo")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    tabletPortraitDimension.channelLogo.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    tabletPortraitDimension.channelLogo.size = config.size;
                }

                if (aspect != -1) {
                    tabletPortraitDimension.channelLogo.aspect = aspect;
                }
            }

            // This block and the next do not read overlayInfo, so tablet portrait grids keep the
            // false value set by reset.
            if (uiSetting.key.contentEquals("ui-tablet-port-horizontal-grid")) {
                GridConfig config = new GridConfig().fromJson(uiSetting.value);
                if (!Helper.isNullOrEmpty(config.itemCountStr)) {
                    try {
                        tabletPortraitDimension.hGrid.itemCount = Double.parseDouble(config.itemCountStr);
                    } catch (NumberFormatException ex) {
                    }
                }

                if (!Helper.isNullOrEmpty(config.spacingStr)) {
                    try {
                        tabletPortraitDimension.hGrid.spacing = convertDpToPixel(Integer.parseInt(config.spacingStr), activity);
                    } catch (NumberFormatException ex) {
                    }
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-port-vertical-grid")) {
                GridConfig config = new GridConfig().fromJson(uiSetting.value);
                // Tablet vertical counts go through Double.parseDouble, so "2.5" is accepted here.
                // The vertical width methods divide by the fraction, while the page size below
                // truncates it.
                if (!Helper.isNullOrEmpty(config.itemCountStr)) {
                    try {
                        tabletPortraitDimension.vGrid.itemCount = Double.parseDouble(config.itemCountStr);
                    } catch (NumberFormatException ex) {
                    }
                }

                if (!Helper.isNullOrEmpty(config.spacingStr)) {
                    try {
                        tabletPortraitDimension.vGrid.spacing = convertDpToPixel(Integer.parseInt(config.spacingStr), activity);
                    } catch (NumberFormatException ex) {
                    }
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-land-banner")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    tabletLandscapeDimension.banner.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    tabletLandscapeDimension.banner.size = config.size;
                }

                if (aspect != -1) {
                    tabletLandscapeDimension.banner.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-land-poster")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    tabletLandscapeDimension.poster.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    tabletLandscapeDimension.poster.size = config.size;
                }

                if (aspect != -1) {
                    tabletLandscapeDimension.poster.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-land-channel-logo")) {
                ImageConfig config = new ImageConfig().fromJson(uiSetting.value);
                double aspect = parseAspect(config.aspectStr);
                if (!Helper.isNullOrEmpty(config.tmpl)) {
                    tabletLandscapeDimension.channelLogo.tmpl = config.tmpl;
                }

                if (!Helper.isNullOrEmpty(config.size)) {
                    tabletLandscapeDimension.channelLogo.size = config.size;
                }

                if (aspect != -1) {
                    tabletLandscapeDimension.channelLogo.aspect = aspect;
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-land-horizontal-grid")) {
                GridConfig config = new GridConfig().fromJson(uiSetting.value);
                if (Boolean.TRUE.equals(config.overlayInfo)) {
                    tabletLandscapeDimension.hGrid.overlayInfo = true;
                }

                if (!Helper.isNullOrEmpty(config.itemCountStr)) {
                    try {
                        tabletLandscapeDimension.hGrid.itemCount = Double.parseDouble(config.itemCountStr);
                    } catch (NumberFormatException ex) {
                    }
                }

                if (!Helper.isNullOrEmpty(config.spacingStr)) {
                    try {
                        tabletLandscapeDimension.hGrid.spacing = convertDpToPixel(Integer.parseInt(config.spacingStr), activity);
                    } catch (NumberFormatException ex) {
                    }
                }
            }

            if (uiSetting.key.contentEquals("ui-tablet-land-vertical-grid")) {
                GridConfig config = new GridConfig().fromJson(uiSetting.value);
                if (Boolean.TRUE.equals(config.overlayInfo)) {
                    tabletLandscapeDimension.vGrid.overlayInfo = true;
                }

                if (!Helper.isNullOrEmpty(config.itemCountStr)) {
                    try {
                        tabletLandscapeDimension.vGrid.itemCount = Double.parseDouble(config.itemCountStr);
                    } catch (NumberFormatException ex) {
                    }
                }

                if (!Helper.isNullOrEmpty(config.spacingStr)) {
                    try {
                        tabletLandscapeDimension.vGrid.spacing = convertDpToPixel(Integer.parseInt(config.spacingStr), activity);
                    } catch (NumberFormatException ex) {
                    }
                }
            }

            // All three sizes are copied as given, so a key missing from the JSON arrives as 0 and
            // replaces the default.
            if (uiSetting.key.contentEquals("ui-small-screen-fonts")) {
                FontConfig config = new FontConfig().fromJson(uiSetting.value);
                try {
                    fontSizes.small.S = config.small;
                    fontSizes.small.M = config.medium;
                    fontSizes.small.L = config.large;
                } catch (NumberFormatException ex) {
                }
            }

            if (uiSetting.key.contentEquals("ui-normal-screen-fonts")) {
                FontConfig config = new FontConfig().fromJson(uiSetting.value);
                try {
                    fontSizes.normal.S = config.small;
                    fontSizes.normal.M = config.medium;
                    fontSizes.normal.L = config.large;
                } catch (NumberFormatException ex) {
                }
            }

            if (uiSetting.key.contentEquals("ui-large-screen-fonts")) {
                FontConfig config = new FontConfig().fromJson(uiSetting.value);
                try {
                    fontSizes.large.S = config.small;
                    fontSizes.large.M = config.medium;
                    fontSizes.large.L = config.large;
                } catch (NumberFormatException ex) {
                }
            }

            if (uiSetting.key.contentEquals("ui-xlarge-screen-fonts")) {
                FontConfig config = new FontConfig().fromJson(uiSetting.value);
                try {
                    fontSizes.xlarge.S = config.small;
                    fontSizes.xlarge.M = config.medium;
                    fontSizes.xlarge.L = config.large;
                } catch (NumberFormatException ex) {
                }
            }

            // The whole value is parsed into a WelcomeMsg with title and message and handed to
            // DataStore without checks.
            if (uiSetting.key.contentEquals("welcome-msg-item")) {
                DataStore.getInstance().setWelcomeMessage(new WelcomeMsg().fromJson(uiSetting.value));
            }
        }

        // Runs after the loop and reads the Dimension for the orientation at the moment of the
        // call, truncating the count: 2 columns give 20, a tablet-landscape 5 gives 50, and 3.5
        // gives 30. Rotating later does not recompute it.
        gridPageSize = (int)getDimensions().vGrid.itemCount * 10; //number of rows * number of columns
    }

    /**
     * Full layout set for one device class and orientation. The constructor allocates every nested
     * config so reset and setUISettings can assign fields without null checks.
     */
    public class Dimension {
        public ImageConfig banner;
        public ImageConfig poster;
        public ImageConfig channelLogo;
        public ImageConfig webLinkThumb;
        public GridConfig hGrid;
        public GridConfig vGrid;
        public GridConfig hWebLinkGrid;
        public GridConfig vWebLinkGrid;
        public double popupWRatio; //current possible values are 1.0 and 0.5

        public Dimension() {
            banner = new ImageConfig();
            poster = new ImageConfig();
            channelLogo = new ImageConfig();
            webLinkThumb = new ImageConfig();
            hGrid = new GridConfig();
            vGrid = new GridConfig();
            hWebLinkGrid = new GridConfig();
            vWebLinkGrid = new GridConfig();
        }
    }
    public class ImageConfig implements  Serializable {
        @Expose
        @SerializedName("tmpl")
        public String tmpl;

        @Expose
        @SerializedName("size")
        public String size;

        @Expose
        @SerializedName("aspect")
        public String aspectStr; //width / height

        /**
         * Numeric width/height ratio. It is not bound from JSON; reset sets it, or setUISettings
         * sets it from parseAspect(aspectStr).
         */
        public double aspect; //width / height

        /**
         * Builds a separate object rather than filling this one; callers copy its non-empty fields
         * themselves.
         */
        public ImageConfig fromJson(String json) {
            //Create with @Expose annotation
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            ImageConfig config =  gson.fromJson(json, ImageConfig.class);
            // Gson gives null for a null or empty value, which then reads as a config with no fields.
            return config != null ? config : new ImageConfig();
        }
    }

    /**
     * Grid settings whose JSON values arrive as strings; setUISettings converts them into spacing
     * and itemCount.
     */
    public class GridConfig implements  Serializable {
        @Expose
        @SerializedName("spacing")
        public String spacingStr;

        /**
         * Pixels: the stdPadding2X resource by default, or a dp setting converted with
         * convertDpToPixel.
         */
        public float spacing;

        @Expose
        @SerializedName("itemCount")
        public String itemCountStr;

        /**
         * Items per screen width; may be fractional for horizontal grids.
         */
        public double itemCount;

        /**
         * Boxed, so an absent key stays null, which setUISettings treats like false.
         */
        @Expose
        @SerializedName("overlayInfo")
        public Boolean overlayInfo;

        public GridConfig fromJson(String json) {
            //Create with @Expose annotation
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            GridConfig config =  gson.fromJson(json, GridConfig.class);
            // Gson gives null for a null or empty value, which then reads as a config with no fields.
            return config != null ? config : new GridConfig();
        }
    }

    /**
     * Font sizes from the JSON keys S, M and L, copied into the matching FontTmpl.
     */
    public class FontConfig implements Serializable {
        @Expose
        @SerializedName("S")
        public float small;

        @Expose
        @SerializedName("M")
        public float medium;

        @Expose
        @SerializedName("L")
        public float large;

        /**
         * Unlike the image and grid parsers, returns Gson's result as is, with no fallback object.
         */
        public FontConfig fromJson(String json) {
            //Create with @Expose annotation
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            FontConfig config =  gson.fromJson(json, FontConfig.class);
            return config;
        }
    }

    /**
     * Title and message text from the welcome-msg-item setting, stored in DataStore.
     */
    public class WelcomeMsg implements Serializable {
        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("message")
        public String message;

        /**
         * Returns Gson's result unchanged, with no fallback object.
         */
        public WelcomeMsg fromJson(String json) {
            //Create with @Expose annotation
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            WelcomeMsg msg =  gson.fromJson(json, WelcomeMsg.class);
            return msg;
        }
    }

    /**
     * One small, medium and large size triple; getFontSizes returns one of these per screen-size
     * bucket.
     */
    public class FontTmpl {
        public float S;
        public float M;
        public float L;
    }

    /**
     * Holds one FontTmpl for each screenLayout size bucket, all allocated up front so reset can
     * assign values directly.
     */
    public class FontSizes {
        public FontTmpl small;
        public FontTmpl normal;
        public FontTmpl large;
        public FontTmpl xlarge;

        public FontSizes() {
            small = new FontTmpl();
            normal = new FontTmpl();
            large = new FontTmpl();
            xlarge = new FontTmpl();
        }
    }
}
