/*
 * SearchView from the support library, recolored to the UI config form-field text color. The
 * search, go, close, voice and magnifier icons are tinted, the typed text takes the color
 * directly, and the hint uses the same color passed through Helper.adjustAlpha with 0.5. The text
 * also gets the light asset font at the small DisplayMgr size, and the view gets a faint gray
 * background.
 */
package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import tv.galderel.vod.R;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class CustomSearchView extends SearchView {

    public CustomSearchView(Context context) {
        // Delegates to the three-argument constructor, which already applies the colors, so this
        // call applies the same values a second time.
        this(context, null);
        applyThemeColors(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        // Uses the support library's searchViewStyle attribute as the default style.
        this(context, attrs, R.attr.searchViewStyle);
        applyThemeColors(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyThemeColors(context);
    }

    private void applyThemeColors(Context context) {
        // These ids are children that the SearchView constructor inflates, so the lookups only
        // work after super has run.
        ImageView img_search_button = findViewById(R.id.search_button);
        img_search_button.setColorFilter(UIConfigMgr.getInstance().getColors().formFieldText);

        ImageView img_search_go_btn = findViewById(R.id.search_go_btn);
        img_search_go_btn.setColorFilter(UIConfigMgr.getInstance().getColors().formFieldText);

        ImageView img_search_close_btn = findViewById(R.id.search_close_btn);
        img_search_close_btn.setColorFilter(UIConfigMgr.getInstance().getColors().formFieldText);

        ImageView img_search_voice_btn = findViewById(R.id.search_voice_btn);
        img_search_voice_btn.setColorFilter(UIConfigMgr.getInstance().getColors().formFieldText);

        ImageView img_search_mag_icon = findViewById(R.id.search_mag_icon);
        img_search_mag_icon.setColorFilter(UIConfigMgr.getInstance().getColors().formFieldText);

        SearchAutoComplete txt_search_txt = findViewById(R.id.search_src_text);
        txt_search_txt.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);

        txt_search_txt.setHintTextColor(Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().formFieldText, 0.5f));

        // 1. load the custom font
        CustomTextView.CustomFont customFont = CustomTextView.CustomFont.fromString("MONTSERRAT_LIGHT");
        // 2. set the typeface from the custom font
        txt_search_txt.setTypeface(customFont.asTypeface(context));
        // 3. set the default size if we wanna
        txt_search_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayMgr.getInstance().getFontSizes().S);

        // Gray passed through Helper.adjustAlpha with 0.2, which replaces the view's background
        // with a single color.
        setBackgroundColor(Helper.adjustAlpha(Color.GRAY, 0.2f));
    }
}
