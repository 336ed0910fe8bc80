package tv.galderel.vod.components.rvTVGuide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holder of a TV guide cell. titleTextView is the first text view of the cell (the cell itself if
 * it is one).
 */
public class TVGuideViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;

    public TVGuideViewHolder(View itemView) {
        super(itemView);
        titleTextView = findTextView(itemView);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
