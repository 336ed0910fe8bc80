/*
 * An AutoCompleteTextView that debounces filtering and styles itself from app display settings.
 * Each call to performFiltering cancels any pending filter request and posts a new one after
 * autoCompleteDelay milliseconds. The handler then runs the framework's real filtering, and
 * onFilterComplete hides the optional loading indicator that was shown when the request was
 * queued. The constructor chooses the text size from the textAppearance attribute, requires a
 * customFont attribute, caps input at 50 characters and applies the typeface named by that
 * attribute.
 */
package tv.galderel.vod.components.rvSearch;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import tv.galderel.vod.R;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Debounce window in milliseconds; it can be changed with setAutoCompleteDelay.
     */
    private int autoCompleteDelay = 750;
    private ProgressBar loadingIndicator;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message is built with obtainMessage(what, obj), which leaves arg1 at 0, so 0 is
            // the keyCode passed to the real filtering.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };
    private String customFont = null;

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, where DisplayMgr and UIConfigMgr are not used.
        if (isInEditMode())
            return;
        String customFont = null;
        DisplayMgr.FontTmpl fonts = DisplayMgr.getInstance().getFontSizes();
        float textSize = fonts.M;
        String ta = findTextAppearance(attrs, -1);
        if (ta != null) {
            // The textAppearance value is read as "@" followed by a resource id. For example, "@"
            // plus the id of TextSizeL selects fonts.L. A value without "@" maps to 0 and falls
            // back to fonts.M.
            switch (ta.startsWith("@") ? Integer.parseInt(ta.substring(1)) : 0) {
                case R.style.TextSizeS:
                    textSize = fonts.S;
                    break;
                case R.style.TextSizeM:
                    textSize = fonts.M;
                    break;
                case R.style.TextSizeL:
                    textSize = fonts.L;
                    break;
                default:
                    textSize = fonts.M;
                    break;
            }
        }
        customFont = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "customFont");
        // A font already set on the field takes priority over the XML attribute. Without either
        // one, construction fails.
        customFont = ((this.customFont != null) ? this.customFont : customFont);
        if (customFont == null) {
            throw new IllegalArgumentException("You must provide \"customFont\" for your text view");
        }

        setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // An unknown font name makes fromString throw, because Enum.valueOf rejects names it does
        // not know.
        Typeface typeface = CustomFont.fromString(customFont).asTypeface(context);
        setTypeface(typeface);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setHintTextColor(Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().formFieldText, 0.5f));
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back while the suggestion popup is open first hides the keyboard and consumes the event.
        // If the keyboard was not open, the default handling runs instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.hideSoftInputFromWindow(findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS))
                return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Removing pending messages with what 100 is the debounce. For example, typing three keys
        // 200 ms apart starts a single filter 750 ms after the last key.
        handler.removeMessages(100);
        handler.sendMessageDelayed(handler.obtainMessage(100, text), autoCompleteDelay);
    }

    @Override
    protected void replaceText(CharSequence text) {
    }

    /**
     * Specify the time delay to wait before querying the AutoCompleteTextView's adapter
     */
    public void setAutoCompleteDelay(int autoCompleteDelay) {
        this.autoCompleteDelay = autoCompleteDelay;
    }


    /**
     * The typeface is applied immediately, and the name is kept so later reads of customFont use
     * it.
     */
    public void setCustomFont(Context ctx, String asset) {
        this.customFont = asset;
        if (customFont == null) {
            throw new IllegalArgumentException("You must provide \"customFont\" for your text view");
        }

        Typeface typeface = CustomFont.fromString(customFont).asTypeface(ctx);
        setTypeface(typeface);
    }

    /**
     * Set the progress bar to be used while loading the AutoCompleteTextView's adapter data.
     */
    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    /**
     * Returns the raw string value of android:textAppearance, or null if the attribute is absent;
     * defaultCap is not read.
     */
    private String findTextAppearance(AttributeSet attrs, int defaultCap) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeNameResource(i) == android.R.attr.textAppearance) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Maps font names to asset paths. Each call to asTypeface loads the file again from the app's
     * assets.
     */
    enum CustomFont {
        MONTSERRAT_LIGHT("fonts/Montserrat-Light.otf"),
        MONTSERRAT_REGULAR("fonts/Montserrat-Regular.otf"),
        MONTSERRAT_SEMI_BOLD("fonts/Montserrat-SemiBold.otf"),
        MONTSERRAT_BOLD("fonts/Montserrat-Bold.otf");

        private final String fileName;

        CustomFont(String fileName) {
            this.fileName = fileName;
        }

        static CustomFont fromString(String str) {
            // Matching ignores case because the input is upper-cased first, so "montserrat_bold"
            // resolves to MONTSERRAT_BOLD.
            return CustomFont.valueOf(str.toUpperCase());
        }

        public Typeface asTypeface(Context ctx) {
            return Typeface.createFromAsset(ctx.getAssets(), this.fileName);
        }
    }

}
