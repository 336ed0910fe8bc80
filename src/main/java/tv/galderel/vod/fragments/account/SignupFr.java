/*
 * Builds a pop-up sign-up form, checks what the user typed and passes a complete registration to
 * AuthMgr.signUp. onCreate caches the DataStore. onCreateView inflates the layout and keeps the
 * container. onViewCreated then fills in the labels, fields, spinners, switches and text links,
 * and ends by calling constructLayout to size the container for the current orientation. The
 * sign-up button checks the fields in a fixed order and stops at the first failure with an error
 * dialog, while the ScreenMgr click-in-progress flag, cleared in onResume, turns away repeated
 * taps. The terms and campaigns links come from a walk over DataStore's root collection tree, with
 * name-only fallbacks when the walk finds nothing.
 */
package tv.galderel.vod.fragments.account;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class SignupFr extends BaseFragment {

    /**
     * Class simple name, handed out by getLogTag.
     */
    @SuppressWarnings ("unused")
    private static final String TAG = SignupFr.class.getSimpleName();

    /**
     * Set in onCreate; onViewCreated and every click handler read resource strings and collections
     * through it, so onCreate must run first.
     */
    private DataStore dataStore;

    /**
     * Set in onCreateView and resized by constructLayout, so constructLayout must not run before
     * the view is created.
     */
    private LinearLayout containerLayout;

    /**
     * Both switches are built by Helper.constructSwitchButton in onViewCreated. The terms switch
     * must be on before signUp is called, and the campaigns switch state is passed to signUp as a
     * boolean.
     */
    private SwitchButton termsSwitch, campaignsSwitch;
    private ImageView logoImage;
    private TextView signupLabel, headingText;
    /**
     * Read by the sign-up click handler; every field except address2 is required there.
     */
    private EditTextFormField firstNameField, surnameField, emailField, mobileField, passwordField, address1Field, address2Field;
    /**
     * Filled by the collection walk in onViewCreated. When the walk finds nothing, each is
     * replaced by a new Collection that carries only a display name; locationSlug is used to build
     * the link URL.
     */
    private Collection termsCollection, campaignsCollection;

    /**
     * Backed by Const.ages and Const.gender through ArrayAdapters. A selection whose text is "age"
     * or "gender" (any case) counts as no choice.
     */
    private Spinner agesSpinner,genderSpinner;

    public SignupFr() {
    }

    /**
     * Use this factory rather than the bare constructor, because it also marks the fragment as a
     * pop-up through setPopUpFlag.
     */
    public static SignupFr newInstance() {
        SignupFr fragment = new SignupFr();
        fragment.setPopUpFlag();
        return fragment;
    }

    //////////////
    // Overrides:
    @Override
    public void constructLayout() {
        // In portrait the container fills the parent and is pinned to the top. Otherwise its width
        // comes from DisplayMgr.calculatePopUpW and it is centred horizontally, with full height
        // in both cases.
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            newParams.gravity = Gravity.TOP;
            containerLayout.setLayoutParams(newParams);
        } else {
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                    DisplayMgr.getInstance().calculatePopUpW(), FrameLayout.LayoutParams.MATCH_PARENT);
            newParams.gravity = Gravity.CENTER_HORIZONTAL;
            containerLayout.setLayoutParams(newParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached before the view exists, so all later lookups use this single instance.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_acc_signup, container, false);
        Helper.setAppBackground(rootView);
        // Kept in a field because constructLayout replaces its layout params.
        containerLayout = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // Turns off splitting of touch events among children, so two children cannot take separate
        // simultaneous touches.
        containerLayout.setMotionEventSplittingEnabled(false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Clears the guard that the sign-up button sets, so taps are accepted again when the
        // screen comes back to the front.
        ScreenMgr.getInstance().resetClickInProgress();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Title bar with an empty title and only a back icon.
        Helper.configureTitleBar(getActivity(), view, "",
                new Menu.Icon[]{Menu.Icon.IC_BACK});
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        TenantMgr tenant = TenantMgr.getInstance();

        logoImage = (ImageView) view.findViewById(R.id.imgSignupLogo);
        // The logo is loaded only when there is an active partner; otherwise the image keeps
        // whatever the layout gives it.
        if (tenant.getActivePartner() != null) {
            ImageLoader.placeImgFromUrl(logoImage, tenant.getActivePartner().logoLrg);
        }

        signupLabel = (TextView) view.findViewById(R.id.tvSignup);
        signupLabel.setText(dataStore.findResourceString("_SIGN_UP_").toUpperCase());
        signupLabel.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);

        headingText = (TextView) view.findViewById(R.id.tvHeading);
        headingText.setText(dataStore.findResourceString("_signup_heading_msg_"));

        // One GradientDrawable, an outline in the form-field text colour with rounded corners, is
        // set as the background of every field row and of the age/gender box.
        GradientDrawable formShape = new GradientDrawable();
        formShape.setStroke(Const.getBorderWidthInPx(), UIConfigMgr.getInstance().getColors().formFieldText);
        formShape.setCornerRadius(Const.getCornerRadiusInPx());

        view.findViewById(R.id.llFirstName).setBackground(formShape);
        TextView term = (TextView) view.findViewById(R.id.lblFirstName);
        // A trailing " *" marks a required field. Address two gets no asterisk, and the click
        // handler never checks it.
        term.setText(dataStore.findResourceString("_name_") + " *");
        firstNameField = (EditTextFormField) view.findViewById(R.id.etFirstName);

        view.findViewById(R.id.llSurname).setBackground(formShape);
        term = (TextView) view.findViewById(R.id.lblSurname);
        term.setText(dataStore.findResourceString("_surname_") + " *");
        surnameField = (EditTextFormField) view.findViewById(R.id.etSurname);

        view.findViewById(R.id.llEmail).setBackground(formShape);
        term = (TextView) view.findViewById(R.id.lblEmail);
        term.setText(dataStore.findResourceString("_email_") + " *");
        emailField = (EditTextFormField) view.findViewById(R.id.etEmail);

        view.findViewById(R.id.llMobile).setBackground(formShape);
        term = (TextView) view.findViewById(R.id.lblMobile);
        term.setText(dataStore.findResourceString("_mobile_") + " *");
        mobileField = (EditTextFormField) view.findViewById(R.id.etMobile);

        view.findViewById(R.id.llPassword).setBackground(formShape);
        term = (TextView) view.findViewById(R.id.lblPassword);
        term.setText(dataStore.findResourceString("_password_") + " *");
        passwordField = (EditTextFormField) view.findViewById(R.id.etPassword);
        // Combining the text class with the password variation makes the field mask what is typed.
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        view.findViewById(R.id.llAddress1).setBackground(formShape);
        term = (TextView) view.findViewById(R.id.lblAddress1);
        term.setText(dataStore.findResourceString("_address_one_") + " *");
        address1Field = (EditTextFormField) view.findViewById(R.id.etAddress1);

        view.findViewById(R.id.llAddress2).setBackground(formShape);
        term = (TextView) view.findViewById(R.id.lblAddress2);
        term.setText(dataStore.findResourceString("_address_two_"));
        address2Field = (EditTextFormField) view.findViewById(R.id.etAddress2);

        // The placeholder is emptied first so that it holds only the new button. Because inflate
        // is called with attachToRoot true, it returns the container itself, so bannerView is
        // bannerContainer.
        RelativeLayout bannerContainer = (RelativeLayout) view.findViewById(R.id.rlBtnSignup);
        bannerContainer.removeAllViews();
        RelativeLayout bannerView = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco,
                bannerContainer, true);
        Helper.constructMaterialView(getActivity(), new MaterialItem(bannerView,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.findResourceString("_SIGN_UP_").toUpperCase(),
                "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs before the guard, so even an ignored tap closes the keyboard.
                hideKeyboards();

                // Drops the tap while another click is still being handled; the flag set next is
                // cleared only by ScreenMgr.resetClickInProgress, which onResume calls.
                if (ScreenMgr.getInstance().isClickInProgress()) {
                    return;
                }
                ScreenMgr.getInstance().setClickInProgress();


                // Every value is trimmed except the password, so a password such as " abc " is
                // sent with its spaces.
                String firstName = firstNameField.getText().toString().trim();
                String surname = surnameField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String confirmEmail = emailField.getText().toString().trim();
                String mobile = mobileField.getText().toString().trim();
                String password = passwordField.getText().toString();
                // getSelectedItem depends on the adapters set further down in onViewCreated; they
                // are in place before any click can happen.
                String ages = agesSpinner.getSelectedItem().toString();
                String gender = genderSpinner.getSelectedItem().toString();
                String address1 = address1Field.getText().toString().trim();
                String address2 = address2Field.getText().toString().trim();
                // The checks run in this order: first name, surname, email (present, then format),
                // mobile, password, age, gender, address one. Only the first failure is shown, as
                // the field label followed by the "required" text.
                if (firstName.isEmpty()) {
                    String msg = dataStore.findResourceString("_name_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                }

                if (surname.isEmpty()) {
                    String msg = dataStore.findResourceString("_surname_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                }

                if (email.isEmpty()) {
                    String msg = dataStore.findResourceString("_email_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                } else if (!Helper.isValidEmail(email)) {
                    String msg = dataStore.findResourceString("_msg_invalid_email_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                }

                if (mobile.isEmpty()) {
                    String msg = dataStore.findResourceString("_mobile_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                }


                if (password.isEmpty()) {
                    String msg = dataStore.findResourceString("_password_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                }
                // These two checks use English words and English message prefixes rather than
                // resource strings, to spot the spinners' prompt entries.
                if (ages.equalsIgnoreCase("age")) {
                    String msg = "Age " + dataStore.findResourceString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                }
                if (gender.equalsIgnoreCase("gender")) {
                    String msg = "Gender" + " " + dataStore.findResourceString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                }
                if (address1.isEmpty()) {
                    String msg = dataStore.findResourceString("_address_one_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).err(msg, null);
                    return;
                }

                // If the terms switch is off, an error dialog with a single OK button is shown. OK
                // just cancels the dialog, and signUp is not called.
                if (!termsSwitch.isChecked()) {
                    final CustomAlertDialog builder = new CustomAlertDialog(getActivity());
                    builder.setTitle(dataStore.findResourceString("_Error_"));
                    builder.setMessage(DataStore.getInstance().findResourceString("_msg_accept_terms_conditions_"));
                    builder.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));

                    final Dialog dialog = builder.getDialog();

                    builder.setPositiveBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();

                } else {
                    // Reached only when every check has passed. It sends the trimmed values, both
                    // spinner texts and the campaigns switch state, along with the tapped view.
                    AuthMgr.getInstance().signUp(v, firstName, surname,email, mobile, confirmEmail,password, ages, gender, address1,address2, campaignsSwitch.isChecked());
                }


            }
        }));

        TextViewLabel l = (TextViewLabel) view.findViewById(R.id.lblTerms);
        l.setText(DataStore.getInstance().findResourceString("_msg_linktext_terms_conditions_"));
        // The returned switch is the instance the sign-up handler reads, so it must be assigned
        // before any tap.
        termsSwitch = Helper.constructSwitchButton(getActivity(), view, "Terms", false);

        l = (TextViewLabel) view.findViewById(R.id.lblCampaigns);
        l.setText(DataStore.getInstance().findResourceString("_msg_linktext_campaigns_accepted_"));
        campaignsSwitch = Helper.constructSwitchButton(getActivity(), view, "Campaigns", false);

        RelativeLayout rlAgeBorder = (RelativeLayout) view.findViewById(R.id.rlAge);
        ImageView ivArrow =  (ImageView) rlAgeBorder.findViewById(R.id.imgAgeArrow);
        // Draws the drop-down arrow of the age box in the form-field text colour; the gender box
        // below does the same.
        Helper.placeDownArrow(getActivity(), ivArrow, UIConfigMgr.getInstance().getColors().formFieldText);

        TextViewLabel agesFormLabel = (TextViewLabel) view.findViewById(R.id.lblAge);
        agesFormLabel.setText(dataStore.findResourceString("_age_"));


        RelativeLayout rlGenderBorder = (RelativeLayout) view.findViewById(R.id.rlGender);
        ivArrow =  (ImageView) rlGenderBorder.findViewById(R.id.imgGenderArrow);
        Helper.placeDownArrow(getActivity(), ivArrow, UIConfigMgr.getInstance().getColors().formFieldText);

        TextViewLabel genderFormLabel = (TextViewLabel) view.findViewById(R.id.lblGender);
        genderFormLabel.setText(dataStore.findResourceString("_gender_"));

        View vsep = view.findViewById(R.id.sepAgeGender);
        vsep.setBackgroundColor(UIConfigMgr.getInstance().getColors().formFieldText);

        LinearLayout llAgeGender = (LinearLayout) view.findViewById(R.id.llAgeGender);
        // The shared outline drawable also frames the combined age and gender box.
        llAgeGender.setBackground(formShape);

        agesSpinner = (Spinner) view.findViewById(R.id.spinnerAges);
        genderSpinner = (Spinner) view.findViewById(R.id.spinnerGender);
        // Both spinners use the custom_spinner item layout and list the strings from Const in the
        // order they are stored.
        ArrayAdapter<String> agesSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner,Const.ages);
        agesSpinner.setAdapter(agesSpinnerArrayAdapter);
        ArrayAdapter<String> gendersSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner,Const.gender);
        genderSpinner.setAdapter(gendersSpinnerArrayAdapter);

        // Outside release builds, the email and password fields are filled in ahead of time.
        if (!Helper.isRelease()) {
            emailField.setText("tester@mail.example");
            passwordField.setText("PASSWORD_PLACEHOLDER");
        }


        //Retrieve Terms & Conditions, Campaigns Acceptance info
        for (int i = 0; i < dataStore.getRootCollection().childs.size(); i++) {
            Collection collection = dataStore.getRootCollection().childs.get(i);
            if (collection.type.contentEquals("nav") && collection.slug.contentEquals("mobile-menu")) {
                for (int ii = 0; ii < collection.childs.size(); ii++) {
                    Collection collection1 = collection.childs.get(ii);
                    if (collection1.type.contentEquals("gen") && collection1.slug.contentEquals("about")) {
                        for (int iii = 0; iii < collection1.childs.size(); iii++) {
                            Collection c1 = collection1.childs.get(iii);
                            if (c1.type.contentEquals("link") && c1.slug.contentEquals("terms-conditions")) {
                                termsCollection = c1;
                            }

                            if (c1.type.contentEquals("link") && c1.slug.contentEquals("campaigns-acceptance")) {
                                campaignsCollection = c1;
                            }
                        }
                    }
                }
            }
        }

        // Fallback, so that a link label can be shown even when the tree has no terms entry.
        if (termsCollection == null) {
            termsCollection = new Collection();
            termsCollection.name = "Terms & Conditions";
        }

        // On tap, a web view opens for server URI + language + "/" + locationSlug + "?ml=true".
        // For example, language "en" and slug "terms" give the server URI followed by
        // "en/terms?ml=true", with the collection name as the title.
        Helper.constructTextLink(getActivity(), view, "Terms", termsCollection.name, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboards();
                String url = (DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/" +
                        termsCollection.locationSlug + "?ml=true");
                SignupFr.getLogTag();
                WebViewData webViewData = new WebViewData(termsCollection.name, url);
                ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, webViewData, false);
            }
        });


        // Same fallback for the campaigns link when the tree has no such entry.
        if (campaignsCollection == null) {
            campaignsCollection = new Collection();
            campaignsCollection.name = "Campaigns Acceptance";
        }

        Helper.constructTextLink(getActivity(), view, "CampaignsAcceptance", campaignsCollection.name, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboards();
                String url = (DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/" + campaignsCollection.locationSlug + "?ml=true");
                SignupFr.getLogTag();
                WebViewData webViewData = new WebViewData(campaignsCollection.name, url);

                ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, webViewData, false);
            }
        });


        // Link to the login screen. It passes true to ScreenMgr.change, where the other links in
        // this screen pass false.
        Helper.constructTextLink(getActivity(), view, "Login",
                "_msg_linktext_login_now_", ScreenMgr.Type.LOGIN, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboards();

                        ScreenMgr.getInstance().change(ScreenMgr.Type.LOGIN, null, true);
                    }
                });


        // Adds the "activate your account" link only if the tree holds a "nav"/"fixed" child,
        // under it a "gen"/"account" child, and under that a "link"/"activate" child. The break
        // leaves only the innermost loop, so the outer loops keep scanning.
        for (int i = 0; i < dataStore.getRootCollection().childs.size(); i++) {
            Collection collection = dataStore.getRootCollection().childs.get(i);
            if (collection.type.contentEquals("nav") && collection.slug.contentEquals("fixed")) {
                for (int ii = 0; ii < collection.childs.size(); ii++) {
                    Collection collection1 = collection.childs.get(ii);
                    if (collection1.type.contentEquals("gen") && collection1.slug.contentEquals("account")) {
                        for (int iii = 0; iii < collection1.childs.size(); iii++) {
                            Collection c1 = collection1.childs.get(iii);
                            if (c1.type.contentEquals("link") && c1.slug.contentEquals("activate")) {

                                Helper.constructTextLink(getActivity(), view, "Activate",
                                        "_msg_linktext_activate_your_account_", ScreenMgr.Type.ACTIVATION, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hideKeyboards();
                                                ScreenMgr.getInstance().change(ScreenMgr.Type.ACTIVATION, null, false);
                                            }
                                        });
                                break;
                            }
                        }
                    }
                }
            }
        }


        // Runs last, after containerLayout has been set in onCreateView.
        constructLayout();

        // Reports the screen to analytics under the name "Register".
        Helper.gaSendScreenName(getActivity(), "Register");
    }

    static String getLogTag() {
        return TAG;
    }

    /**
     * Hides the soft keyboard and clears focus only for the email and password fields. Focus in
     * any other field is left as it is.
     */
    private void hideKeyboards() {
        if (emailField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), emailField);
            emailField.clearFocus();
        }
        if (passwordField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), passwordField);
            passwordField.clearFocus();
        }
    }

}
