/*
 * Shows the partners of the country selected at construction as tappable text rows, and passes a
 * tapped partner to the listener. The constructor copies into its own list only the partners whose
 * status is exactly "Active". Row count and positions therefore follow that filtered list, not the
 * country's full partner list. On every bind the selected partner is read from TenantMgr, which
 * picks either a fixed pressed-color background or a highlight shown only while pressed.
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
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.SimpleViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<Partner> partners = null;
    private OnItemClickListener listener;

    /* ************************************************
     * Constructor
     ************************************************ */

    public PartnerAdapter(Activity activity, OnItemClickListener listener) {
        partners = new ArrayList<>();
        // The partners come from the country selected when the adapter is built; choosing another
        // country later does not change this list, so a new adapter is needed.
        for (Partner p : TenantMgr.getInstance().getSelectedCountry().partners) {
            // contentEquals compares case-sensitively, so for example a status of "active" or
            // "InActive" leaves the partner out.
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

        tvListItem.setText(partner.name);
        tvListItem.setTextColor(colors.backTextBody);

        if (partner.status.contentEquals("InActive")) {
            tvListItem.setText(partner.name + " (InActive)");
            tvListItem.setTextColor(colors.backPressed);
        }

        // A new listener is set on every bind, so a recycled row reports the partner it now shows;
        // the boolean the listener returns is ignored.
        flButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onListItemClick(partner);}
        });

        Partner selected = TenantMgr.getInstance().getSelectedPartner();
        
        // Partners are matched by name, so every row whose name equals the selected partner's name
        // gets the fixed background. When no partner is selected, every row takes the else branch.
        if (selected != null && selected.name.contentEquals(partner.name)) {
            Helper.setBackgroundAndKeepPadding(flButton, new ColorDrawable(colors.backPressed));
        } else {
            // The pressed entry comes before the empty state set because StateListDrawable uses
            // the first entry that matches. An empty set matches every state, so putting it first
            // would hide the pressed color.
            StateListDrawable drawableSelected = new StateListDrawable();
            drawableSelected.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colors.backPressed));
            drawableSelected.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            Helper.setBackgroundAndKeepPadding(flButton, drawableSelected);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
        boolean onListItemClick(Partner partner);
    }
}
