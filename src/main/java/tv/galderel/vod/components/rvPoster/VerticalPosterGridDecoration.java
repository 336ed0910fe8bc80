package tv.galderel.vod.components.rvPoster;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.galderel.vod.uiconfig.DisplayMgr;

/**
 * Poster grid spacing, as VerticalWebLinkGridDecoration does for web links: gaps only between
 * items, none at the outer edges.
 */
public class VerticalPosterGridDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public VerticalPosterGridDecoration(int spanCount, int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        outRect.right = 0;
        outRect.bottom = 0;
        outRect.left = spacing;
        outRect.top = spacing;

        // The column count is the grid's own; callers pass 1 whatever their grid has. Other layout
        // managers fall back to the display configuration.
        int spanCount;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        } else {
            spanCount = (int) DisplayMgr.getInstance().getDimensions().vGrid.itemCount;
        }

        // The first row gets no top gap and the first column no left gap.
        if (position < spanCount) {
            outRect.top = 0;
        }

        int col = position % spanCount;
        if (col == 0) {
            outRect.left = 0;
        } else {
            outRect.left = spacing;
        }
    }
}
