package tv.galderel.vod.components.rvTVGuide;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Layout of the hour strip above the program grid. It places items exactly as the program grid
 * does, so the two stay aligned while their scrolls are linked.
 */
public class TVGuideHourGridLayoutManager extends TVGuideProgramGridLayoutManager {

    public TVGuideHourGridLayoutManager(Context context, DisplayMetrics metrics) {
        super(metrics);
    }
}
