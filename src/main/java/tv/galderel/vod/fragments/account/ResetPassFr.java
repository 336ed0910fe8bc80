/*
 * Shows a pop-up form for resetting a password with an activation code, checks the input locally
 * and hands it to AuthMgr.ResetPassword. onCreate caches the DataStore, and onCreateView inflates
 * the layout and keeps its container. onViewCreated builds the title bar, fields, resend link and
 * submit button, then constructLayout sizes the container for the current orientation. A
 * registration-method resource switches the first field between email and mobile number for its
 * label, validation and submitted value. A click-in-progress flag on ScreenMgr is set by each
 * submit tap that passes the guard and is cleared in onResume, so repeated taps in between are
 * ignored.
 */
package tv.galderel.vod.fragments.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class ResetPassFr extends BaseFragment {

    private static final String logTag = ForgotPassFr.class.getSimpleName();

    /*GUI Members*/
    private LinearLayout container;
    /**
     * Holds either an email address or a mobile number, depending on the registration method read
     * in onViewCreated; the name stays the same in both modes.
     */
    private EditTextFormField emailField = null;
    private EditTextFormField activationCodeField = null;
    private EditTextFormField passwordField = null;
    private EditTextFormField confirmPasswordField = null;
    private DataStore dataStore;

    /**
     * Factory used in place of the constructor so the returned fragment is always flagged as a
     * pop-up.
     */
    public static ResetPassFr newInstance() {
        ResetPassFr fragment = new ResetPassFr();
        fragment.setPopUpFlag();
        return fragment;
    }

    @Override
    public void constructLayout() {
        // Portrait lets the form fill the screen from the top; any other orientation gives it the
        // pop-up width from DisplayMgr, centred horizontally, at full height. It reads container,
        // so it may only run after onCreateView, as it does at the end of onViewCreated.
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            container.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayMgr.getInstance().calculatePopUpW(), ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onViewCreated and the submit listener read their resource strings
        // through this field.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.layout_acc_pass_reset, container, false);

        Helper.setAppBackground(thisView);

        /* link the GUI Members to the layout containers */

        this.container = (LinearLayout) thisView.findViewById(R.id.llContainer);
        // Stops one touch sequence from being split across several children, so two controls in
        // the form cannot be pressed at the same moment.
        this.container.setMotionEventSplittingEnabled(false);

        return thisView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears the guard set by the submit button, so a tap is accepted again when this screen
        // comes back into view.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // True only when the registration-method resource is exactly mobile; declared final so the
        // listeners below can read it.
        final Boolean isMobile = DataStore.getInstance().findResourceString("_registration_method_").contentEquals("mobile");

        String titleResource = dataStore.findResourceString("_msg_title_Reset_Password_").toUpperCase();
        Menu.Icon[] icons = new Menu.Icon[] {
                Menu.Icon.IC_BACK,
        };

        Helper.configureTitleBar(getActivity(), view, titleResource, icons);

        TextViewBody verifyMsg = (TextViewBody) view.findViewById(R.id.txtResetPassMsg);
        verifyMsg.setText(DataStore.getInstance().findResourceString("_msg_reset_password_"));

        // The same field widget is styled with a different label resource in each mode.
        if(isMobile) {
            this.emailField = Helper.stylizeStdEditText(getActivity(), view, "Email", "_mobile_");
        } else {
            this.emailField = Helper.stylizeStdEditText(getActivity(), view, "Email", "_email_");
        }

        this.activationCodeField = Helper.stylizeActivationCodeEditText(getActivity(), view);
        this.passwordField = Helper.stylizePasswordEditText(getActivity(), view, "Password", "_password_");
        this.confirmPasswordField = Helper.stylizePasswordEditText(getActivity(), view, "ConfirmPassword", "_confirm_password_");
        Helper.constructTextLink(getActivity(), view, "ResendActivationCode", "_msg_linktext_resend_activation_code_", ScreenMgr.Type.RESEND_ACTIVATION_CODE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is dismissed before switching to the resend screen so it does not
                // stay over the next one.
                hideKeyboardAndClearFocus();
                ScreenMgr.getInstance().change(ScreenMgr.Type.RESEND_ACTIVATION_CODE, null, false);
            }
        });

        // Outside release builds the form is prefilled with sample input matching the mode, so the
        // flow can be tried without typing.
        if(isMobile) {
            if (!Helper.isRelease()) {
                this.emailField.setText("0800000000");
            }
        } else {
            if (!Helper.isRelease()) {
                this.emailField.setText("tester@mail.example");
            }
        }
        if (!Helper.isRelease()){
            this.activationCodeField.setText("123456");
            this.passwordField.setText("Test@1234");
            this.confirmPasswordField.setText("Test@1234");
        }


        RelativeLayout tmplRlButton = (RelativeLayout) view.findViewById(R.id.tmplRlButton);
        // The button carries the activation text resource; all validation and submission happen in
        // its listener.
        MaterialItem btnMaterialForm = new MaterialItem(tmplRlButton, MaterialViewType.BUTTON_ACCENT, dataStore.findResourceString("_Activate_"), "", false,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();

                // Returns without doing anything while an earlier tap is still counted as in
                // progress.
                if (ScreenMgr.getInstance().isClickInProgress()) {
                    return;
                }

                /**
                 * Do Not start operation again if there is already one in progress..
                 */
                ScreenMgr.getInstance().setClickInProgress();

                String activation_code = activationCodeField.getText().toString();
                String password = passwordField.getText().toString();
                String confirm_password = confirmPasswordField.getText().toString();

                String email = "";
                String mobile = "";

                if(isMobile) {
                    mobile = emailField.getText().toString();
                } else {
                    email = emailField.getText().toString();
                }

                // Checks run in a fixed order and stop at the first failure with an error dialog:
                // identifier present, identifier format, code, password, confirmation, then match.
                // For example, an empty field in mobile mode shows the mobile label followed by
                // the field-is-required message.
                if (isMobile){
                    if (mobile.isEmpty()) {
                        String err_msg = dataStore.findResourceString("_mobile_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                        (new CustomAlertDialog(getActivity())).err(err_msg, null);
                        return;
                    }
                } else {
                    if (email.isEmpty()) {
                        String err_msg = dataStore.findResourceString("_email_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                        (new CustomAlertDialog(getActivity())).err(err_msg, null);
                        return;
                    }
                }
                if (isMobile){
                    if (!Helper.isValidMobileNumber(mobile)) {
                        String err_msg = dataStore.findResourceString("_msg_invalid_mobile_");
                        (new CustomAlertDialog(getActivity())).err(err_msg, null);
                        return;
                    }
                } else {
                    if (!Helper.isValidEmail(email)) {
                        String err_msg = dataStore.findResourceString("_msg_invalid_email_");
                        (new CustomAlertDialog(getActivity())).err(err_msg, null);
                        return;
                    }
                }
                if (activation_code.isEmpty()) {
                    String err_msg = dataStore.findResourceString("_activation_code_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    (new CustomAlertDialog(getActivity())).err(err_msg, null);
                    return;
                }
                if (password.isEmpty()) {
                    String err_msg = dataStore.findResourceString("_password_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    (new CustomAlertDialog(getActivity())).err(err_msg, null);
                    return;
                }
                if (confirm_password.isEmpty()) {
                    String err_msg = dataStore.findResourceString("_confirm_password_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                    (new CustomAlertDialog(getActivity())).err(err_msg, null);
                    return;
                }
                // Compared only after both are known to be non-empty, so an empty confirmation is
                // reported as missing rather than as a mismatch.
                if (!confirm_password.contentEquals(password)){
                    String err_msg = dataStore.findResourceString("_msg_confirm_password_error_");
                    (new CustomAlertDialog(getActivity())).err(err_msg, null);
                    return;
                }

                // Both branches pass the identifier in the same argument position, along with the
                // button view v.
                if(isMobile) {
                    AuthMgr.getInstance().ResetPassword(v, mobile, activation_code, password, confirm_password);
                } else {
                    AuthMgr.getInstance().ResetPassword(v, email, activation_code, password, confirm_password);
                }
            }
        });

        Helper.constructMaterialView(getActivity(), btnMaterialForm);

        // Sizing runs last, once the container from onCreateView and all form views are in place.
        constructLayout();
    }

    /**
     * Hides soft keyboard and clears focus from all editText form fields
     */
    private void hideKeyboardAndClearFocus () {

        /* EMAIL OR MOBILE */
        if(emailField.hasFocus()) {
            // Each field is handled only if it holds focus; the fields are assigned in
            // onViewCreated, so this must not run before it.
            Helper.hideSoftKeyboard(getActivity(), emailField);
            emailField.clearFocus();
        }

        /* Activation Code */
        if(activationCodeField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), activationCodeField);
            activationCodeField.clearFocus();
        }

        /* Password */
        if(passwordField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), passwordField);
            passwordField.clearFocus();
        }

        /* Confirm Password */
        if(confirmPasswordField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), confirmPasswordField);
            confirmPasswordField.clearFocus();
        }
    }
}
