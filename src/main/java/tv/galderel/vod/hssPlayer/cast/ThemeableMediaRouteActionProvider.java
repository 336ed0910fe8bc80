/*
 * Replaces the remote indicator of each media route button this action provider hands out. A
 * drawable is read from the app's media router theme, tinted, and given the button's current
 * state. This runs when the button is created and again every time it is fetched.
 */
package tv.galderel.vod.hssPlayer.cast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.mediarouter.R;
import android.view.ContextThemeWrapper;

// Tints the cast icon white
public class ThemeableMediaRouteActionProvider extends MediaRouteActionProvider {

    public ThemeableMediaRouteActionProvider(Context context) {
        super(context);
    }

    private void colorWorkaroundForCastIcon(@Nullable MediaRouteButton btn) {
        if (btn == null)
            return;

        TypedArray attributes =
                new ContextThemeWrapper(getContext(), tv.galderel.vod.R.style.Theme_MediaRouter)
                        .obtainStyledAttributes(null, R.styleable.MediaRouteButton, tv.galderel.vod.R.attr.mediaRouteButtonStyle, 0);
        // Reads index 2 of the MediaRouteButton styleable with the app's Theme_MediaRouter wrapped
        // around the context. The TypedArray is recycled only after the drawable has been taken
        // from it.
        final Drawable mediaRouteActionProviderDrawable = attributes.getDrawable(2);
        attributes.recycle();

        DrawableCompat.setTint(mediaRouteActionProviderDrawable, -1); // white
        // Copying the button's drawable state makes the new drawable match the button's current
        // state at once, instead of waiting for the next state change.
        mediaRouteActionProviderDrawable.setState(btn.getDrawableState());
        btn.setRemoteIndicatorDrawable(mediaRouteActionProviderDrawable);
    }

    @Nullable
    @Override
    public MediaRouteButton getMediaRouteButton() {
        MediaRouteButton btn = super.getMediaRouteButton();
        colorWorkaroundForCastIcon(btn);
        return btn;
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        MediaRouteButton btn = super.onCreateMediaRouteButton();
        colorWorkaroundForCastIcon(btn);
        return btn;
    }
}
