package tv.galderel.vod.components.rvTVGuide;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.CustomColorDrawable;
import tv.galderel.vod.utilities.DateUtils;
import tv.galderel.vod.utilities.Helper;

/**
 * Program cells of the TV guide: title and start time of each event, the running one shown with
 * its played part. It shows no items until setDataSource is called. Tapping a program opens it,
 * as on the now/next screen.
 */
public class TVGuideProgramAdapter extends RecyclerView.Adapter<TVGuideViewHolder> {

    private DataSource<TVGuideItem> dataSource;

    @Override
    public int getItemCount() {
        return dataSource != null ? dataSource.getItemCount() : 0;
    }

    /**
     * No change is notified, so the adapter must be refreshed after swapping the source.
     */
    public void setDataSource(DataSource<TVGuideItem> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(TVGuideViewHolder holder, int position) {
        final TVGuideItem program = dataSource.getItem(position);
        // The tag holds the item so handlers can read it back from the view.
        holder.itemView.setTag(program);

        View llChannelProgramTxt = holder.itemView.findViewById(R.id.llChannelProgramTxt);
        TextViewBody txtEPGProgramName = holder.itemView.findViewById(R.id.txtEPGProgramName);
        TextViewBody txtEPGProgramTime = holder.itemView.findViewById(R.id.txtEPGProgramTime);

        txtEPGProgramName.setEllipsize(TextUtils.TruncateAt.END);
        txtEPGProgramName.setLines(1);
        txtEPGProgramName.setHorizontallyScrolling(true);
        txtEPGProgramTime.setEllipsize(TextUtils.TruncateAt.END);
        txtEPGProgramTime.setLines(1);
        txtEPGProgramTime.setHorizontallyScrolling(true);

        String title = "";
        if (program.event != null && program.event.program != null) {
            title = program.event.program.title;
        }
        txtEPGProgramName.setText(title);
        txtEPGProgramTime.setText(program.hourStr);
        txtEPGProgramName.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
        txtEPGProgramTime.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);

        // The running program shows how much of it has played; the others get the translucent
        // background of the now/next screen's next row.
        long nowTs = System.currentTimeMillis() / 1000;
        long startTs = program.event != null ? DateUtils.ISO8601ToUnixTs(program.event.startDate) : 0;
        long endTs = program.event != null ? DateUtils.ISO8601ToUnixTs(program.event.endDate) : 0;
        if (nowTs >= startTs && nowTs <= endTs && endTs > startTs) {
            Helper.setBackgroundAndKeepPadding(llChannelProgramTxt,
                    new CustomColorDrawable((float) (nowTs - startTs) / (float) (endTs - startTs)));
        } else {
            int translucentBackgroundColor = Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().primaryText, 0.5f);
            Helper.setBackgroundAndKeepPadding(llChannelProgramTxt, new ColorDrawable(translucentBackgroundColor));
        }

        llChannelProgramTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program.event != null) {
                    DataStore.getInstance().setActiveEvent(program.event);
                    NavAssetMgr.getInstance().getAsset(program.channelId, false);
                }
            }
        });
    }

    @Override
    public TVGuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.tmpl_epg_grid_program_column_item, parent, false);
        return new TVGuideViewHolder(itemView);
    }
}
