/*
 * Shows a fullscreen splash with an animated spinner and the partner logo, then decides where the
 * app goes next from connectivity and the saved tenant selection. Offline, it continues only if a
 * saved selection exists; otherwise it shows an error and leaves for the login screen. Online, it
 * asks TenantMgr to download the tenant master data. In the callback it matches the saved country
 * and partner by id against the fresh list, reselects them, rewrites preferences and checks the
 * partner status. A lone country with a lone partner is chosen without asking; other outcomes end
 * in carryOnInitialization, a dialog, the country screen or the preload error dialog.
 */
package tv.galderel.vod.fragments.splash;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.DownloadResult;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class SplashFr extends BaseFragment {
    
    private static final String TAG=SplashFr.class.getSimpleName();
    /**
     * Kept from onViewCreated so the download callback and the dialog listeners can reach the host
     * activity after that method has returned.
     */
    private FragmentActivity activity;
    private ImageView signupLogo;

    public static SplashFr newInstance() {                    ;
        return new SplashFr();
    }
    
    /**
     * Shared tenant manager; this class sets the selected country and partner on it and then calls
     * writeTenantPreferences to store them.
     */
    private TenantMgr tenantMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance is static, so calling it through the field works even though the field is
        // still null at this point.
        tenantMgr = tenantMgr.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_splash, container, false);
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
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        this.activity = getActivity();
        // Hides the status bar while the splash is shown.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
      
        ImageView spinner = (ImageView) view.findViewById(R.id.imgSpinner);
        // Loading through GlideDrawableImageViewTarget lets the spinner resource play as an
        // animated GIF instead of a still frame.
        GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(spinner);
        Glide.with(this).load(R.drawable.spiner).into(gifImage);
        
        constructLayout();
        // When casting is available, the activity's cast mini controller is hidden so it does not
        // appear over the splash.
        if(DeodServiceClient.getInstance().getClient().isCastingAvailable().result){
            RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.rlCastMiniController);
            relativeLayout.setVisibility(View.GONE);
        }

        signupLogo = (ImageView) view.findViewById(R.id.imgSignupLogo);
        
        // The logo is placed only when a partner is already active; otherwise the view keeps
        // whatever the layout gives it.
        if (tenantMgr.getActivePartner() != null) {
            ImageLoader.placeImgFromUrl(signupLogo, tenantMgr.getActivePartner().logoLrg);
        }
        
        // Offline: a saved tenant selection is enough to proceed. Without one there is nothing to
        // start from, so an error dialog appears. Its OK button finishes this activity and then
        // asks ScreenMgr for the login screen.
        if (Connectivity.isConnected(activity) == false) {
            if(TenantMgr.getInstance().readTenantPreferences()!=null) {
                Helper.carryOnInitialization(activity);
            } else {
                final DataStore dataStore = DataStore.getInstance();
                CustomAlertDialog dialog = new CustomAlertDialog(activity);
                dialog.setTitle(dataStore.findResourceString("_Error_"));
                dialog.setMessage("The internet connection appears to be offline.");
                dialog.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));

                // The click listener needs the Dialog itself to dismiss it, so a final reference
                // is taken before the listener is attached.
                final Dialog finalDialog = dialog.getDialog();
                dialog.setPositiveBtnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        finalDialog.dismiss();
                        activity.finish();
                        ScreenMgr.getInstance().change(ScreenMgr.Type.LOGIN, null, false);
                    }
                });

                finalDialog.show();
            }
        } else {
            // Online path: the callback below runs when the master download finishes, and
            // result.success tells whether it worked.
            tenantMgr = tenantMgr.getInstance();
            tenantMgr.getMasterJSON(new TenantMgr.OnTaskCompleted() {
                @Override
                public void OnTaskCompleted(DownloadResult result) {
                    // The saved selection is read before matching. It may be null or lack a
                    // country or partner, which sends control to the else branch near the end.
                    UserTenantConfig config = tenantMgr.readTenantPreferences();
                    
                    if (result.success) {
                        if ((config != null) && (config.country != null) && (config.partner != null)) {
                            String cName = "";
                            String pName = "";
                            boolean changed=false;  // changed country or partner
                            boolean countryFound=false;
                            boolean partnerFound=false;
                            String newAuth="";
                            String newUrl="";

                            // Matching is by id, not by name, so a renamed country or partner is
                            // still recognized. Example: saved country 5 and partner 12,
                            // downloaded countries 3 and 5, where 5 has partners 12 and 14.
                            // Country 3 is skipped, country 5 is selected, partner 12 is selected
                            // and both flags are set. continue outer then moves to the next
                            // country and skips the countryFound assignment after the inner loop.
                            outer:
                            for (Country c : tenantMgr.getCountries()) {
                                if (c.id == config.country.id) {
                                    tenantMgr.setSelectedCountry(c);	// we update it to country with same id
                                    if (!c.name.contentEquals(config.country.name)) {
                                        cName = c.name;
                                        changed = true;			// update config
                                    }
                                    // Scans only the matched country's partners for the saved
                                    // partner id.
                                    for (Partner p : c.partners) {
                                        if (p.id == config.partner.id) {
                                            tenantMgr.setSelectedPartner(p);
                                            if (!p.name.contentEquals(config.partner.name)) {
                                                pName = p.name;
                                            }
                                            if (!p.url.contentEquals(config.partner.url)) {
                                                newUrl = p.url;
                                            }
                                            if (p.status.contentEquals("Active")) {
                                                newAuth = p.status;
                                            }
                                            countryFound = true;
                                            partnerFound = true;
                                            // Any partner match marks the config as changed, so
                                            // preferences are rewritten whenever the saved partner
                                            // is found.
                                            changed = true;			// update config
                                            continue outer;
                                        }
                                    }
                                    // Reached only when the country matched but none of its
                                    // partners did, which leaves partnerFound false.
                                    countryFound = true;
                                }
                            }

                            if (countryFound == false) { 	
                            }
                            
                            // The saved partner is missing from the fresh data. With exactly one
                            // country holding exactly one partner, that pair is picked silently
                            // and initialization continues. Otherwise the user must choose, and
                            // both OK and Back lead to the country screen.
                            if (partnerFound == false) { 
                                if(tenantMgr.getCountries().size() == 1 && tenantMgr.getCountries().get(0).partners.size() == 1){
                                    tenantMgr.setSelectedCountry(tenantMgr.getCountries().get(0));
                                    tenantMgr.setSelectedPartner(tenantMgr.getCountries().get(0).partners.get(0));
                                    tenantMgr.writeTenantPreferences();
                                    Helper.carryOnInitialization(activity);
                                    return;
                                }
                                else{
                                    final CustomAlertDialog selectionDialog = new CustomAlertDialog(activity);
                                    selectionDialog.setTitle(tenantMgr.findResourceString("_msg_title_partner_unavailable_"));
                                    selectionDialog.setMessage(tenantMgr.findResourceString("_msg_partner_selection_required_"));
                                    selectionDialog.setPositiveBtnTxt(tenantMgr.findResourceString("_Ok_"));
                                    final Dialog selectionDialogView = selectionDialog.getDialog();
                                    // Touches outside the dialog do nothing, so OK and Back are
                                    // the only ways out.
                                    selectionDialogView.setCanceledOnTouchOutside(false);
                                    int padding = (int) activity.getResources().getDimension(R.dimen.stdPadding3X);
                                    LinearLayout llDialog = (LinearLayout) selectionDialog.getDialog().findViewById(R.id.llDialog);
                                    llDialog.setPadding(padding, 0, padding, 0);
                                    selectionDialogView.setCanceledOnTouchOutside(false);
                                    // Only back is consumed, going to country selection like the
                                    // OK button; other keys reach the button.
                                    selectionDialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                                KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK){
                                                selectionDialogView.dismiss();
                                                ScreenMgr.getInstance().change(ScreenMgr.Type.COUNTRIES, null, false);
                                            }
                                            return keyCode == KeyEvent.KEYCODE_BACK;
                                        }
                                    });
                                    selectionDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectionDialogView.dismiss();
                                            ScreenMgr.getInstance().change(ScreenMgr.Type.COUNTRIES, null, false);
                                        }
                                    });
                                    selectionDialogView.show();
                                    // Returning here ends the callback, so the status check below
                                    // never runs against a partner that was not matched.
                                    return;
                                }
                            }

                            // Re-reading replaces the config read at the start of the callback
                            // with what was just written, so the status check below reads the
                            // stored copy rather than the earlier one.
                            if (changed == true) {	
                                tenantMgr.writeTenantPreferences();
                                config=tenantMgr.readTenantPreferences();
                            }

                            // A partner whose status is not Active gets a Yes/No prompt. Yes opens
                            // the country screen to pick another, while No or Back continue
                            // initialization with the current partner.
                            if (!config.partner.status.contentEquals("Active")) {
                                final CustomAlertDialog unavailableDialog = new CustomAlertDialog(activity);
                                unavailableDialog.setTitle(tenantMgr.findResourceString("_msg_title_partner_unavailable_"));
                                unavailableDialog.setMessage(tenantMgr.findResourceString("_msg_partner_unavailable_"));
                                unavailableDialog.setNegativeButtonTxt(tenantMgr.findResourceString("_No_"));
                                unavailableDialog.setPositiveBtnTxt(tenantMgr.findResourceString("_Yes_"));
                                final Dialog unavailableDialogView = unavailableDialog.getDialog();
                                unavailableDialogView.setCanceledOnTouchOutside(false);
                                int padding = (int) activity.getResources().getDimension(R.dimen.stdPadding3X);
                                LinearLayout llDialog = (LinearLayout) unavailableDialog.getDialog().findViewById(R.id.llDialog);
                                llDialog.setPadding(padding, padding, padding, padding);
                                unavailableDialogView.setCanceledOnTouchOutside(false);

                                unavailableDialog.setNegativeOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        unavailableDialogView.dismiss();
                                        Helper.carryOnInitialization(activity);
                                    }
                                });
                                // Back is consumed and handled like No; other keys return false
                                // and reach the dialog buttons.
                                unavailableDialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            unavailableDialogView.dismiss();
                                            Helper.carryOnInitialization(activity);
                                        }
                                        return keyCode == KeyEvent.KEYCODE_BACK;
                                    }
                                });
                                unavailableDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        unavailableDialogView.dismiss();
                                        ScreenMgr.getInstance().change(ScreenMgr.Type.COUNTRIES, null, false);
                                    }
                                });
                                unavailableDialogView.show();
                            } else{
                                Helper.carryOnInitialization(activity);		// normal case
                            }
                        } else {
                            // No usable saved selection: the same single-country, single-partner
                            // shortcut as above applies. Otherwise the country screen opens after
                            // 1000 ms posted on a new Handler, which keeps the splash on screen
                            // briefly.
                            if(tenantMgr.getCountries().size() == 1 && tenantMgr.getCountries().get(0).partners.size() == 1){
                                tenantMgr.setSelectedCountry(tenantMgr.getCountries().get(0));
                                tenantMgr.setSelectedPartner(tenantMgr.getCountries().get(0).partners.get(0));
                                tenantMgr.writeTenantPreferences();
                                Helper.carryOnInitialization(activity);
                            } else {
                                
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        ScreenMgr.getInstance().change(ScreenMgr.Type.COUNTRIES, null, false);
                                    }
                                }, 1000);
                            }
                        }
                    } else {
                        // Download failed; the result's details go to the preload error dialog,
                        // which takes over from here.
                        Log.e(TAG, "An error occured while downloading tenants.json");
                        Helper.showPreloadErrorDialog(activity, result.details, true);
                    }
                }
            });   
        }
    }

    /**
     * Left empty: the splash layout comes entirely from the inflated XML, although onViewCreated
     * still calls this.
     */
    @Override
    public void constructLayout() {
    }
}
