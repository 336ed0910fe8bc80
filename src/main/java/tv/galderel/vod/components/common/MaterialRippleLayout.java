package tv.galderel.vod.components.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.galderel.vod.uiconfig.DisplayMgr;

/**
 * Frame that wraps one view and shows a ripple while that view (or the frame) is pressed. It is
 * built in code only: MaterialRippleLayout.on(view)...create() puts the frame where the view was,
 * with the view's layout params, and the view inside it filling the frame. Clicks stay with the
 * wrapped view.
 */
public class MaterialRippleLayout extends FrameLayout {

    private MaterialRippleLayout(Context context) {
        super(context);
        // The pressed state of the wrapped view is mirrored here, which starts the ripple.
        setAddStatesFromChildren(true);
    }

    public static MaterialRippleBuilder on(View view) {
        return new MaterialRippleBuilder(view);
    }

    /**
     * The ripple is drawn over the content when overlay is set, otherwise under it, on top of
     * the given background colour. Before Lollipop a plain pressed highlight stands in for it.
     */
    private void applyRipple(int color, float alpha, boolean overlay, int background, int radiusPx) {
        int alphaColor = Color.argb(Math.round(alpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));

        Drawable ripple;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable mask = new GradientDrawable();
            mask.setColor(Color.WHITE);
            mask.setCornerRadius(radiusPx);
            ripple = new RippleDrawable(ColorStateList.valueOf(alphaColor), null, mask);
        } else {
            GradientDrawable highlight = new GradientDrawable();
            highlight.setColor(alphaColor);
            highlight.setCornerRadius(radiusPx);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, highlight);
            states.setExitFadeDuration(200);
            ripple = states;
        }

        if (overlay) {
            setForeground(ripple);
            setBackground(new ColorDrawable(background));
        } else {
            setForeground(null);
            setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(background), ripple}));
        }
    }

    public static class MaterialRippleBuilder {
        private final Context context;
        private final View child;

        private int rippleColor = Color.BLACK;
        private float rippleAlpha = 0.2f;
        private boolean rippleOverlay = false;
        private int rippleBackground = Color.TRANSPARENT;
        private int rippleRoundedCorners = 0;

        public MaterialRippleBuilder(View child) {
            this.child = child;
            this.context = child.getContext();
        }

        public MaterialRippleBuilder rippleColor(int color) {
            this.rippleColor = color;
            return this;
        }

        public MaterialRippleBuilder rippleOverlay(boolean overlay) {
            this.rippleOverlay = overlay;
            return this;
        }

        /**
         * Accepted for the builder's API: the highlight always stays while the view is held.
         */
        public MaterialRippleBuilder rippleHover(boolean hover) {
            return this;
        }

        /**
         * 0 is invisible, 1 keeps the colour's own alpha.
         */
        public MaterialRippleBuilder rippleAlpha(float alpha) {
            this.rippleAlpha = alpha;
            return this;
        }

        public MaterialRippleBuilder rippleBackground(int color) {
            this.rippleBackground = color;
            return this;
        }

        /**
         * Corner radius of the ripple in dp.
         */
        public MaterialRippleBuilder rippleRoundedCorners(int radiusDp) {
            this.rippleRoundedCorners = radiusDp;
            return this;
        }

        /**
         * A view already wrapped gets its wrapper reconfigured, so binding a row again does not
         * nest another frame.
         */
        public MaterialRippleLayout create() {
            int radiusPx = (int) DisplayMgr.convertDpToPixel(rippleRoundedCorners, context);

            ViewGroup parent = (ViewGroup) child.getParent();
            if (parent instanceof MaterialRippleLayout) {
                MaterialRippleLayout existing = (MaterialRippleLayout) parent;
                existing.applyRipple(rippleColor, rippleAlpha, rippleOverlay, rippleBackground, radiusPx);
                return existing;
            }

            MaterialRippleLayout layout = new MaterialRippleLayout(context);
            layout.applyRipple(rippleColor, rippleAlpha, rippleOverlay, rippleBackground, radiusPx);

            ViewGroup.LayoutParams params = child.getLayoutParams();
            int index = 0;
            if (parent != null) {
                index = parent.indexOfChild(child);
                parent.removeView(child);
            }

            layout.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (parent != null) {
                parent.addView(layout, index, params);
            } else if (params != null) {
                layout.setLayoutParams(params);
            }
            return layout;
        }
    }
}
