/*
 * Paints a horizontal bar into its bounds with three bands: a left band whose width scales with
 * the fraction given at construction, a thin marker band in the theme's primary text color, and a
 * right band filling the rest. Theme colors are read from UIConfigMgr on every draw, so a theme
 * change shows on the next redraw.
 */
package tv.galderel.vod.utilities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import tv.galderel.vod.uiconfig.UIConfigMgr;

public class CustomColorDrawable extends Drawable {

    /**
     * Fixed at construction; it scales the left band, and a value of 1 fills the width up to the
     * marker at the right edge.
     */
    private float fraction;

    public CustomColorDrawable(float f) {
        fraction = f;

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;

        Paint paint = new Paint();
        int col1 = UIConfigMgr.getInstance().getColors().back;
        int col2 = UIConfigMgr.getInstance().getColors().primaryText;

        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        float x1 = 0;
        // The left band ends at 99% of the scaled width so the 1% marker still fits; e.g. width
        // 200 and fraction 0.5 give the left band 0..99, the marker 99..101 and the right band
        // 101..200.
        float x2 = 0.99f * width * fraction;
        float y1 = 0;
        float y2 = height;

        paint.setColor(col1);
        // The SRC_ATOP filter draws the alpha-adjusted white atop the back color, so the left and
        // right bands differ only by the 0.75 versus 0.5 factor.
        paint.setColorFilter(new PorterDuffColorFilter(Helper.adjustAlpha(Color.WHITE, 0.75f), PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(x1, y1, x2, y2, paint);

        x1 = x2;
        x2 = x1 + width * 0.01f;
        y1 = 0;
        y2 = height;
        paint.setColor(col2);
        paint.setColorFilter(new PorterDuffColorFilter(col2, PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(x1, y1, x2, y2, paint);

        x1 = x2;
        x2 = width;
        y1 = 0;
        y2 = height;
        paint.setColor(col1);
        paint.setColorFilter(new PorterDuffColorFilter(Helper.adjustAlpha(Color.WHITE, 0.5f), PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(x1, y1, x2, y2, paint);
        canvas.restore();

    }
}
