/*
 * Shows the genres of a GenreList in a RecyclerView, one inflated genre row each, styled through
 * Helper.constructMaterialView as active when the genre's name equals the list's activeGenre. The
 * adapter keeps the GenreList itself rather than a copy, so item count and binding read
 * genreList.genres and activeGenre at the moment RecyclerView asks. A caller that changes that
 * list must notify the adapter for the display to follow. Tapping a row passes that row's Genre to
 * the OnItemClickListener.
 */
package tv.galderel.vod.components.rvGenres;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.FlexibleAdapter;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.GenreList;
import tv.galderel.vod.utilities.Helper;

public class GenreAdapter extends FlexibleAdapter<GenreAdapter.SimpleViewHolder, ArrayList> {

    private GenreList genreList = null;
    private Activity activity = null;
    private LayoutInflater inflater;
    private OnItemClickListener listener = null;
    /**
     * Implementations return a boolean that this adapter never reads.
     */
    public interface OnItemClickListener {
        boolean onListItemClick( Genre item );
    }

    public GenreAdapter(Activity activity, GenreList genreList, OnItemClickListener listener ) {
        this.activity = activity;
        // The reference is stored, not copied, so the caller and the adapter share the same genres
        // list.
        this.genreList = genreList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list on every call.
        return genreList.genres.size();
    }

    @Override
    public String toString() {
        return mItems.toString();
    }

    @Override
    public void updateDataSet(String query) {
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {

        final Genre currenGenre = genreList.genres.get( position );

        // Unlike DownloadsGenreAdapter, both the comparison and the displayed label use the raw
        // genre name, with no resource lookup; the match is exact and case-sensitive.
        if( genreList.activeGenre.contentEquals( currenGenre.name ) ) {
            MaterialItem materialItem = new MaterialItem(
                    holder.itemView,
                    MaterialViewType.GENERIC_LIST_ITEM_ACTIVE,
                    currenGenre.name,
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The genre captured at bind time is passed, so a recycled view
                            // reports the genre it currently shows.
                            listener.onListItemClick( currenGenre );
                        }
                    }
            );
            Helper.constructMaterialView(activity, materialItem);
        }
        else {
            MaterialItem materialItem = new MaterialItem(
                    holder.itemView,
                    MaterialViewType.GENERIC_LIST_ITEM,
                    currenGenre.name,
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onListItemClick( currenGenre );
                        }
                    }
            );
            Helper.constructMaterialView(activity, materialItem);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created lazily from the first parent's context and then reused.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // specify the item view here
        View view = inflater.inflate( R.layout.tmpl_genre_list_item, parent, false);

        return new SimpleViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type means all rows use the one genre layout.
        return 1;
    }

    /**
     * The holder caches no child views; each bind hands the whole item view to
     * Helper.constructMaterialView.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        SimpleViewHolder(View itemView) {
            super(itemView);


        }
    }
}
