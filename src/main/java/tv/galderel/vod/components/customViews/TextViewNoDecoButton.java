package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Caption of the undecorated (no-deco) buttons.
 */
public class TextViewNoDecoButton extends CustomTextView {

    public TextViewNoDecoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
