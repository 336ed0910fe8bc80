/*
 * Shows the account activation form: an email field, an activation code field, a confirm button
 * and a button that opens the resend-code screen, plus the active partner's logo when there is
 * one. onCreateView finds and fills the views and prefills the email from an optional "email"
 * argument. onViewCreated sets hints, styles and click handlers, then sizes the container. Confirm
 * checks the email and the code, shows an error dialog on the first failure, and otherwise passes
 * both to AuthMgr.activate. A ScreenMgr click-in-progress flag, cleared in onResume, ignores
 * repeat taps.
 */
package tv.galderel.vod.fragments.account;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class ActivationFr extends BaseFragment {
    private static final String TAG = ActivationFr.class.getSimpleName();

    public static ActivationFr newInstance() {
        ActivationFr fragment = new ActivationFr();

        fragment.setPopUpFlag();

        return fragment;
    }

    private DataStore dataStore;
    private LinearLayout container;

    private EditTextFormField activationCodeField;
    private EditTextFormField emailField;

    private Button resendButton;
    private Button confirmButton;

    private TextView registrationTitle;
    private TextView activationMessage;

    private ImageView headLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_acc_activation, container, false);
        Helper.setAppBackground(rootView);
        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        TenantMgr tenantMgr = TenantMgr.getInstance();

        headLogo = (ImageView) rootView.findViewById(R.id.imgHeadLogo);

        // The logo is loaded only when a partner is active; otherwise the image view keeps what
        // the layout gives it.
        if (tenantMgr.getActivePartner() != null) {
            ImageLoader.placeImgFromUrl(headLogo, tenantMgr.getActivePartner().logoLrg);
        }

        registrationTitle = (TextView) rootView.findViewById(R.id.tvRegistration);
        // The looked-up title is upper-cased and coloured with the configured primary text colour.
        registrationTitle.setText(dataStore.findResourceString("_registration_").toUpperCase());
        registrationTitle.setTextColor(UIConfigMgr.getInstance().getColors().primaryText);


        activationMessage = (TextView) rootView.findViewById(R.id.txtActivationMsg);
        activationMessage.setText(dataStore.findResourceString("_msg_activate_your_account_"));

        emailField = (EditTextFormField) rootView.findViewById(R.id.etEmail);
        activationCodeField = (EditTextFormField) rootView.findViewById(R.id.etActivationCode);

        confirmButton = (Button) rootView.findViewById(R.id.btnConfirm);
        resendButton = (Button) rootView.findViewById(R.id.btnResend);

        //----------------------------------------

        Bundle args = getArguments();
        // newInstance sets no arguments, so the field is prefilled only when a caller attaches a
        // bundle that holds "email".
        if (args != null) {
            String email = args.getString("email");
            emailField.setText(email);
        }

        return rootView;
    }

    @Override
    public void constructLayout() {
        // Same sizing as the other account screens: full width from the top in portrait, and a
        // DisplayMgr pop-up width centred horizontally otherwise.
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            container.setLayoutParams(layoutParams);

        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayMgr.getInstance().calculatePopUpW(), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        // Always false here, so the confirm handler always takes the email path: it validates the
        // email and calls AuthMgr.activate.
        Boolean mobile = false;

        Helper.configureTitleBar(getActivity(), rootView, "", Menu.Icon.IC_BACK);

        //----------------------------------------

        emailField.setHint(dataStore.findResourceString("_email_"));
        activationCodeField.setHint(dataStore.findResourceString("_activation_code_"));

        styleField(emailField);
        styleField(activationCodeField);

        confirmButton.setText(dataStore.findResourceString("_confirm_registration_"));
        resendButton.setText(dataStore.findResourceString("_resend_activation_code_"));

        //----------------------------------------
        // Style the buttons

        Helper.customViewStyle(confirmButton, Color.rgb(0xcc, 0x00, 0x33), Color.rgb(0xcc, 0x00, 0x33));
        Helper.customViewStyle(resendButton, Color.WHITE,Color.BLACK);

        // ----------------- EDIT FIELD---------------------

        Helper.customViewStyle(activationCodeField, Color.WHITE, Color.DKGRAY);
        Helper.customViewStyle(emailField,Color.WHITE,Color.WHITE);

        //----------------------------------------

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusAndHideKeyboard();
                ScreenMgr.getInstance().change(ScreenMgr.Type.RESEND_ACTIVATION_CODE, null, false);
            }
        });

        //----------------------------------------

        confirmButton.setOnClickListener(new View.OnClickListener() {
            // Captures the value of mobile at the moment the listener is built.
            final Boolean mobileRegistration = mobile;

            @Override
            public void onClick(View v) {
                clearFocusAndHideKeyboard();

                // A tap is ignored while another click is being handled. The flag is set before
                // validation and stays set after a validation error until resetClickInProgress
                // runs, which this class calls in onResume.
                if (ScreenMgr.getInstance().isClickInProgress())
                    return;
                ScreenMgr.getInstance().setClickInProgress();

                String email;
                if (mobileRegistration)
                    email = "";
                else
                    email = emailField.getText().toString().trim();

                // The code is used exactly as typed; only an empty string is rejected.
                String actCode = activationCodeField.getText().toString();

                if (!mobileRegistration) {
                    // Check email field is not empty.
                    if (email.isEmpty()) {
                        String errorMessage =
                                dataStore.findResourceString("_email_")
                                        + " " + dataStore.findResourceString("_msg_field_is_required_");

                        new CustomAlertDialog(getActivity()).err(errorMessage, null);
                        return;
                    }

                    // Check email is valid.
                    if (!Helper.isValidEmail(email)) {
                        String errorMessage =
                                dataStore.findResourceString("_msg_invalid_email_");

                        new CustomAlertDialog(getActivity()).err(errorMessage, null);
                        return;
                    }
                }

                // Check activation code is not empty.
                if (actCode.isEmpty()) {
                    String errorMessage = dataStore.findResourceString("_activation_code_")
                            + " " + dataStore.findResourceString("_msg_field_is_required_");

                    new CustomAlertDialog(getActivity()).err(errorMessage, null);
                    return;
                }

                // The email and code go to AuthMgr together with the root view; what happens after
                // activation is left to AuthMgr.
                if (!mobileRegistration)
                    AuthMgr.getInstance().activate(rootView, email, actCode);
            }
        });
        // Runs after every view is set up; it needs only container, which onCreateView sets.
        constructLayout();
    }


    /**
     * emailField is set only in onCreateView, so this must be called after the view exists.
     */
    public void setEmail(String email) {
        emailField.setText(email);
    }

    // Clears focus from the activation code field and hides the keyboard.
    private void clearFocusAndHideKeyboard() {
        // Only the activation code field is checked, so focus on the email field is left as it is.
        if (activationCodeField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), activationCodeField);
            activationCodeField.clearFocus();
        }
    }
    /**
     * Sets a white background, black text and dark-gray hints from app colours. onViewCreated
     * later passes the same fields to Helper.customViewStyle.
     */
    private void styleField(EditTextFormField field){
        field.setBackgroundColor(getResources().getColor(R.color.white));
        field.setTextColor(getResources().getColor(R.color.black));
        field.setHintTextColor(getResources().getColor(R.color.darkGray));
    }

}
