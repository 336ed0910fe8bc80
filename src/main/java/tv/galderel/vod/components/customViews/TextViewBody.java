package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;

import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * Body text. Inflated from layouts (app:customFont required) or built in code with attrs null,
 * which gives Montserrat light at size M.
 */
public class TextViewBody extends CustomTextView {

    public TextViewBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
    }
}
