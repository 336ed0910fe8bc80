/*
 * Text view that takes the UI configuration's primary text colour when it is constructed.
 */
package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;

import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * Text of menu entries and title bars.
 */
public class TextViewMenu extends CustomTextView {

    public TextViewMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where the UI configuration is not consulted.
        if (!isInEditMode()) setTextColor(UIConfigMgr.getInstance().getColors().primaryText);
    }
}
