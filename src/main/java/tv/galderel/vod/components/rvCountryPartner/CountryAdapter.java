/*
 * Shows the tenant's countries as tappable text rows and passes a tapped country to the listener
 * supplied at construction. The country list is taken from TenantMgr once, in the constructor. The
 * selected country is read again on every bind, so the highlighted row follows the current
 * selection whenever rows are rebound. Each row comes from the tmpl_country_partner_list_item
 * layout: its flButton frame gets the click handler and a background, and its txtListItem text
 * shows the name.
 */
package tv.galderel.vod.components.rvCountryPartner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.SimpleViewHolder> {
    private LayoutInflater inflater;
    /**
     * Set once in the constructor; getItemCount and onBindViewHolder both index into this list, so
     * its size is the row count.
     */
    private ArrayList<Country> countries = null;
    private OnItemClickListener listener;

    /* ************************************************
     * Constructor
     ************************************************ */

    public CountryAdapter(Activity activity, OnItemClickListener listener) {
        countries = TenantMgr.getInstance().getCountries();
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
        final UIColors colors = UIConfigMgr.getInstance().getColors();

        FrameLayout flButton = holder.itemView.findViewById(R.id.flButton);
        TextViewBody tvListItem = holder.itemView.findViewById(R.id.txtListItem);

        tvListItem.setText(country.name);
        tvListItem.setTextColor(colors.backTextBody);

        // A new listener is set on each bind, so a recycled row reports the country it now shows,
        // not the one it showed before; the listener's boolean result is ignored.
        flButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onListItemClick(country);}
        });

        // Selection is matched by name with contentEquals, so every country whose name equals the
        // selected one's is drawn as selected; with no selected country, every row takes the else
        // branch.
        Country selected = TenantMgr.getInstance().getSelectedCountry();
        if (selected != null && selected.name.contentEquals(country.name)) {
            Helper.setBackgroundAndKeepPadding(flButton, new ColorDrawable(colors.backPressed));
        } else {
            // Unselected rows are highlighted only while pressed. The pressed entry must be added
            // before the empty state set, because StateListDrawable uses the first matching entry
            // and an empty set matches every state.
            StateListDrawable drawableSelected = new StateListDrawable();
            drawableSelected.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colors.backPressed));
            drawableSelected.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            Helper.setBackgroundAndKeepPadding(flButton, drawableSelected);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built from the first parent's context and reused for every later row.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }

        View itemView = this.inflater.inflate(R.layout.tmpl_country_partner_list_item, parent, false);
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
