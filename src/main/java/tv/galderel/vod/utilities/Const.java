package tv.galderel.vod.utilities;

import android.content.Context;
import android.content.res.Resources;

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

    /**
     * The cornerRadius dimen in pixels for the current display density.
     */
    public static float getCornerRadiusInPx() {
        return getAppResources().getDimension(R.dimen.cornerRadius);
    }

    /**
     * The borderWidth dimen in whole pixels, at least 1 for a non-zero width.
     */
    public static int getBorderWidthInPx() {
        return getAppResources().getDimensionPixelSize(R.dimen.borderWidth);
    }

    /**
     * The two getters above take no Context, so the resources come from the running application,
     * which the platform keeps in ActivityThread.currentApplication().
     */
    private static Resources getAppResources() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application.getResources();
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
