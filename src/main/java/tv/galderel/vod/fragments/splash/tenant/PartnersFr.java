/*
 * Lists the partners for the country chosen on the countries screen and commits the user's choice
 * as the active tenant. onCreateView inflates the partners layout and appends the shared
 * RecyclerView template to the container. onViewCreated clears any earlier partner choice in
 * TenantMgr and wires a PartnerAdapter; a tap records a partner only when its status is "Active".
 * It also builds a Continue button, which copies the selected country and partner into the active
 * ones, saves preferences, drops the cached token, resets the UI config and display managers,
 * shows the loading dialog and restarts initialization.
 */
package tv.galderel.vod.fragments.splash.tenant;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomTextView;
import tv.galderel.vod.components.customViews.TextViewNoDecoButton;
import tv.galderel.vod.components.rvCountryPartner.PartnerAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class PartnersFr extends BaseFragment {
    private static final String logTag = PartnersFr.class.getSimpleName();

    private LinearLayout containerLayout;
    /**
     * Kept as a field so the row-click listener can reach the list to refresh it; assigned in
     * onViewCreated.
     */
    private RecyclerView recyclerView;

    public static PartnersFr newInstance() {
        return new PartnersFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataStore db = DataStore.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.layout_partners, container, false);
        Helper.setAppBackground(view);
        containerLayout = (LinearLayout) view.findViewById(R.id.llContainer);
        containerLayout.setMotionEventSplittingEnabled(false);// ## MultiTouch disable ##
        // This template supplies the rvCommon list found in onViewCreated. Because it is inflated
        // with a null root, its root's XML layout attributes are dropped and the container's
        // default layout params apply.
        containerLayout.addView(inflater.inflate(R.layout.tmpl_rv_common, null));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        TenantMgr tenantMgr = TenantMgr.getInstance();
        String strSelectPartner = tenantMgr.findResourceString("_SELECT_PARTNER_");

        // Unlike the countries screen, a back icon is passed to the title bar here.
        Helper.configureTitleBar(getActivity(), view, strSelectPartner, new Menu.Icon[]{Menu.Icon.IC_BACK});

        final TenantMgr tm = TenantMgr.getInstance();
        recyclerView = (RecyclerView) view.findViewById(R.id.rvCommon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));// set LayoutManager to RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false); // Disable nested scrolling
        recyclerView.setMotionEventSplittingEnabled(false);// ## MultiTouch disable ##

        recyclerView.setFocusable(false);

        Helper.setDividerDecoration(getActivity(), recyclerView);
        // The partner choice is cleared every time the view is built, so Continue stays inert
        // until a row is tapped here. This holds even if a partner was picked earlier, for example
        // automatically on the countries screen.
        tm.setSelectedPartner(null);
        // Define the adapter
        PartnerAdapter rvAdapter = new PartnerAdapter(getActivity(), new PartnerAdapter.OnItemClickListener() {

            @Override
            public boolean onListItemClick(Partner item) {
                // The status must equal "Active" exactly, and the comparison is case-sensitive.
                // Tapping any other partner keeps the previous choice but still refreshes the
                // list. A null status would throw here.
                if (item.status.contentEquals("Active")) {
                    tm.setSelectedPartner(item);
                }

                recyclerView.getAdapter().notifyDataSetChanged();

                return false;
            }
        });

        //****************************************************************************************
        // Create Material View
        //****************************************************************************************


        // Material Launch Button Defintion
        RelativeLayout rlButton = (RelativeLayout) containerLayout.findViewById(R.id.tmplRlButton);

        // The label is upper-cased below, so it must not be null.
        String btnLaunch = tenantMgr.findResourceString("_CONTINUE_");

        TextViewNoDecoButton txtFirst = (TextViewNoDecoButton) rlButton.findViewById(R.id.txtFirst);
        txtFirst.setCustomFont(getActivity(), "MONTSERRAT_LIGHT");

            // Create Material objects for the Included layout
            MaterialItem miContinueButton = new MaterialItem(
                    rlButton, // Parent Relative Layout
                    MaterialViewType.BUTTON_ACCENT_NO_DECO, // material view type
                    btnLaunch.toUpperCase(), // text
                    false, // icon only
                    new View.OnClickListener() { // onClick Listener

                        @Override
                        public void onClick(View v) {
                            // Continue is inert until an active partner has been tapped.
                            if (tm.getSelectedPartner() == null) return;

                            // The country comes from the countries screen's selection in
                            // TenantMgr. Both active values are set before the preferences are
                            // written.
                            tm.setActiveCountry(tm.getSelectedCountry());
                            tm.setActivePartner(tm.getSelectedPartner());
                            tm.writeTenantPreferences();

                            // Remove any cached tokens and reconstruct to cause
                            // a token to be re-read without using cache
                            getActivity().getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE).edit().remove("TokenObject").commit();
                            // The token is removed with a synchronous commit before these resets;
                            // only then is the loading dialog shown and initialization restarted.
                            UIConfigMgr.getInstance().reset();
                            DisplayMgr.getInstance().reset(getActivity());

                            ProgressDialogMgr.getInstance().show(tm.findResourceString("_Loading_"));

                            Helper.carryOnInitialization(getActivity());
                        }
                    }
            );

            // Adjust Material font size
            CustomTextView continueButtonText = (TextViewNoDecoButton) miContinueButton.rlParent.findViewById(R.id.txtFirst);
            // Sets the size first and then the font on the button text of the built MaterialItem.
            Helper.setTextAppearance(getActivity(), continueButtonText, R.style.TextSizeL);
            continueButtonText.setCustomFont(getActivity(), "MONTSERRAT_LIGHT");

            // Construct Material View
            Helper.constructMaterialView(getActivity(), miContinueButton);

        //****************************************************************************************
        // END OF Material View
        //****************************************************************************************

        recyclerView.setAdapter(rvAdapter);
        // Called after the adapter is attached; the override here is empty.
        constructLayout();
    }

    /**
     * Empty implementation of the BaseFragment layout hook.
     */
    @Override
    public void constructLayout() {

    }
}
