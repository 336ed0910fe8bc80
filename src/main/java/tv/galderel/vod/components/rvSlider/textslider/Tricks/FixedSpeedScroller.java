/*
 * A Scroller that ignores the duration a caller asks for and runs every scroll over one fixed
 * duration, set at construction or left at its default.
 */
package tv.galderel.vod.components.rvSlider.textslider.Tricks;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    /**
     * Duration in milliseconds applied to every scroll; only the three-argument constructor
     * replaces the default.
     */
    private int scrollDuration = 1000;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, int scrollDuration) {
        this(context, interpolator);
        this.scrollDuration = scrollDuration;
    }

    /**
     * The requested duration is dropped and scrollDuration is passed instead.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
