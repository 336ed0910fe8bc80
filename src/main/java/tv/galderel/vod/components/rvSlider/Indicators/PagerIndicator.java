/*
 * Draws a horizontal row of filled circles whose radius and gap are dp values turned into pixels.
 * setCount changes the size, so it asks for a new layout as well as a repaint, while setCurrent
 * only repaints. Measuring and drawing use the same radius, gap and padding.
 */
package tv.galderel.vod.components.rvSlider.Indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import tv.galderel.vod.uiconfig.DisplayMgr;

/**
 * Row of dots, one per slide; the dot of the shown slide is solid white, the others half
 * transparent.
 */
public class PagerIndicator extends View {

    private int count = 0;
    private int current = 0;
    private final float radius;
    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerIndicator(Context context) {
        super(context);
        radius = DisplayMgr.convertDpToPixel(3f, context);
        gap = DisplayMgr.convertDpToPixel(8f, context);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count diameters plus one gap fewer than the count. With 3 dots, 3 dp radius and
        // 8 dp gap that is 18 + 16 = 34 dp plus padding. With no dots only the padding remains.
        int w = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            // Each dot's centre steps one diameter plus one gap to the right of the previous one.
            // A current value outside 0..count-1 leaves every dot dimmed.
            float cx = getPaddingLeft() + radius + i * (2 * radius + gap);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    public enum IndicatorVisibility {
        Visible,
        Invisible
    }
}
