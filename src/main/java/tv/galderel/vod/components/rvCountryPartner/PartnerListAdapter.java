/*
 * Shows the partners of the country selected at construction through Helper.constructMaterialView.
 * The constructor keeps only partners whose status is exactly "Active". Each bind sets the name
 * and body color on txtListItem, then builds a MaterialItem whose type is active or plain
 * depending on whether the partner matches the selected partner. The activity given to the
 * constructor is passed to every constructMaterialView call, and taps reach the listener with the
 * row's partner.
 */
package tv.galderel.vod.components.rvCountryPartner;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class PartnerListAdapter extends RecyclerView.Adapter<PartnerListAdapter.SimpleViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<Partner> partners = null;
    private Activity activity;
    private OnItemClickListener listener;

    /* ************************************************
     * Constructor
     ************************************************ */

    public PartnerListAdapter(Activity activity, OnItemClickListener listener) {
        this.activity = activity;

        partners = new ArrayList<>();
        // The partners are read once from the country selected at this moment. A later change of
        // country does not refresh them.
        for (Partner p : TenantMgr.getInstance().getSelectedCountry().partners) {
            // The status check is an exact, case-sensitive match, so a status like "active" is
            // filtered out.
            if (p.status.contentEquals("Active")) {
                partners.add(p);
            }
        }

        this.listener = listener;
    }

    /* ************************************************
     * Overrides
     ************************************************ */

    @Override
    public int getItemCount() {
        return partners.size();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final Partner partner = partners.get(position);
        final UIColors colors = UIConfigMgr.getInstance().getColors();

        FrameLayout flButton = holder.itemView.findViewById(R.id.flButton);
        TextViewBody tvListItem = holder.itemView.findViewById(R.id.txtListItem);

        // The name and body color go straight onto txtListItem before the MaterialItem is built;
        // the name is passed to the MaterialItem as well.
        tvListItem.setText(partner.name);
        tvListItem.setTextColor(colors.backTextBody);

        if (partner.status.contentEquals("InActive")) {
            tvListItem.setText(partner.name + " (InActive)");
            tvListItem.setTextColor(colors.backPressed);
        }

        Partner selected = TenantMgr.getInstance().getSelectedPartner();

        // A name match with the selected partner chooses GENERIC_LIST_ITEM_ACTIVE; a null
        // selection or any other name gives GENERIC_LIST_ITEM.
        if (selected != null && selected.name.contentEquals(partner.name)) {
            // Each bind creates a listener that captures this row's partner, so recycled views
            // never report a partner they no longer show.
            Helper.constructMaterialView(activity, new MaterialItem(holder.itemView,
                    MaterialViewType.GENERIC_LIST_ITEM_ACTIVE, partner.name, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListItemClick(partner);
                }
            }));
        } else {
            Helper.constructMaterialView(activity, new MaterialItem(holder.itemView,
                    MaterialViewType.GENERIC_LIST_ITEM, partner.name, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListItemClick(partner);
                }
            }));
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }

        // The tmpl_genre_list_item view inflated here is the row view handed to each MaterialItem
        // during binding.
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
        boolean onListItemClick(Partner partner);
    }
}
