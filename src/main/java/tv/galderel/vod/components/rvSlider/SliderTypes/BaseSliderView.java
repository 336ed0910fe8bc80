package tv.galderel.vod.components.rvSlider.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import tv.galderel.vod.data.models.api.Banner;

/**
 * One slide of a SliderLayout. getView builds the slide's view each time the slider needs it; a
 * tap on it goes to the click listener with this slide.
 */
public abstract class BaseSliderView {

    protected Context context;

    protected Banner banner;

    /**
     * The part of the slide that the slider's custom animation moves, or null.
     */
    protected View descriptionView;

    private Bundle bundle;

    private ScaleType scaleType = ScaleType.Fit;

    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public abstract View getView();

    public Banner getBanner() {
        return banner;
    }

    /**
     * Extra data kept with the slide.
     */
    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public View getDescriptionView() {
        return descriptionView;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    protected ImageView.ScaleType getImageScaleType() {
        switch (scaleType) {
            case Fit:
            default:
                return ImageView.ScaleType.FIT_XY;
        }
    }

    /**
     * Makes the whole slide view report taps to the listener.
     */
    protected void bindClick(View view) {
        final BaseSliderView slider = this;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(slider);
                }
            }
        });
    }

    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
