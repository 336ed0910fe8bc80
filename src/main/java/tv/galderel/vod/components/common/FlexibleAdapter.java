package tv.galderel.vod.components.common;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the simple list adapters. Subclasses keep their own data and render it; mItems starts
 * empty and serves their toString.
 */
public abstract class FlexibleAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected List<T> mItems = new ArrayList<>();

    /**
     * Rebuilds the shown data for the given parameter, such as a filter query.
     */
    public abstract void updateDataSet(String param);
}
