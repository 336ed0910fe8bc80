/*
 * Builds a padded RelativeLayout that holds a vertical LinearLayout, with a title text view above
 * a message text view, centred both ways. Both texts use the intro-text colour from the UI config,
 * read again on every build. The LinearLayout is the descriptionView, so the slider's animation
 * moves title and message together. The root gets the click binding.
 */
package tv.galderel.vod.components.rvSlider.textslider.SliderTypes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.components.rvSlider.SliderTypes.BaseSliderView;
import tv.galderel.vod.data.models.TextSliderItem;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * Text slide: a welcome message's title above its text, centred on the slide.
 */
public class TextSliderView extends BaseSliderView {

    private TextSliderItem textSliderItem;

    public TextSliderView(Context context) {
        super(context);
    }

    public void setTextSliderItem(TextSliderItem textSliderItem) {
        // The item is read only in getView. A view built before this call, or with a null item,
        // leaves both texts unset.
        this.textSliderItem = textSliderItem;
    }

    @Override
    public View getView() {
        RelativeLayout root = new RelativeLayout(context);
        int padding = (int) context.getResources().getDimension(R.dimen.stdPadding4X);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout llText = new LinearLayout(context);
        llText.setOrientation(LinearLayout.VERTICAL);
        // This centres the children horizontally. Because each text view spans the full width,
        // each also centres its own lines with its own gravity.
        llText.setGravity(Gravity.CENTER_HORIZONTAL);

        int textColor = UIConfigMgr.getInstance().getColors().introText;

        TextViewBodyTitle txtTitle = new TextViewBodyTitle(context, null);
        txtTitle.setCustomFont(context, "MONTSERRAT_SEMI_BOLD");
        txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        txtTitle.setTextColor(textColor);

        TextViewBody txtMessage = new TextViewBody(context, null);
        txtMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        txtMessage.setTextColor(textColor);

        if (textSliderItem != null) {
            txtTitle.setText(textSliderItem.title);
            txtMessage.setText(textSliderItem.message);
        }

        llText.addView(txtTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llText.addView(txtMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a wrap-content height, CENTER_IN_PARENT places the text block in the middle of the
        // padded root, both vertically and horizontally.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(llText, lp);
        // This is replaced on every getView call, so it points at the most recently built text
        // block.
        descriptionView = llText;

        bindClick(root);
        return root;
    }
}
