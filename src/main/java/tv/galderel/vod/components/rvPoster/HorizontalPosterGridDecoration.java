package tv.galderel.vod.components.rvPoster;

import tv.galderel.vod.components.rvWebLink.HorizontalWebLinkGridDecoration;

/**
 * Poster rows space their items the same way as the web link rows.
 */
public class HorizontalPosterGridDecoration extends HorizontalWebLinkGridDecoration {

    public HorizontalPosterGridDecoration(int spanCount, int spacing, int edgePadding) {
        super(spanCount, spacing, edgePadding);
    }
}
