/*
 * Shows the hour labels of the guide's time header, one row per item of the data source given
 * through setDataSource.
 */
package tv.galderel.vod.components.rvTVGuide;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.galderel.vod.R;

public class TVGuideHourAdapter extends RecyclerView.Adapter<TVGuideViewHolder> {

    private DataSource<TVGuideItem> dataSource;

    @Override
    public int getItemCount() {
        // With no data source set the adapter reports zero rows, so binding is not requested until
        // one is given.
        return dataSource != null ? dataSource.getItemCount() : 0;
    }


    public void setDataSource(DataSource<TVGuideItem> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(TVGuideViewHolder holder, int position) {
        TVGuideItem hour = dataSource.getItem(position);
        // The item is stored as the row's tag, so code holding the view can read its span back.
        holder.itemView.setTag(hour);
        holder.titleTextView.setText(hour.hourStr);
    }


    @Override
    public TVGuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.tmpl_tv_guide_hour_item, parent, false);
        return new TVGuideViewHolder(itemView);
    }
}
