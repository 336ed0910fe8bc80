// Stands in for android.support.v4.animation.AnimatorCompatHelper of the support library before
// 26: advrecyclerview 0.10.2 (the packages and season lists' item animator) calls it, and support
// library 28 no longer has it.
package android.support.v4.animation;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorCompatHelper {
    private AnimatorCompatHelper() {
    }

    /** Puts the view's property animator back on the default interpolator. */
    public static void clearInterpolator(View view) {
        view.animate().setInterpolator(new ValueAnimator().getInterpolator());
    }
}
