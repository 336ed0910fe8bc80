package tv.galderel.vod.components.rvTVGuide;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the TV guide out as strips: each strip of the data source is one row stripSize px high,
 * and each item sits at its start..end minutes at 4 dp per minute (the guide's pixelsPerMinute).
 * The grid scrolls horizontally only; computeHorizontalScrollOffset is the pixel offset from the
 * timeline start. Rows are not scrolled: unless its height is fixed, the list is as high as all
 * its strips.
 */
public class TVGuideProgramGridLayoutManager extends RecyclerView.LayoutManager {

    private final float pixelsPerUnit;

    private DataSource<? extends Item> dataSource;

    private int stripSize = 0;

    /**
     * Content width in px; -1 takes it from the end of the last item.
     */
    private int stripLength = -1;

    private int itemsEndPx = 0;

    private int scrollX = 0;

    private OnResetListener resetListener;

    public TVGuideProgramGridLayoutManager(DisplayMetrics metrics) {
        pixelsPerUnit = 4f * (metrics.densityDpi / 160f);
    }

    public void setDataSource(DataSource<? extends Item> dataSource) {
        this.dataSource = dataSource;
        itemsEndPx = 0;
        for (int i = 0; i < dataSource.getItemCount(); i++) {
            itemsEndPx = Math.max(itemsEndPx, toPx(dataSource.getItem(i).getEnd()));
        }
        requestLayout();
    }

    public void setResetListener(OnResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public void setStripLength(int stripLength) {
        this.stripLength = stripLength;
        requestLayout();
    }

    public void setStripSize(int stripSize) {
        this.stripSize = stripSize;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * A height that is not fixed becomes the height of all strips.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int stripsHeight = (dataSource != null ? dataSource.getStripsCount() : 0) * stripSize;
        int width = chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getMinimumWidth());
        int height = chooseSize(heightSpec, stripsHeight + getPaddingTop() + getPaddingBottom(), getMinimumHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dataSource == null || state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        scrollX = Math.max(0, Math.min(scrollX, getMaxScroll()));
        detachAndScrapAttachedViews(recycler);
        int[] shown = fill(recycler, state);
        if (resetListener != null) {
            resetListener.onReset(shown[0], shown[1]);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dataSource == null || state.getItemCount() == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(scrollX + dx, getMaxScroll()));
        int consumed = target - scrollX;
        if (consumed != 0) {
            scrollX = target;
            detachAndScrapAttachedViews(recycler);
            fill(recycler, state);
        }
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return scrollX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getVisibleWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getContentWidth();
    }

    /**
     * Adds the items that cross the visible area and recycles the rest. Returns the first shown
     * position (-1 if none) and the number of shown items.
     */
    private int[] fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int visibleWidth = getVisibleWidth();
        int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int count = Math.min(dataSource.getItemCount(), state.getItemCount());
        int first = -1;
        int shown = 0;

        for (int i = 0; i < count; i++) {
            Item item = dataSource.getItem(i);
            int left = toPx(item.getStart()) - scrollX;
            int right = toPx(item.getEnd()) - scrollX;
            if (right <= 0 || left >= visibleWidth || right <= left) {
                continue;
            }
            int top = dataSource.getStripIndex(i) * stripSize;
            if (top >= visibleHeight) {
                continue;
            }

            View view = recycler.getViewForPosition(i);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(stripSize, View.MeasureSpec.EXACTLY));
            layoutDecorated(view, getPaddingLeft() + left, getPaddingTop() + top,
                    getPaddingLeft() + right, getPaddingTop() + top + stripSize);

            if (first < 0) {
                first = i;
            }
            shown++;
        }

        // Views of items that left the visible area go back to the pool.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
        return new int[]{first, shown};
    }

    private int toPx(int units) {
        return Math.round(units * pixelsPerUnit);
    }

    private int getVisibleWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentWidth() {
        return stripLength > 0 ? stripLength : itemsEndPx;
    }

    private int getMaxScroll() {
        return Math.max(0, getContentWidth() - getVisibleWidth());
    }

    public interface OnResetListener {
        void onReset(int firstVisibleIndx, int visibleViewsCount);
    }
}
