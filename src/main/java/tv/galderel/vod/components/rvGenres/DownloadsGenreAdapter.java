/*
 * Binds a list of Genre objects to a RecyclerView, inflating one genre row per item and drawing it
 * through Helper.constructMaterialView as either an active or a normal list entry. A row is active
 * when its genre name equals DataStore's active download filter, and its label is
 * DataStore.findResourceString applied to that name. Tapping a row passes the bound Genre to the
 * OnItemClickListener given at construction. The genres are copied into the adapter once, so later
 * adds or removes on the caller's list do not change the rows.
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
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.utilities.Helper;

public class DownloadsGenreAdapter extends FlexibleAdapter<DownloadsGenreAdapter.SimpleViewHolder, ArrayList> {

    private ArrayList<Genre> genres = null;
    private Activity activity = null;
    private LayoutInflater inflater;
    private OnItemClickListener listener = null;
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public DownloadsGenreAdapter(Activity activity, ArrayList<Genre> genreList, OnItemClickListener listener) {
        this.activity = activity;
        // The copy is built element by element, so getItemCount and binding depend only on what
        // genreList held at construction time.
        genres = new ArrayList<Genre>();
        for (Genre g : genreList) {
            genres.add(g);
        }
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the copied list, not from the base class's items.
        return genres.size();
    }

    @Override
    public String toString() {
        return mItems.toString();
    }

    /**
     * Does nothing with the query, so the rows stay as built in the constructor.
     */
    @Override
    public void updateDataSet(String query) {
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final Genre curGenre = genres.get(position );

        // The match is an exact, case-sensitive comparison against the raw genre name, not the
        // resolved label: with filter "Drama", the genre named "Drama" is active and one named
        // "drama" is not.
        if( ( DataStore.getInstance().getActiveDownloadFilter( )).contentEquals( curGenre.name ) ) {
            // Both branches build the same item and differ only in the view type, which selects
            // the active style.
            MaterialItem materialItem = new MaterialItem(
                    holder.itemView,
                    MaterialViewType.GENERIC_LIST_ITEM_ACTIVE,
                    DataStore.getInstance().findResourceString( curGenre.name ),
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The genre is captured when the row is bound, so a recycled view
                            // always reports the genre it currently shows; the boolean result is
                            // ignored.
                            listener.onListItemClick( curGenre );
                        }
                    }
            );
            Helper.constructMaterialView(activity, materialItem);
        }
        else {
            MaterialItem materialItem = new MaterialItem(
                    holder.itemView,
                    MaterialViewType.GENERIC_LIST_ITEM,
                    DataStore.getInstance().findResourceString( curGenre.name ),
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onListItemClick( curGenre );
                        }
                    }
            );
            Helper.constructMaterialView(activity, materialItem);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // specify the item view here
        View view = inflater.inflate( R.layout.tmpl_genre_list_item, parent, false);

        return new SimpleViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so all rows share one holder kind and layout.
        return 1;
    }

    /**
     * The boolean returned by implementations is not read by this adapter.
     */
    public interface OnItemClickListener {
        boolean onListItemClick( Genre genre);
    }
}
