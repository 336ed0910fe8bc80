/*
 * Draws the indicator as an image inflated into the host layout. The image is swapped between an
 * up arrow when expanded and a down arrow when collapsed.
 */
package tv.galderel.vod.components.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.mikepenz.iconics.IconicsDrawable;

import tv.galderel.vod.R;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.DeodIcon;

@TargetApi(21)
class ExpandableItemIndicatorImpl extends ExpandableItemIndicator.Impl {

    Context context;
    private AppCompatImageView imageView;

    @Override
    public void initialize(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator indicator ) {
        this.context = context;
        // Inflating with attachToRoot set to true adds the layout into the indicator. The cast
        // requires that layout's image_view to be an AppCompatImageView.
        imageView = (AppCompatImageView) LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, indicator, true).findViewById(R.id.image_view);
    }

    @Override
    public void setExpanded(boolean isExpanded, boolean animate) {
        // Each call builds a new drawable sized by iconFontDp. Expanded uses the body text colour
        // and collapsed uses the hint colour.
        if( isExpanded ) {
            imageView.setImageDrawable(new IconicsDrawable(context).icon(DeodIcon.Icon.gmd_angle_up).color(UIConfigMgr.getInstance().getColors().backTextBody).sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
        } else {
            imageView.setImageDrawable(new IconicsDrawable(context).icon(DeodIcon.Icon.gmd_angle_down).color(UIConfigMgr.getInstance().getColors().backTextHint).sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
        }
    }
}
