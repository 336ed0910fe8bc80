/*
 * NestedScrollView that steps aside for gestures that are mostly horizontal. From each ACTION_DOWN
 * it adds up absolute x and y movement, and while x leads it does not intercept, which leaves the
 * touch to the child views. Scroll position changes are passed to an optional listener.
 */
package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Nested scroll view that does not intercept mostly horizontal drags
 */


public class CustomNestedScrollView extends NestedScrollView {

    private EndlessScrollListener scrollListener = null;

    /**
     * Pointer position from the previous intercepted event, used to take each step's difference.
     */
    private float lastX, lastY;
    /**
     * Absolute movement summed since the last ACTION_DOWN.
     */
    private float totalDeltaX, totalDeltaY;

    public CustomNestedScrollView(Context context) {
        super(context);
        initViewConfig(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewConfig(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewConfig(context);
    }

    private void initViewConfig(Context context) {
        int edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Resets the totals so each gesture is judged on its own.
                totalDeltaX = totalDeltaY = 0.0f;
                lastX = ev.getX();
                lastY = ev.getY();
                computeScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();

                // Absolute values let back-and-forth motion add up. For example, steps of (+10,
                // +2) and then (-8, +3) give x 18 and y 5, so the gesture stays with the child.
                totalDeltaX += Math.abs(x - lastX);
                totalDeltaY += Math.abs(y - lastY);

                lastX = x;
                lastY = y;

                // A tie is not treated as horizontal and falls through to the parent's logic.
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
        }
        // Other actions, and moves where vertical movement leads, use NestedScrollView's normal
        // intercept decision.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional. With none set, scroll changes are only handled by the parent
        // class.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(EndlessScrollListener ssl) {
        this.scrollListener = ssl;
    }


    public interface EndlessScrollListener {
        void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
