/*
 * TextView that loads its typeface from an asset font chosen by name and sets its size from
 * DisplayMgr font sizes. Built from XML, it takes the size from the textAppearance style id (L, S,
 * otherwise M) and requires an app customFont attribute, throwing IllegalArgumentException without
 * one. Built with null attributes, it uses the light font at size M. setCustomFont swaps the
 * typeface later, and getTextWidth measures the current text with the current typeface and size.
 */
package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import tv.galderel.vod.R;
import tv.galderel.vod.uiconfig.DisplayMgr;

/**
 * This class is responsible to make text view custom
 */

public class CustomTextView extends TextView {
    /**
     * Name of the font most recently applied, set by setCustomFont or by the null-attributes path.
     */
    private String customFontName = null;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview, it returns before DisplayMgr or the asset fonts are
        // touched, so the view renders as a plain TextView.
        if (isInEditMode()) {
            return;
        }

        DisplayMgr displayMgr = DisplayMgr.getInstance();
        float fontSize = displayMgr.getFontSizes().M;
        if (attrs != null) {
            String staAttr = findTextAppearance(attrs, -1);
            if (staAttr != null) {
                // The value arrives as "@" plus the numeric resource id. Any other form, such as a
                // theme reference, falls back to the default size.
                int idStyleAttr = staAttr.startsWith("@") ? Integer.parseInt(staAttr.substring(1)) : 0;
                // For example, textAppearance="@style/TextSizeL" arrives as "@" followed by the
                // style id and selects size L. An unknown id falls back to M.
                switch (idStyleAttr) {
                    case R.style.TextSizeL:
                        fontSize = displayMgr.getFontSizes().L;
                        break;
                    case R.style.TextSizeS:
                        fontSize = displayMgr.getFontSizes().S;
                        break;
                    case R.style.TextSizeM:
                        fontSize = displayMgr.getFontSizes().M;
                        break;
                    default:
                        fontSize = displayMgr.getFontSizes().M;
                        break;
                }
            }

            // The res-auto namespace matches attributes written with the app prefix in layout XML.
            String font = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "customFont");

            if (customFontName != null) {
                font = customFontName;
            }

            if (font == null) {
                throw new IllegalArgumentException("You must provide \"customFont\" for your text view");
            }

            // 1. load the custom font
            CustomFont customFont = CustomFont.fromString(font);

            // 2. set the typeface from the custom font
            setTypeface(customFont.asTypeface(context));

            // 3. set the default size if we wanna
            setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        } else {
            // Reached only when attrs is null, for example when the view is created in code with a
            // null AttributeSet.
            this.customFontName = "MONTSERRAT_LIGHT";
            // 1. load the custom font
            CustomFont customFont = CustomFont.fromString(customFontName);

            // 2. set the typeface from the custom font
            setTypeface(customFont.asTypeface(context));

            // 3. set the default size if we wanna
            setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }

    }

    // returns null when no textAppearance attribute is set
    private String findTextAppearance(AttributeSet attrs, int index) {
        String result = null;
        for (int i = 0; i < attrs.getAttributeCount(); ++i) {
            // Compares the resource id of the attribute name, so android:textAppearance is found
            // whatever prefix the XML uses. The first match is returned.
            if (attrs.getAttributeNameResource(i) == android.R.attr.textAppearance) {
                result = attrs.getAttributeValue(i);
                return result;
            }
        }
        return result;
    }

    public int getTextWidth() {
        // Uses a fresh Paint that copies only the typeface and size, so other paint settings of
        // this view do not affect the result.
        Paint textPaint = new Paint();
        Rect bounds = new Rect();

        textPaint.setTypeface(getTypeface());
        textPaint.setTextSize(getTextSize());

        textPaint.getTextBounds(getText().toString(), 0, getText().length(), bounds);

        // getTextBounds gives the tight bounds of the drawn glyphs. One dp is added in pixels, so
        // at density 2.0 a 100 px text gives 102.
        int textWidth = bounds.width() + (int) DisplayMgr.getInstance().convertDpToPixel(1, getContext());
        return textWidth;
    }

    public void setCustomFont(Context context, String customFontName) {
        // The name is stored before the null check, and the text size is not changed here.
        this.customFontName = customFontName;
        if (customFontName == null) {
            throw new IllegalArgumentException("You must provide \"customFont\" for your text view");
        }
        // 1. load the custom font
        CustomFont customFont = CustomFont.fromString(this.customFontName);

        // 2. set the typeface from the custom font
        setTypeface(customFont.asTypeface(context));
    }

    /**
     * Maps each font name to its file under the app's assets.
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

        static CustomFont fromString(String string) {
            return valueOf(string.toUpperCase());
        }

        public Typeface asTypeface(Context context) {
            // Loads the file from assets on every call, returning a new Typeface each time.
            return Typeface.createFromAsset(context.getAssets(), fileName);
        }
    }

}
