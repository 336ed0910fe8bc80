/*
 * Keeps the slides in one list shared by the pager adapter, the dot indicator and the cycle.
 * addSlider appends a slide, then notifies the adapter and updates the dot count. The page
 * listener moves the active dot and runs the description animation on the new slide. A Handler
 * runnable advances the page and reposts itself. Every scheduling call first clears any pending
 * run, so at most one run is queued. Stopping clears both the flag and the queue, while attach and
 * detach resume or pause the cycle according to the flag.
 */
package tv.galderel.vod.components.rvSlider;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

import tv.galderel.vod.components.rvSlider.Animations.DescriptionAnimation;
import tv.galderel.vod.components.rvSlider.Indicators.PagerIndicator;
import tv.galderel.vod.components.rvSlider.SliderTypes.BaseSliderView;
import tv.galderel.vod.components.rvSlider.textslider.Tricks.FixedSpeedScroller;
import tv.galderel.vod.uiconfig.DisplayMgr;

/**
 * Slide show: a ViewPager with one page per added slide and a dot indicator over it. It cycles on
 * its own from the start, moving to the next slide every duration ms (4000 unless set) and from
 * the last back to the first; it rests while the view is off the window.
 */
public class SliderLayout extends RelativeLayout {

    private final SliderPager viewPager;

    private final PagerIndicator indicator;

    private final ArrayList<BaseSliderView> sliders = new ArrayList<>();

    private final SliderAdapter adapter = new SliderAdapter();

    private DescriptionAnimation customAnimation;

    /**
     * It is read on every repost, so a new value also affects a cycle that is already running.
     */
    private long duration = 4000;

    /**
     * True from construction, so the cycle starts as soon as the view is attached, with no call to
     * startAutoCycle.
     */
    private boolean autoCycle = true;

    private final Handler cycleHandler = new Handler();

    /**
     * It reposts itself after every move, so the cycle runs until its callbacks are removed.
     */
    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            moveNextPosition();
            cycleHandler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        viewPager = new SliderPager(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new PagerIndicator(context);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This must come after addView, because setPresetIndicator casts the indicator's existing
        // layout params, which it only has once added.
        setPresetIndicator(PresetIndicators.Center_Bottom);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrent(position);
                if (customAnimation != null) {
                    // Page positions match slider indexes. The description view is set when that
                    // slide's view is built and may be null, which the animation ignores.
                    customAnimation.onNextItemAppear(sliders.get(position).getDescriptionView());
                }
            }
        });

        // Page changes run at the fixed speed of the slider's scroller. Without it the pager keeps
        // its own scroller.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new FixedSpeedScroller(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        // The adapter reads the same list, so it must be told after each add. Slides are never
        // removed, so the counts only grow.
        adapter.notifyDataSetChanged();
        indicator.setCount(sliders.size());
    }

    public int getSliderCount() {
        return sliders.size();
    }

    public void startAutoCycle() {
        autoCycle = true;
        scheduleCycle();
    }

    public void stopAutoCycle() {
        autoCycle = false;
        cycleHandler.removeCallbacks(cycleRunnable);
    }

    /**
     * Time each slide stays, in ms. A running cycle restarts with it.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        // It reschedules only while cycling, so a stopped slider stays stopped; the next move then
        // waits one full new duration.
        if (autoCycle) {
            scheduleCycle();
        }
    }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        // INVISIBLE still takes part in layout, so hidden dots keep their space.
        indicator.setVisibility(visibility == PagerIndicator.IndicatorVisibility.Visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPresetTransformer(Transformer transformer) {
        switch (transformer) {
            case Default:
            default:
                // Default is the only value, and null clears any page transformer.
                viewPager.setPageTransformer(false, null);
                break;
        }
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        int margin = (int) DisplayMgr.convertDpToPixel(8f, getContext());
        switch (presetIndicator) {
            case Center_Bottom:
            default:
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.setMargins(0, 0, 0, margin);
                break;
        }
        // Setting the params back applies the new rules and margin.
        indicator.setLayoutParams(lp);
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        this.customAnimation = animation;
    }

    /**
     * With false the slides can no longer be swiped; taps still reach them.
     */
    public void setSlidingEnableFlag(boolean enabled) {
        viewPager.pagingEnabled = enabled;
    }

    private void moveNextPosition() {
        // With 0 or 1 slide there is nothing to move to, but the runnable still reposts, so
        // cycling starts working once more slides are added.
        if (sliders.size() < 2) {
            return;
        }
        // Wraps around with modulo: with 3 slides, from index 2 the next page is (2 + 1) % 3 = 0.
        int next = (viewPager.getCurrentItem() + 1) % sliders.size();
        viewPager.setCurrentItem(next, true);
    }

    private void scheduleCycle() {
        // Removing first prevents a second pending run when start, setDuration or attach is called
        // while a run is already queued.
        cycleHandler.removeCallbacks(cycleRunnable);
        cycleHandler.postDelayed(cycleRunnable, duration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            scheduleCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending run is dropped; the autoCycle flag is kept, so attaching again resumes
        // the cycle.
        cycleHandler.removeCallbacks(cycleRunnable);
        super.onDetachedFromWindow();
    }

    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private class SliderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the slide view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built each time a page is instantiated, so the slide's description
            // view refers to the latest one.
            View view = sliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private static class SliderPager extends ViewPager {
        /**
         * Written directly by setSlidingEnableFlag.
         */
        private boolean pagingEnabled = true;

        SliderPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When disabled, the pager neither intercepts nor handles touches, so they reach the
            // slide views and their click listeners.
            return pagingEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return pagingEnabled && super.onTouchEvent(ev);
        }
    }
}
