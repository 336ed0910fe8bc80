/*
 * Shows the pop-up that resends an account activation code for an email address or a mobile
 * number. The resource string _registration_method_ decides in onViewCreated which label, sample
 * value and validation the single input field uses. onCreateView inflates the layout and keeps its
 * container, onViewCreated wires the resend button and then calls constructLayout to size the
 * container for the current orientation. The shared click-in-progress flag in ScreenMgr blocks
 * repeated taps and is cleared in onResume.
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

public class ResendActivationFr extends BaseFragment {
    private static final String TAG = ResendActivationFr.class.getSimpleName();
    /**
     * Holds either an email address or a mobile number, depending on the registration method read
     * in onViewCreated.
     */
    private EditTextFormField emailField;
    private LinearLayout containerLayout;
    private DataStore dataStore;

    public static ResendActivationFr newInstance() {
        ResendActivationFr fragment = new ResendActivationFr();
        fragment.setPopUpFlag();
        return fragment;
    }

    @Override
    public void constructLayout() {
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = 0 | Gravity.TOP;
            containerLayout.setLayoutParams(layoutParams);
        } else {
            // Landscape uses the pop-up width from calculatePopUpW, centred horizontally, while
            // portrait fills the whole frame from the top.
            int w = DisplayMgr.getInstance().calculatePopUpW();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            containerLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.layout_acc_resend_activation, container, false);
        Helper.setAppBackground(view);
        containerLayout = (LinearLayout) view.findViewById(R.id.llContainer);
        // Disabling motion splitting keeps a multi-touch gesture from reaching two views at once.
        containerLayout.setMotionEventSplittingEnabled(false);
        return view;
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
    public void onViewCreated(final View view, Bundle state) {
        // The match is exact and case-sensitive, so any other value, including an empty string,
        // selects the email path. It is final so the button listener can capture it.
        final Boolean isMobileRegistration = DataStore.getInstance().findResourceString("_registration_method_").contentEquals("mobile");

        String titleTxt = dataStore.findResourceString("_msg_title_Resend_Activation_Code_");
        titleTxt = titleTxt.toUpperCase();

        Helper.configureTitleBar(getActivity(), view, titleTxt, new Menu.Icon[]{Menu.Icon.IC_BACK});

        TextViewBody resendActivationMsg = (TextViewBody) view.findViewById(R.id.txtResendActivationMsg);
        resendActivationMsg.setText(DataStore.getInstance().findResourceString("_msg_resend_activation_code_"));

        // identifier field: mobile number or email address
        if (isMobileRegistration) {
            // Both branches pass "Email" and differ only in the label resource key, so one field
            // serves either kind of identifier.
            emailField = Helper.stylizeStdEditText(getActivity(), view, "Email", "_mobile_");
            // Non-release builds prefill a sample value matching the chosen method.
            if (!Helper.isRelease()) {
                emailField.setText("0820000000");
            }

        } else {
            emailField = Helper.stylizeStdEditText(getActivity(), view, "Email", "_email_");
            if (!Helper.isRelease()) {
                emailField.setText("demo@mail.example");
            }
        }

        // setup 'resend' button
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.tmplRlButton);
        MaterialItem mi = new MaterialItem(rl, MaterialViewType.BUTTON_ACCENT,
                dataStore.findResourceString("_Resend_"), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // The flag is set only after this check, so a second tap while a request is
                // running is ignored.
                if (ScreenMgr.getInstance().isClickInProgress()) {
                    return;
                }

                ScreenMgr.getInstance().setClickInProgress();
                String identifier;

                // if registration is by mobile-no: validate mobile-no
                if (isMobileRegistration) {
                    String mobile = emailField.getText().toString();

                    // The empty check comes before the format check, so a blank field shows the
                    // required-field message rather than the invalid-number one.
                    if (mobile.isEmpty()) {
                        String msg = dataStore.findResourceString("_mobile_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).err(msg, null);
                        return;
                    }

                    if (!Helper.isValidMobileNumber(mobile)) {
                        String msg = dataStore.findResourceString("_msg_invalid_mobile_");
                        new CustomAlertDialog(getActivity()).err(msg, null);
                        return;
                    }
                    identifier = "";
                }

                // validate email-address
                else {
                    identifier = emailField.getText().toString();

                    // As with the mobile path, an empty value gets the required-field message
                    // before isValidEmail is consulted.
                    if (identifier.isEmpty()) {
                        String msg = dataStore.findResourceString("_email_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).err(msg, null);
                        return;
                    }

                    if (!Helper.isValidEmail(identifier)) {
                        String msg = dataStore.findResourceString("_msg_invalid_email_");
                        new CustomAlertDialog(getActivity()).err(msg, null);
                        return;
                    }
                }

                // request code
                AuthMgr.getInstance().sendActivationCode(v, identifier);
            }
        });
        // The button's caption, style and click listener come from the MaterialItem built above.
        Helper.constructMaterialView(getActivity(), mi);
        // Called last, once containerLayout has been assigned in onCreateView, so the container
        // gets its orientation-based size.
        constructLayout();
    }

    /**
     * Only clears focus and the keyboard when the identifier field actually has focus.
     */
    private void hideKeyboard() {
        if (emailField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), emailField);
            emailField.clearFocus();
        }
    }
}
