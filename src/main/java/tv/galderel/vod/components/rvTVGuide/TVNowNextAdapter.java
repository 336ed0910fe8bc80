/*
 * Builds a two-row now/next strip for the TV guide: row 0 shows each channel's current programme
 * and row 1 shows the programme after it, both taken from the now/next list that EPGEventMgr
 * returns. Each row holder starts as an empty LinearLayout from onCreateViewHolder.
 * onBindViewHolder clears it and inflates one column item per channel event into it, in list
 * order. Touching an item turns its texts to the accent color while pressed, and on release it
 * stores the chosen event in DataStore and asks NavAssetMgr for that channel's asset. update()
 * swaps in a fresh list and redraws both rows.
 */
package tv.galderel.vod.components.rvTVGuide;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.EPGEventMgr;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.EPGNowNextEvent;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.EPGEvent;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.CustomColorDrawable;
import tv.galderel.vod.utilities.Helper;

public class TVNowNextAdapter extends RecyclerView.Adapter<TVNowNextAdapter.SimpleViewHolder> {

    /**
     * Shared by both rows; each element supplies the now entry for row 0 and the next entry for
     * row 1.
     */
    private ArrayList<EPGNowNextEvent> nowNextEvents = new ArrayList<>();
    /**
     * Created lazily in onCreateViewHolder from the parent's context; RecyclerView creates a
     * holder before binding it, so onBindViewHolder finds it set.
     */
    private LayoutInflater inflater;
    /**
     * Fixed at two, one row for now and one for next, whatever the channel count; the number of
     * channels shows up instead as the number of items inside each row.
     */
    private int itemCount = 2;

    /**
     * Loads the initial now/next list from EPGEventMgr.
     */
    public TVNowNextAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        nowNextEvents = EPGEventMgr.getInstance().getNowNextEventsByChannels();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Replaces the list with a fresh one from EPGEventMgr and rebinds both rows, which rebuilds
     * every column item.
     */
    public void update() {
        nowNextEvents.clear();
        nowNextEvents = EPGEventMgr.getInstance().getNowNextEventsByChannels();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {

        // Remove all first.
        ((ViewGroup) holder.itemView).removeAllViews();

        // Every channel event becomes one child of this row, so a row with N channels inflates N
        // items on each bind.
        for (final EPGNowNextEvent nowNextEvent:nowNextEvents) {
            RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.tmpl_epg_grid_program_column_item, (ViewGroup) holder.itemView, false);

            final LinearLayout llChannelProgramTxt = (LinearLayout)rl.findViewById(R.id.llChannelProgramTxt);

            double dp = DisplayMgr.getInstance().calculateHPosterGridItemW();

            // The text block uses 73 percent of a poster grid item width, and its height is that
            // width over the channel logo aspect, rounded half up. For example, width 200 gives
            // 146, and aspect 1.46 gives floor(100 + 0.5) = 100 pixels.
            dp *= 0.73;

            // Main layout height adjustment accordingly.
            llChannelProgramTxt.getLayoutParams().height = (int)Math.floor((dp / DisplayMgr.getInstance().getDimensions().channelLogo.aspect) + 0.5);

            final TextViewBody txtEPGProgramName = (TextViewBody)llChannelProgramTxt.findViewById(R.id.txtEPGProgramName);
            final TextViewBody txtEPGProgramTime = (TextViewBody)llChannelProgramTxt.findViewById(R.id.txtEPGProgramTime);

            // Ellipsize program name and time on a single line.
            txtEPGProgramName.setEllipsize(TextUtils.TruncateAt.END);
            // One line plus horizontal scrolling keeps a long title or time from wrapping, so END
            // ellipsizing cuts it instead.
            txtEPGProgramName.setLines(1);
            txtEPGProgramName.setHorizontallyScrolling(true);
            txtEPGProgramTime.setEllipsize(TextUtils.TruncateAt.END);
            txtEPGProgramTime.setLines(1);
            txtEPGProgramTime.setHorizontallyScrolling(true);

            // Returning true for every action consumes the gesture, so this item keeps receiving
            // the CANCEL or UP of a touch it started.
            llChannelProgramTxt.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    final UIColors uiColors = UIConfigMgr.getInstance().getColors();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // PRESSED
                            txtEPGProgramName.setTextColor(uiColors.accent);
                            txtEPGProgramTime.setTextColor(uiColors.accent);
                            break;
                        // A cancelled gesture only restores the normal text color, without
                        // selecting anything.
                        case MotionEvent.ACTION_CANCEL:
                            txtEPGProgramName.setTextColor(uiColors.backTextBody);
                            txtEPGProgramTime.setTextColor(uiColors.backTextBody);
                            break;
                        case MotionEvent.ACTION_UP:
                            // RELEASED
                            txtEPGProgramName.setTextColor(uiColors.backTextBody);
                            txtEPGProgramTime.setTextColor(uiColors.backTextBody);

                            // The row decides which event a tap selects: row 0 uses now, row 1
                            // uses next.
                            if (getItemViewType(position) == 0) {
                                // A programme id of -1 skips selection, so the tap only resets the
                                // color.
                                if (nowNextEvent.now.program.id != -1) {
                                    // The event is stored in DataStore first, then the channel's
                                    // asset is requested with false as the second argument.
                                    DataStore.getInstance().setActiveEvent(nowNextEvent.now);
                                    if (nowNextEvent != null)
                                        NavAssetMgr.getInstance().getAsset(nowNextEvent.channelId, false);
                                }
                            } else {
                                if (nowNextEvent.next.program.id != -1) {
                                    DataStore.getInstance().setActiveEvent(nowNextEvent.next);
                                    if (nowNextEvent != null)
                                        NavAssetMgr.getInstance().getAsset(nowNextEvent.channelId, false);
                                }
                            }

                            break;
                    }
                    return true;
                }
            });

            // Now items get a CustomColorDrawable built from playedPercentage, while next items
            // get primaryText at half alpha.
            if (getItemViewType(position) == 0) {
                txtEPGProgramName.setText(nowNextEvent.now.program.title);
                txtEPGProgramTime.setText(nowNextEvent.nowDurationTxt);

                // Set background
                CustomColorDrawable colorDrawable = new CustomColorDrawable(nowNextEvent.playedPercentage);
                Helper.setBackgroundAndKeepPadding(llChannelProgramTxt, colorDrawable);

            } else {
                txtEPGProgramName.setText(nowNextEvent.next.program.title);
                txtEPGProgramTime.setText(nowNextEvent.nextDurationTxt);

                int translucentBackgroundColor = Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().primaryText, 0.5f);
                ColorDrawable colorDrawable = new ColorDrawable(translucentBackgroundColor);

                // Set background
                Helper.setBackgroundAndKeepPadding(llChannelProgramTxt, colorDrawable);
            }

            ((ViewGroup) holder.itemView).addView(rl);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }

        LinearLayout rl = (LinearLayout)inflater.inflate(R.layout.tmpl_epg_grid_program_item, viewGroup, false);

        return new SimpleViewHolder(rl);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 (now) and any other position is type 1 (next); with two items that
        // gives exactly one row of each.
        if(position == 0){
            return 0;
        } else{
            return 1;
        }
    }

    /**
     * Wraps the row's LinearLayout; its children are rebuilt on every bind.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private ArrayList<View> holders = new ArrayList<>();

        SimpleViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Callback type taken by the constructor, receiving an Asset.
     */
    public interface OnItemClickListener {
        boolean onListItemClick(Asset item);
    }
}
