// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteButton: a View showing its remote
// indicator drawable, taken from the MediaRouteButton styleable (style attr mediaRouteButtonStyle,
// under Theme.MediaRouter) unless one is set. A click runs the ordinary View click handling; no
// route chooser is shown.
package android.support.v7.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.mediarouter.R;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

/**
 * Draws the remote indicator from the MediaRouteButton style, re-stating it whenever the view's
 * drawable state changes. It follows only the view's own state, whereas mediarouter's button also
 * marks the indicator checked or connecting from the media router's route state.
 */
public class MediaRouteButton extends View {

    private Drawable remoteIndicator;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mediaRouteButtonStyle);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.Theme_MediaRouter), attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MediaRouteButton, defStyleAttr, 0);
        setRemoteIndicatorDrawable(a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable));
        a.recycle();
        setClickable(true);
    }

    public void setRemoteIndicatorDrawable(Drawable drawable) {
        if (remoteIndicator != null) {
            remoteIndicator.setCallback(null);
        }
        remoteIndicator = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == remoteIndicator;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (remoteIndicator != null) {
            remoteIndicator.setState(getDrawableState());
        }
    }

    /** The indicator, centred at its intrinsic size within the padding. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (remoteIndicator == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int w = Math.min(remoteIndicator.getIntrinsicWidth() > 0 ? remoteIndicator.getIntrinsicWidth() : width, width);
        int h = Math.min(remoteIndicator.getIntrinsicHeight() > 0 ? remoteIndicator.getIntrinsicHeight() : height, height);
        int l = left + (width - w) / 2;
        int t = top + (height - h) / 2;
        remoteIndicator.setBounds(l, t, l + w, t + h);
        remoteIndicator.draw(canvas);
    }
}
