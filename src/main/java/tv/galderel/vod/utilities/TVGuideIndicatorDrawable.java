/*
 * Paints a two-band indicator into its bounds: a wide band in the theme's primary text color,
 * adjusted by Helper.adjustAlpha with 0.5, and a white strip along the right edge.
 */
package tv.galderel.vod.utilities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import tv.galderel.vod.uiconfig.UIConfigMgr;

public class TVGuideIndicatorDrawable extends Drawable {
    public TVGuideIndicatorDrawable(float f) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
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
        // Translating to the bounds' corner lets the rectangles use coordinates relative to the
        // drawable, and restore undoes this for later drawing on the canvas.
        canvas.translate(bounds.left, bounds.top);
        float x1 = 0;
        // The right strip is a fixed 16 pixels wide; e.g. width 100 gives the wide band 0..84 and
        // the strip 84..100.
        float x2 = width - 16;
        float y1 = 0;
        float y2 = height;

        paint.setColor(Helper.adjustAlpha(col2, 0.5f));
        canvas.drawRect(x1, y1, x2, y2, paint);

        x1 = x2;
        x2 = width;
        y1 = 0;
        y2 = height;
        paint.setColor(Color.WHITE);
        canvas.drawRect(x1, y1, x2, y2, paint);
        canvas.restore();
    }
}
