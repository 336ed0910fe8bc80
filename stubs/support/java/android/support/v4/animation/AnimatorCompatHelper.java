// Stand-in for android.support.v4.animation.AnimatorCompatHelper of support-v4 before 26 (gone from
// support 28), which advrecyclerview 0.10.2's item animators call; only the member they use.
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
