/*
 * Shows the forgot-password pop-up, which asks for either a mobile number or an email and requests
 * a reset code for it. The "_registration_method_" resource string decides which one: only the
 * exact value "mobile" selects the mobile path. onViewCreated builds the input field and a reset
 * button. The button's handler hides the keyboard, guards against repeat taps with ScreenMgr's
 * click-in-progress flag, validates the single active input and passes it to
 * AuthMgr.sendResetPassCode. onResume clears that flag, and constructLayout sizes the container by
 * orientation.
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

public class ForgotPassFr extends BaseFragment {
    private static final String TAG = ForgotPassFr.class.getSimpleName();

    public static ForgotPassFr newInstance() {
        ForgotPassFr fragment = new ForgotPassFr();

        fragment.setPopUpFlag();

        return fragment;
    }

    private DataStore dataStore;
    private LinearLayout container;
    private EditTextFormField inputField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_acc_pass_forgot, container, false);
        Helper.setAppBackground(rootView);
        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // Kept for constructLayout. Touch splitting is off so that one touch sequence goes to a
        // single child.
        this.container.setMotionEventSplittingEnabled(false);
        return rootView;
    }

    @Override
    public void constructLayout() {
        // Portrait fills from the top; landscape uses DisplayMgr.calculatePopUpW as the width and
        // centres the container horizontally.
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

        // Re-enables taps when the user returns to this screen.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // contentEquals compares the whole text and is case-sensitive, so a value such as "Mobile"
        // selects the email path.
        final Boolean isMobile = DataStore.getInstance().findResourceString("_registration_method_").contentEquals("mobile");

        String title = dataStore.findResourceString("_msg_title_Forgot_Password_").toUpperCase();

        Helper.configureTitleBar(getActivity(), rootView, title, Menu.Icon.IC_BACK);

        TextViewBody txtForgotPassMsg = (TextViewBody) rootView.findViewById(R.id.txtForgotPassMsg);
        txtForgotPassMsg.setText(DataStore.getInstance().findResourceString("_msg_resend_reset_activation_code_"));

        //----------------------------------------

        if (isMobile) {
            // The same "Email" view is styled with either the mobile or the email label key.
            // Outside release builds it is prefilled with a sample value.
            inputField = Helper.stylizeStdEditText(getActivity(), rootView, "Email", "_mobile_");
            if (!Helper.isRelease())
                inputField.setText("0820000000");
        } else {
            inputField = Helper.stylizeStdEditText(getActivity(), rootView, "Email", "_email_");
            if (!Helper.isRelease())
                inputField.setText("tester@mail.example");
        }

        RelativeLayout tmplRlButton = (RelativeLayout) rootView.findViewById(R.id.tmplRlButton);
        // BUTTON_ACCENT_NO_DECO_ROUND selects the item's look; the label is the upper-cased
        // "_Reset_" string.
        MaterialItem buttonReset = new MaterialItem(tmplRlButton, MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.findResourceString("_Reset_").toUpperCase(),
                "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusAndHideKeyboard();

                // A second tap while a click is in progress is dropped. The flag is set before
                // validation, so after a validation error it stays set until resetClickInProgress
                // runs, which this class calls in onResume.
                if (ScreenMgr.getInstance().isClickInProgress())
                    return;
                ScreenMgr.getInstance().setClickInProgress();

                String email = "";
                String mobileNumber = "";
                // Only the active input is read, and the other value stays empty. Neither value is
                // trimmed, so surrounding spaces reach the validators.
                if (isMobile)
                    mobileNumber = inputField.getText().toString();
                else
                    email = inputField.getText().toString();

                // Validate mobile number or email
                if (isMobile) {
                    // Check mobile field is not empty.
                    if (mobileNumber.isEmpty()) {
                        String errorMessage =
                                dataStore.findResourceString("_mobile_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).err(errorMessage, null);
                        return;
                    }

                    // Check mobile number is valid.
                    if (!Helper.isValidMobileNumber(mobileNumber)) {
                        String errorMessage = dataStore.findResourceString("_msg_invalid_mobile_");
                        new CustomAlertDialog(getActivity()).err(errorMessage, null);
                        return;
                    }
                } else {
                    // Check email field is not empty.
                    if (email.isEmpty()) {
                        String errorMessage =
                                dataStore.findResourceString("_email_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).err(errorMessage, null);
                        return;
                    }

                    // Check email is valid.
                    if (!Helper.isValidEmail(email)) {
                        String errorMessage = dataStore.findResourceString("_msg_invalid_email_");
                        new CustomAlertDialog(getActivity()).err(errorMessage, null);
                        return;
                    }
                }

                // Both paths call the same AuthMgr method with the tapped button as the view; only
                // the value differs.
                if (isMobile)
                    AuthMgr.getInstance().sendResetPassCode(v, mobileNumber);
                else
                    AuthMgr.getInstance().sendResetPassCode(v, email);
            }
        });

        Helper.constructMaterialView(getActivity(), buttonReset);

        // Called last because it needs container from onCreateView.
        constructLayout();
    }

    // Clears focus from the input field and hides the keyboard.
    private void clearFocusAndHideKeyboard() {
        // Acts only when the input field holds focus.
        if (inputField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), inputField);
            inputField.clearFocus();
        }
    }

}
