package tv.galderel.vod.components.rvWebLink;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for horizontally scrolling grids: the first column starts after edgePadding and the last
 * one ends with it, columns are spacing apart, and rows below the first get spacing on top.
 */
public class HorizontalWebLinkGridDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private int edgePadding;

    /**
     * A spanCount of 0 takes the row count from the list's GridLayoutManager (1 for any other
     * layout manager).
     */
    public HorizontalWebLinkGridDecoration(int spanCount, int spacing, int edgePadding) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.edgePadding = edgePadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int rows = spanCount;
        if (rows <= 0) {
            rows = 1;
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                rows = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            }
        }

        // Items fill a column top to bottom, then the next column.
        int column = position / rows;
        int row = position % rows;
        int lastColumn = (state.getItemCount() - 1) / rows;

        outRect.left = (column == 0) ? edgePadding : spacing;
        outRect.right = (column == lastColumn) ? edgePadding : 0;
        outRect.top = (row == 0) ? 0 : spacing;
        outRect.bottom = 0;
    }
}
