package tv.galderel.vod.components.rvSlider.Animations;

import android.view.View;

/**
 * Slides a slide's description up into place when that slide comes on screen.
 */
public class DescriptionAnimation {

    public void onNextItemAppear(View descriptionView) {
        if (descriptionView == null || descriptionView.getVisibility() != View.VISIBLE) {
            return;
        }
        descriptionView.setTranslationY(descriptionView.getHeight());
        descriptionView.animate().translationY(0).setDuration(400).start();
    }
}
