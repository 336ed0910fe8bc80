/*
 * A media route button whose click can be switched off: while disabled, performClick skips the
 * superclass handling and returns false, so the route chooser is not shown.
 */
package tv.galderel.vod.hssPlayer.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

public class CustomizedChromeCastButton extends MediaRouteButton {

    /**
     * Starts true, so the button acts as a plain MediaRouteButton until setCastEnable(false) is
     * called.
     */
    private boolean castEnable = true;

    public CustomizedChromeCastButton(Context context) {
        super(context);
    }

    public CustomizedChromeCastButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedChromeCastButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        if (castEnable) {
            return super.performClick();
        }
        return false;
    }

    public void setCastEnable(boolean castEnable) {
        this.castEnable = castEnable;
    }
}
