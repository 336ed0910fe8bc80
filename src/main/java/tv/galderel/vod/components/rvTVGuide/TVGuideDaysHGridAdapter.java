/*
 * Shows the TV guide's days as tappable labels, taking the day list from the EPG event manager at
 * construction. Each bind derives a resource key for the day, looks up its label text, and colours
 * it by whether the day is the active one. Touches on the label container highlight a non-active
 * day and report a finished tap to the listener, while the active day's row ignores them.
 */
package tv.galderel.vod.components.rvTVGuide;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.EPGEventMgr;
import tv.galderel.vod.data.models.EPGDayItem;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.DateUtils;

public class TVGuideDaysHGridAdapter extends RecyclerView.Adapter<TVGuideDaysHGridAdapter.SimpleViewHolder> {

    public interface OnItemClickListener {
        boolean onListItemClick(EPGDayItem day);
    }

    private ArrayList<EPGDayItem> days;
    private OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    private UIColors colors;

    public TVGuideDaysHGridAdapter(Activity activity, OnItemClickListener listener) {
        days = new ArrayList<EPGDayItem>();
        this.itemClickListener = listener;
        days = EPGEventMgr.getInstance().getTVGuideDays();
        // Colours are read once here and used by the touch handler and the final colouring step.
        this.colors = UIConfigMgr.getInstance().getColors();
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final EPGDayItem day = days.get(position);
        holder.bind(day, itemClickListener);
        TextViewBody txtEPGDayName = holder.itemView.findViewById(R.id.txtDayItem);
        final TextViewBody txt = txtEPGDayName;
        // Captured when the row is bound, so after the active day changes the rows must be bound
        // again or touches keep comparing against the old index.
        final int activeDayIndex = EPGEventMgr.getInstance().getActiveDayIndx();
        // Today's name gives _Today_; otherwise index -1 and 1 give _Yesterday_ and _Tomorrow_,
        // and any other day wraps its name, so Monday becomes _Monday_. The key is written onto
        // the day item itself, and the colours set in this block are replaced by the active-day
        // check at the end.
        if (day.name.contentEquals(DateUtils.getTodayName())) {
            txtEPGDayName.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
            day.key = "_Today_";
        } else {
            txtEPGDayName.setTextColor(UIConfigMgr.getInstance().getColors().secondaryPressed);
            switch (day.index) {
                case -1:
                    day.key = "_Yesterday_";
                    break;
                case 1:
                    day.key = "_Tomorrow_";
                    break;
                default:
                    day.key = "_" + day.name + "_";
                    break;
            }
        }
        txtEPGDayName.setText(DataStore.getInstance().findResourceString(day.key));
        ((LinearLayout) holder.itemView.findViewById(R.id.llEPGDayNameContainer)).setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Codes 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL: down highlights
                // in accent, up reports the tap then restores the secondary colour, and cancel
                // restores it without reporting.
                switch (event.getAction()) {
                    case 0:
                        if (activeDayIndex != day.index) {
                            txt.setTextColor(colors.accent);
                            break;
                        }
                        break;
                    case 1:
                        if (activeDayIndex != day.index) {
                            itemClickListener.onListItemClick(day);
                            txt.setTextColor(colors.secondaryPressed);
                            break;
                        }
                        break;
                    case 3:
                        if (activeDayIndex != day.index) {
                            txt.setTextColor(colors.secondaryPressed);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes the down event, which lets this container go on
                // receiving the matching up or cancel.
                return true;
            }
        });
        if (activeDayIndex == day.index) {
            txt.setTextColor(colors.backTextBody);
        } else {
            txt.setTextColor(colors.secondaryPressed);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Inflated against the parent so the root's layout params apply, but left unattached for
        // the RecyclerView to add.
        SimpleViewHolder holder = new SimpleViewHolder(inflater.inflate(R.layout.tmpl_tv_guide_day_item, parent, false));
        return holder;
    }


    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        SimpleViewHolder(View view) {
            super(view);
        }

        public void bind(final EPGDayItem day, final OnItemClickListener itemClickListener) {
            // Reports the day on finger-up; returning false leaves the touch unconsumed by this
            // listener.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            itemClickListener.onListItemClick(day);
                            break;
                    }
                    return false;
                }
            });
        }
    }
}
