/*
 * Settings screen where the user picks a country and partner and applies the choice. Tapping the
 * country or partner row opens CountryListFr or PartnerListFr through ScreenMgr, guarded by
 * ScreenMgr's click-in-progress flag, which those lists clear once their views exist. The lists
 * store the choice in TenantMgr and call update() here to refresh the row texts. The Change button
 * compares the selected and active country and partner ids and, when either differs, saves the
 * preferences, logs out, resets UI and display state, clears the back stack and restarts at the
 * splash screen.
 */
package tv.galderel.vod.fragments.menu.setup.tenantSettings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class TenantSettingsFr extends BaseFragment
{
    private static final String TAG = TenantSettingsFr.class.getSimpleName();

    static String getLogTag() {
        return TAG;
    }

    private LinearLayout container;
    private RelativeLayout buttonContainer;

    private DataStore dataStore;
    private TenantMgr tenantMgr;

    /**
     * Both rows are kept as fields because update() toggles the partner row's visibility after the
     * view is built.
     */
    private RelativeLayout countryRow;
    private RelativeLayout partnerRow;

    /**
     * Filled from saved preferences in onViewCreated and later overwritten from TenantMgr's
     * selection by update().
     */
    private TextViewBody countryText;
    private TextViewBody partnerText;

    public static TenantSettingsFr newInstance() {
        TenantSettingsFr instance = new TenantSettingsFr();
        instance.setLoginSignupBottomBarFlag();
        return instance;
    }

    @Override
    public void constructLayout() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = DataStore.getInstance();
        tenantMgr = TenantMgr.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_setup_tenant_settings, container, false);
        Helper.setAppBackground(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        // Receives the Change button that onViewCreated inflates and adds.
        buttonContainer = (RelativeLayout) rootView.findViewById(R.id.rlBtn);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        UIColors uiColors = UIConfigMgr.getInstance().getColors();
        // The title comes from the collection name at the path nav, gen, setup and is shown in
        // upper case.
        String title = dataStore.findCollectionNameInRootTree("nav", "gen", "setup").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{ Menu.Icon.IC_CLOSE });

        LinearLayout llCountry = (LinearLayout) view.findViewById(R.id.llCountry);
        Helper.setBackgroundAndKeepPadding(llCountry, new ColorDrawable(uiColors.formField));
        TextViewLabel lblCountry = (TextViewLabel) llCountry.findViewById(R.id.lblCountry);
        lblCountry.setText(dataStore.findResourceString("_country_"));

        LinearLayout llPartner = (LinearLayout) view.findViewById(R.id.llPartner);
        Helper.setBackgroundAndKeepPadding(llPartner, new ColorDrawable(uiColors.formField));
        TextViewLabel lblPartner = (TextViewLabel) llPartner.findViewById(R.id.lblPartner);
        lblPartner.setText(dataStore.findResourceString("_partner_"));

        countryRow = (RelativeLayout) view.findViewById(R.id.rlCountry);
        partnerRow = (RelativeLayout) view.findViewById(R.id.rlPartner);

        countryText = (TextViewBody) countryRow.findViewById(R.id.txtCountry);
        partnerText = (TextViewBody) partnerRow.findViewById(R.id.txtPartner);

        TextViewBody partnerUrlText = (TextViewBody) view.findViewById(R.id.txtPartnerUrl);

        ImageView imgDownArrowCountry = (ImageView) countryRow.findViewById(R.id.imgDownArrowCountry);
        ImageView imgDownArrowPartner = (ImageView) partnerRow.findViewById(R.id.imgDownArrowPartner);

        Helper.placeDownArrow(getActivity(), imgDownArrowCountry, uiColors.formFieldText);
        Helper.placeDownArrow(getActivity(), imgDownArrowPartner, uiColors.formFieldText);

        countryRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag stops a second quick tap from opening another list before the first has
                // appeared; the opened list resets it in its onViewCreated.
                if (ScreenMgr.getInstance().isClickInProgress() != true) {
                    ScreenMgr.getInstance().setClickInProgress();
                    getLogTag();

                    ScreenMgr.getInstance().change(ScreenMgr.Type.COUNTRY_LIST, null, false);
                }
            }
        });

        partnerRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ScreenMgr.getInstance().isClickInProgress() != true) {
                    ScreenMgr.getInstance().setClickInProgress();
                    getLogTag();

                    ScreenMgr.getInstance().change(ScreenMgr.Type.PARTNER_LIST, null, false);
                }
            }
        });

        // A country with one partner (or none) hides the partner row because there is nothing to
        // choose; with two or more partners the row is shown.
        if (tenantMgr.getSelectedCountry().partners.size() > 1)
            partnerRow.setVisibility(View.VISIBLE);
        else
            partnerRow.setVisibility(View.GONE);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The button container is passed as parent only to get its layout params; attachToRoot is
        // false, so the view is added explicitly on the next line.
        RelativeLayout cellView = (RelativeLayout) layoutInflater.inflate(R.layout.tmpl_button, buttonContainer, false);
        buttonContainer.addView(cellView);

        MaterialItem materialItem = new MaterialItem(cellView, MaterialViewType.BUTTON_ACCENT,
            dataStore.findResourceString("_Change_"), "", false, new View.OnClickListener() {
            public void onClick(View v) {
                // Ids are compared with ==; if both the selected country and the selected partner
                // match the active ones, the button does nothing.
                if (tenantMgr.getSelectedCountry().id == tenantMgr.getActiveCountry().id &&
                    tenantMgr.getSelectedPartner().id == tenantMgr.getActivePartner().id)
                    return;

                // The new selection is saved before logout and the resets run, and the back stack
                // is cleared so that the splash screen starts with no settings screens left below
                // it.
                tenantMgr.writeTenantPreferences();
                AuthMgr.getInstance().logout();
                UIConfigMgr.getInstance().reset();
                DisplayMgr.getInstance().reset(getActivity());
                ScreenMgr.getInstance().clearBackStack();
                ScreenMgr.getInstance().change(ScreenMgr.Type.SPLASH, null, false);
            }
        });

        // Applies the MaterialItem's label, accent button type and click listener to the inflated
        // cellView.
        Helper.constructMaterialView(getActivity(), materialItem);

        TextViewBody txtInfoTitle = (TextViewBody) view.findViewById(R.id.txtInfoTitle);
        txtInfoTitle.setText(dataStore.findResourceString("_msg_country_partner_selection_title_"));

        TextViewBody txtInfo = (TextViewBody) view.findViewById(R.id.txtInfo);
        txtInfo.setText(dataStore.findResourceString("_msg_country_partner_selection_"));

        // The rows show the saved configuration rather than TenantMgr's current selection; when
        // nothing is saved (null), both texts stay as the layout inflated them.
        UserTenantConfig tenantConfig = tenantMgr.readTenantPreferences();
        if (tenantConfig != null) {
            // Cleared first so the partner text stays empty when the saved partner is inactive and
            // the selected country has no Active partner.
            partnerText.setText("");
            countryText.setText(tenantConfig.country.name);
            // An inactive saved partner is not shown; the first Active partner of the currently
            // selected country is shown in its place.
            if (!tenantConfig.partner.status.contentEquals("Active")) {
                for (Partner partner : tenantMgr.getSelectedCountry().partners)
                    if (partner.status.contentEquals("Active")) {
                        partnerText.setText(partner.name);
                        break;
                    }
            }
            else
                partnerText.setText(tenantConfig.partner.name);
        }

        // Revealed only after every label, row and the button have been filled in.
        this.container.setVisibility(View.VISIBLE);

        return;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the country and partner lists just before they pop themselves. The refresh is
     * posted to run 25 ms later on the calling thread's looper instead of running at once, and it
     * reads TenantMgr when it runs, so it shows the selection current at that moment.
     */
    public void update() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countryText.setText(tenantMgr.getSelectedCountry().name);

                // The partner name is only updated when the row is visible; with a single partner
                // the row is hidden and its text is left as it was.
                if (tenantMgr.getSelectedCountry().partners.size() > 1) {
                    partnerText.setText(tenantMgr.getSelectedPartner().name);
                    partnerRow.setVisibility(View.VISIBLE);
                }
                else
                    partnerRow.setVisibility(View.GONE);
            }
        }, 25);
    }
}
