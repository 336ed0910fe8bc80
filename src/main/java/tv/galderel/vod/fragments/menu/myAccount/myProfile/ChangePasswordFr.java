/*
 * Shows a change-password form with old, new and confirmation fields and a Save button, checks the
 * input locally, then passes it to AccountMgr.changePassword. onCreate gets the DataStore,
 * onCreateView inflates the layout and keeps the container, and onViewCreated styles the three
 * fields, builds the button and finally calls constructLayout to size the container for the
 * current orientation. A click-in-progress flag on ScreenMgr, shared with other screens, blocks
 * repeated Save taps and is cleared again in onResume. On a successful change the fields are
 * emptied; on failure they keep their text.
 */
package tv.galderel.vod.fragments.menu.myAccount.myProfile;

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
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class ChangePasswordFr extends BaseFragment {

    private static final String TAG = ChangePasswordFr.class.getSimpleName();

    public static ChangePasswordFr newInstance() {
        ChangePasswordFr changePasswordFr = new ChangePasswordFr();
        return changePasswordFr;
    }

    /**
     * Set in onCreate and used for titles, labels and every validation message.
     */
    private DataStore dataStore;
    private LinearLayout container;
    /**
     * The three fields are assigned in onViewCreated and read by the Save listener and
     * clearFocusAndHideKeyboard.
     */
    private EditTextFormField oldPasswordField;
    private EditTextFormField newPasswordField;
    private EditTextFormField confirmPasswordField;

    @Override
    public void constructLayout() {

        DisplayMgr displayMgr = DisplayMgr.getInstance();
        // Any value other than portrait, including an undefined orientation, takes the landscape
        // branch.
        int orientation = displayMgr.getScreenOrientation();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            FrameLayout.LayoutParams rlLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            rlLp.gravity = Gravity.TOP;
            container.setLayoutParams(rlLp);

        } else /* Landscape */ {

            // In landscape the form is narrowed to the pop-up width from DisplayMgr and centred,
            // instead of filling the screen.
            FrameLayout.LayoutParams rlLp = new FrameLayout.LayoutParams(
                    DisplayMgr.getInstance().calculatePopUpW(),
                    FrameLayout.LayoutParams.MATCH_PARENT);

            rlLp.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(rlLp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.layout_my_acc_change_pass, container, false);

        Helper.setAppBackground(root);
        this.container = (LinearLayout) root.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared click flag whenever the screen returns, so a tap blocked earlier works
        // again.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The title is the name of the nav/link/change-password collection in the root tree,
        // upper-cased.
        String title = dataStore.findCollectionNameInRootTree("nav", "link", "change-password").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{ Menu.Icon.IC_BACK });
        // The last argument is the resource key for the field label, the same key used to name the
        // field in the error messages below.
        oldPasswordField = Helper.stylizePasswordEditText(getActivity(), view, "OldPassword",   "_old_password_");
        newPasswordField = Helper.stylizePasswordEditText(getActivity(), view, "NewPassword",   "_new_password_");
        confirmPasswordField = Helper.stylizePasswordEditText(getActivity(), view, "ConfirmNewPassword", "_confirm_new_password_");

        RelativeLayout buttonContainer = (RelativeLayout) view.findViewById(R.id.tmplRlButton);
        MaterialItem mi = new MaterialItem(
                buttonContainer,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.findResourceString("_Save_").toUpperCase(),
                "",
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Runs before the click guard, so the keyboard is hidden even when the tap
                        // is then ignored.
                        clearFocusAndHideKeyboard();

                        if (ScreenMgr.getInstance().isClickInProgress()) {
                            return;
                        }

                        // Once set here, this class clears the flag only in onResume, including
                        // after any of the validation returns below.
                        ScreenMgr.getInstance().setClickInProgress();
                        // Check if passwords are entered
                        String oldPassword = oldPasswordField.getText().toString();
                        String newPassword = newPasswordField.getText().toString();
                        String confirmPassword = confirmPasswordField.getText().toString();

                        // Checks run in a fixed order: old, new, confirmation, then mismatch; only
                        // the first failure is shown, so with an empty old password and mismatched
                        // new ones the user sees only the old-password message.
                        if (oldPassword.isEmpty()) {
                            // Message is the field label, a space, and the required-field text.
                            String errMessage = dataStore.findResourceString("_old_password_")
                                    + " " + dataStore.findResourceString("_msg_field_is_required_");

                            new CustomAlertDialog(getActivity()).err(errMessage, null);
                            return;
                        }

                        if (newPassword.isEmpty()) {

                            String errMessage = dataStore.findResourceString("_new_password_")
                                    + " " + dataStore.findResourceString("_msg_field_is_required_");

                            new CustomAlertDialog(getActivity()).err(errMessage, null);
                            return;
                        }

                        if (confirmPassword.isEmpty()) {

                            String errMessage = dataStore.findResourceString("_confirm_new_password_")
                                    + " " + dataStore.findResourceString("_msg_field_is_required_");

                            new CustomAlertDialog(getActivity()).err(errMessage, null);
                            return;
                        }

                        // Exact, case-sensitive comparison: "Secret1" and "secret1" count as
                        // different.
                        if (!confirmPassword.contentEquals(newPassword)) {

                            String errMessage = dataStore.findResourceString("_msg_confirm_password_error_");
                            new CustomAlertDialog(getActivity()).err(errMessage, null);
                            return;
                        }

                        // Hidden again here because this point is reached only after every check
                        // has passed.
                        Helper.hideSoftKeyboard(getActivity(), view);

                        // All good, so attempt to save new password
                        AccountMgr.getInstance().changePassword(oldPassword, newPassword, confirmPassword, new AccountMgr.OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(boolean state) {
                                // Fields are emptied only on success; on failure they keep their
                                // text so the user can correct it.
                                if (state) {
                                    oldPasswordField.setText("");
                                    newPasswordField.setText("");
                                    confirmPasswordField.setText("");
                                }
                            }
                        });
                    }
                });

        Helper.constructMaterialView(getActivity(), mi);

        constructLayout();
    }

    /**
     * Only a field that currently has focus has the keyboard hidden for it and its focus cleared;
     * unfocused fields are left alone.
     */
    private void clearFocusAndHideKeyboard() {
        if (oldPasswordField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), oldPasswordField);
            oldPasswordField.clearFocus();
        }

        if (newPasswordField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), newPasswordField);
            newPasswordField.clearFocus();
        }

        if (confirmPasswordField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), confirmPasswordField);
            confirmPasswordField.clearFocus();
        }
    }
}
