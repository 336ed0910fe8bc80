/*
 * Shows an expand or collapse indicator. All drawing is delegated to an Impl created when the view
 * is constructed, and setExpandedState forwards to that Impl. Saving and restoring state are
 * limited to this view itself, so its inflated children keep no saved state.
 */
package tv.galderel.vod.components.common;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class ExpandableItemIndicator extends FrameLayout  {

    private Impl impl;

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit(context, attrs, defStyleAttr);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context) {
        super(context);
        onInit(context, null, 0);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restoring thaws only this view, which pairs with the freeze-only-self save below.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Every constructor calls this method, so impl exists before any setExpandedState call.
     */
    protected void onInit(Context context, AttributeSet attrs, int defStyleAttr) {
        impl = new ExpandableItemIndicatorImpl();
        impl.initialize(context, attrs, defStyleAttr, this);
    }

    public void setExpandedState( boolean isExpanded, boolean animate ) {
        impl.setExpanded( isExpanded, animate );
    }

    abstract static class Impl {

        public abstract void initialize(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator indicator);
        public abstract void setExpanded( boolean isExpanded, boolean animate );
    }
}
