/*
 * Text view given the configuration's hint colour at construction, which sets secondary text apart
 * from body text.
 */
package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;

import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * Secondary text, such as links and subscribe prompts.
 */
public class TextViewSecondary extends CustomTextView {

    public TextViewSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not applied in the layout editor preview.
        if (!isInEditMode()) setTextColor(UIConfigMgr.getInstance().getColors().backTextHint);
    }
}
