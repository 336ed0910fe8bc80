/*
 * Lists the tenant's countries but builds each row through Helper.constructMaterialView from a
 * MaterialItem. The MaterialItem's view type is active or plain depending on whether the row's
 * country is the selected one. Countries come from TenantMgr once, at construction, while the
 * selected country is read on every bind. The activity given to the constructor is kept only to be
 * passed to constructMaterialView, and taps reach the listener with the row's country.
 */
package tv.galderel.vod.components.rvCountryPartner;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.utilities.Helper;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.SimpleViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<Country> countries = null;
    private Activity activity;
    private OnItemClickListener listener;

    /* ************************************************
     * Constructor
     ************************************************ */

    public CountryListAdapter(Activity activity, OnItemClickListener listener) {
        this.activity = activity;
        this.countries = TenantMgr.getInstance().getCountries();
        this.listener = listener;
    }

    /* ************************************************
     * Overrides
     ************************************************ */

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final Country country = countries.get(position);

        Country selected = TenantMgr.getInstance().getSelectedCountry();

        // A name match against the selected country chooses GENERIC_LIST_ITEM_ACTIVE. A null
        // selection, or any other name, gives GENERIC_LIST_ITEM.
        if (selected != null && selected.name.contentEquals(country.name)) {
            // The two branches differ only in the view type. Each builds a new click listener that
            // captures this row's country, so a recycled view reports the country it currently
            // shows.
            Helper.constructMaterialView(activity, new MaterialItem(holder.itemView,
                    MaterialViewType.GENERIC_LIST_ITEM_ACTIVE, country.name, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListItemClick(country);
                }
            }));
        } else {
            Helper.constructMaterialView(activity, new MaterialItem(holder.itemView,
                    MaterialViewType.GENERIC_LIST_ITEM, country.name, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListItemClick(country);
                }
            }));
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }

        // The inflated tmpl_genre_list_item view is what onBindViewHolder hands to each
        // MaterialItem as the row view.
        View itemView = this.inflater.inflate(R.layout.tmpl_genre_list_item, parent, false);
        final SimpleViewHolder holder = new SimpleViewHolder(itemView);

        return holder;
    }

    /* ************************************************
     * Embedded Classes/Interfaces
     ************************************************ */

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        boolean onListItemClick(Country country);
    }
}
