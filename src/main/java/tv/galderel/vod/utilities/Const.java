package tv.galderel.vod.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import tv.galderel.vod.R;

/**
 * App-wide constants: the sign-up choice lists, the tenants.json address and the corner radius and
 * border width of the form shapes.
 */
public class Const {

    /**
     * Spinner items of the sign-up form. The first item of each list stands for "nothing chosen":
     * SignupFr refuses a selection equal to "age" or "gender", ignoring case.
     */
    public static String[] ages = {"Age", "18-24", "25-34", "35-44", "45-54", "55-64", "65+"};
    public static String[] gender = {"Gender", "Male", "Female"};

    /**
     * The address comes from the tenants_json_url setting (res/values/settings.xml).
     */
    public static String getTenantsJsonUrl(Context context) {
        return context.getString(R.string.tenants_json_url);
    }

    /** Corner radius and border width of the form shapes, in dp. */
    private static final float CORNER_RADIUS_DP = 4f;
    private static final float BORDER_WIDTH_DP = 1f;

    /**
     * The corner radius in pixels for the display's density.
     */
    public static float getCornerRadiusInPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The border width in whole pixels, at least 1.
     */
    public static int getBorderWidthInPx() {
        return Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH_DP, Resources.getSystem().getDisplayMetrics())));
    }
}
