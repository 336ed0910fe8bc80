package tv.galderel.vod.components.rvSlider.textslider;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The welcome screen's text slider: the same slide show as the banner slider, filled with text
 * slides.
 */
public class SliderLayout extends tv.galderel.vod.components.rvSlider.SliderLayout {

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
