/*
 * Builds a fresh view tree on every call: an image view filling a RelativeLayout, with a text view
 * anchored to the bottom over it. The text view becomes descriptionView for the slider's
 * animation. The click binding goes on the root, so taps on either the image or the text reach the
 * listener.
 */
package tv.galderel.vod.components.rvSlider.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.models.api.Banner;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/**
 * Banner slide: the banner image (banner.imgUrl) filling the slide, with the banner's title lines
 * in a strip along the bottom when it has any.
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    public TextSliderView setBanner(Banner banner) {
        // The banner is read only when getView runs, so it has to be set before the slider asks
        // for the view.
        this.banner = banner;
        return this;
    }

    @Override
    public View getView() {
        RelativeLayout root = new RelativeLayout(context);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(getImageScaleType());
        root.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A banner without a matching image keeps "" and shows no picture.
        if (banner != null && !Helper.isNullOrEmpty(banner.imgUrl)) {
            ImageLoader.placeImgFromUrl(imageView, banner.imgUrl);
        }

        StringBuilder titles = new StringBuilder();
        if (banner != null) {
            // Null or empty titles are skipped and the rest are joined by newlines. For example,
            // title1 "A", an empty title2 and title3 "B" give "A\nB".
            for (String title : new String[]{banner.title1, banner.title2, banner.title3, banner.title4, banner.title5}) {
                if (!Helper.isNullOrEmpty(title)) {
                    if (titles.length() > 0) {
                        titles.append("\n");
                    }
                    titles.append(title);
                }
            }
        }

        TextViewBody txtDescription = new TextViewBody(context, null);
        txtDescription.setText(titles.toString());
        txtDescription.setTextColor(Color.WHITE);
        // The text is white on half-alpha black.
        txtDescription.setBackgroundColor(Helper.adjustAlpha(Color.BLACK, 0.5f));
        int padding = (int) context.getResources().getDimension(R.dimen.stdPadding2X);
        txtDescription.setPadding(padding, padding, padding, padding);
        // With no titles the strip is GONE, so it takes no space, and the description animation,
        // which returns early for views that are not visible, leaves it alone.
        txtDescription.setVisibility(titles.length() > 0 ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(txtDescription, lp);
        // This is overwritten on every getView call, so it refers to the view built most recently.
        descriptionView = txtDescription;

        bindClick(root);
        return root;
    }
}
