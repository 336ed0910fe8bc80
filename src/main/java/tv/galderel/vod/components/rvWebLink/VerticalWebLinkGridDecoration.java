/*
 * Adds spacing between cells of the vertical web link grid. Every cell gets the spacing on its
 * left and top, except that the first row gets no top gap and the first column no left gap; right
 * and bottom stay zero. The column count is read from DisplayMgr's vWebLinkGrid.itemCount on each
 * call.
 */
package tv.galderel.vod.components.rvWebLink;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.galderel.vod.uiconfig.DisplayMgr;

public class VerticalWebLinkGridDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public VerticalWebLinkGridDecoration(int spanCount, int spacing) {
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

        // The cast truncates a fractional itemCount, and this value, not the constructor's
        // spanCount, decides rows and columns.
        int spanCount = (int) DisplayMgr.getInstance().getDimensions().vWebLinkGrid.itemCount;

        // Example with 3 columns and spacing 8: position 0 gets left 0, top 0; position 4 is
        // column 1, so it gets left 8, top 8.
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
