/*
 * Text view that takes the UI configuration's body text colour when it is constructed.
 */
package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;

import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * Label of a form field or setting row.
 */
public class TextViewLabel extends CustomTextView {

    public TextViewLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the configuration is not read and the default colour stays.
        if (!isInEditMode()) setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
    }
}
