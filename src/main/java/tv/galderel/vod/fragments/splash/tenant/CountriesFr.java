/*
 * Shows the list of countries, stores the one the user taps and, on Continue, routes on by how
 * many partners that country has. onCreateView inflates the layout and keeps the container.
 * onViewCreated then sets the title, keeps the status bar visible, wires the RecyclerView to a
 * CountryAdapter and builds the Continue button. The chosen country lives in the TenantMgr
 * singleton, which PartnersFr reads as well, so the Continue handler acts on what the list click
 * wrote. With one partner it saves tenant preferences, drops the cached token, resets UI state and
 * restarts initialization. With more than one it opens the partners screen.
 */
package tv.galderel.vod.fragments.splash.tenant;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomTextView;
import tv.galderel.vod.components.customViews.TextViewNoDecoButton;
import tv.galderel.vod.components.rvCountryPartner.CountryAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * Built through newInstance with no arguments; it holds no selection of its own and reads and
 * writes it only through TenantMgr.
 */
public class CountriesFr extends BaseFragment {
    private static final String logTag = CountriesFr.class.getSimpleName();

    /**
     * Set in onCreateView and used in onViewCreated to find the included button layout, so it is
     * only valid once the view has been created.
     */
    private LinearLayout containerLayout;

    public static CountriesFr newInstance() {
        return new CountriesFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataStore db = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.layout_tenant_country, container, false);
        Helper.setAppBackground(view);
        containerLayout = (LinearLayout) view.findViewById(R.id.llContainer);
        // With splitting off, a second finger landing on another child goes to the view that took
        // the first touch, so two rows (or a row and the button) cannot be pressed at the same
        // time.
        containerLayout.setMotionEventSplittingEnabled(false);// ## MultiTouch disable ##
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
        // Title text is looked up by key through TenantMgr rather than from Android string
        // resources.
        String strSelectCountry = tenantMgr.findResourceString("_SELECT_COUNTRY_");
        // An empty icon array gives the title bar no icons on this screen, unlike the partners
        // screen, which passes a back icon.
        Menu.Icon[] iconArray = {};
        Helper.configureTitleBar(getActivity(), view, strSelectCountry, iconArray);

        // Keep the status bar visible
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Below API 16 only the fullscreen flag is cleared (again). From 16 on, clearing
        // FLAG_LAYOUT_NO_LIMITS keeps the window inside the system bars, and
        // SYSTEM_UI_FLAG_VISIBLE clears any hide flags set on the decor view.
        if (Build.VERSION.SDK_INT < 16) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }


        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvCommon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));// set LayoutManager to RecyclerView
        // Declares that the list's size does not depend on its contents, so the
        // notifyDataSetChanged calls from row clicks need not force the parent to re-measure.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false); // Disable nested scrolling
        recyclerView.setMotionEventSplittingEnabled(false);// ## MultiTouch disable ##

        recyclerView.setFocusable(false);
        Helper.setDividerDecoration(getActivity(), recyclerView);

        final TenantMgr tm = TenantMgr.getInstance();
        // Define the adapter
        CountryAdapter rvAdapter = new CountryAdapter(getActivity(), new CountryAdapter.OnItemClickListener() {

            @Override
            public boolean onListItemClick(Country item) {
                // A tap only records the country in TenantMgr; nothing navigates until Continue is
                // pressed. Tapping again replaces the earlier choice.
                tm.setSelectedCountry(item);
                // Rebinds every row so any selection marking the adapter draws from TenantMgr is
                // refreshed for both the old and the new country.
                recyclerView.getAdapter().notifyDataSetChanged();
                return false;
            }
        });

        //****************************************************************************************
        // Create Material View
        //****************************************************************************************

        // Material Launch Button Defintion
        final RelativeLayout rlButton = (RelativeLayout) containerLayout.findViewById(R.id.tmplRlButton);

        // toUpperCase is called on this value below, so the lookup must return a non-null string
        // or building the button throws.
        String btnLaunch = tenantMgr.findResourceString("_CONTINUE_");

        // The button views are looked up inside containerLayout, so layout_tenant_country must
        // contain tmplRlButton with a txtFirst child, or these casts and calls fail.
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
                        // Continue does nothing until a country has been tapped.
                        if (tm.getSelectedCountry() == null) return;
                         // The partners list is used without a null check, so a selected country
                         // must carry a non-null list.
                         ArrayList<Partner> lstPartner = tm.getSelectedCountry().partners;

                        // Zero partners: nothing happens. Exactly one: it is picked automatically
                        // and the partners screen is skipped; for example, a country with partners
                        // [P] sets P as the selected partner and goes straight to initialization.
                        // Two or more: the partners screen opens so the user can choose.
                        if (lstPartner.size() == 0) return;
                        else if (lstPartner.size() == 1) {
                            tm.setSelectedPartner(lstPartner.get(0));
                            tm.writeTenantPreferences();

                            // The loading dialog is shown before the token is cleared and
                            // initialization restarts, so it covers all the work that follows.
                            ProgressDialogMgr.getInstance().show(tm.findResourceString("_Loading_"));

                            // Remove any cached tokens and reconstruct to cause
                            // a token to be re-read without using cache
                            getActivity().getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE).edit().remove("TokenObject").commit();
                            // The token removal above uses commit(), which writes synchronously,
                            // so the token is already gone when these resets run and
                            // carryOnInitialization starts from cleared state.
                            UIConfigMgr.getInstance().reset();
                            DisplayMgr.getInstance().reset(getActivity());

                            Helper.carryOnInitialization(getActivity());

                        } else {
                            // Passes no arguments; the partners screen reads the selected country
                            // from TenantMgr instead.
                            ScreenMgr.getInstance().change(ScreenMgr.Type.PARTNERS, null, false);
                        }
                    }
                }
        );

        // Adjust Material font size
        CustomTextView continueButtonText = (TextViewNoDecoButton) miContinueButton.rlParent.findViewById(R.id.txtFirst);
        // Size and font are applied to the button text after the MaterialItem is built; the font
        // is set again after setTextAppearance.
        Helper.setTextAppearance(getActivity(), continueButtonText, R.style.TextSizeL);
        continueButtonText.setCustomFont(getActivity(), "MONTSERRAT_LIGHT");

        // Construct Material View
        Helper.constructMaterialView(getActivity(), miContinueButton);

        //****************************************************************************************
        // END OF Material View
        //****************************************************************************************

        recyclerView.setAdapter(rvAdapter);
        // Runs last, once the adapter and button are in place; the override here is empty.
        constructLayout();
    }

    /**
     * Empty implementation of the BaseFragment layout hook.
     */
    @Override
    public void constructLayout() {

    }
}
