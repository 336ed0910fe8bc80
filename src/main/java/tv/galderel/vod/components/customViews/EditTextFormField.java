package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Form input field that reports the back key pressed while the soft keyboard is up, so the form
 * can drop the field's focus when the keyboard is dismissed.
 */
public class EditTextFormField extends EditText {

    private KeyImeChange keyImeChangeListener;

    public EditTextFormField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        this.keyImeChangeListener = listener;
    }

    /**
     * Only the back key goes to the listener; its answer decides whether the key is consumed.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyImeChangeListener != null) {
            return keyImeChangeListener.onKeyIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyImeChange {
        boolean onKeyIme(int keyCode, KeyEvent event);
    }
}
