package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;

import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * Title text above a body section; font and size come from the layout.
 */
public class TextViewBodyTitle extends CustomTextView {

    public TextViewBodyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);
    }
}
