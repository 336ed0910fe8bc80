/*
 * Text view given the configuration's body text colour at construction, the same colour
 * TextViewLabel and TextViewBody use.
 */
package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;

import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * Caption of the undecorated (no-deco) buttons.
 */
public class TextViewNoDecoButton extends CustomTextView {

    public TextViewNoDecoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout editor previews keep the default colour.
        if (!isInEditMode()) setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
    }
}
