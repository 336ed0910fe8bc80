/*
 * Lets the user change either a mobile number or an email address, chosen by the
 * "_registration_method_" resource string, prefilled from the Profile held by DataStore and sent
 * through AccountMgr.editProfile. onViewCreated decides the mode, fills the single field, builds
 * the Save button and calls constructLayout, which sizes the container by orientation. The Save
 * listener validates the value, edits the same Profile object before sending, and restores its
 * previous values if the request reports failure. A click-in-progress flag on ScreenMgr blocks
 * repeated taps and is cleared in onResume and on the unchanged-value path.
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
import tv.galderel.vod.data.models.api.Profile;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class EditProfileFr extends BaseFragment {

  private static final String TAG = EditProfileFr.class.getSimpleName();

  public static EditProfileFr newInstance() {
    EditProfileFr editProfileFr = new EditProfileFr();
    return editProfileFr;
  }

  private DataStore dataStore;
  private LinearLayout container;
  /**
   * One field serves both modes; its label and the Profile member it shows are chosen in
   * onViewCreated.
   */
  private EditTextFormField emailField;

  @Override
  public void constructLayout() {

    DisplayMgr displayMgr = DisplayMgr.getInstance();
    int orientation = displayMgr.getScreenOrientation();
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {

      FrameLayout.LayoutParams rlLp = new FrameLayout.LayoutParams(
                                          FrameLayout.LayoutParams.MATCH_PARENT,
                                          FrameLayout.LayoutParams.MATCH_PARENT);

      rlLp.gravity = Gravity.TOP;
      container.setLayoutParams(rlLp);

    } else /* Landscape */ {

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

    View root = inflater.inflate(R.layout.layout_my_acc_edit_profile, container, false);

    Helper.setAppBackground(root);
    this.container = (LinearLayout) root.findViewById(R.id.llContainer);
    this.container.setMotionEventSplittingEnabled(false);

    return root;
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
    // Clears the shared click flag when the screen comes back, so Save responds again.
    ScreenMgr.getInstance().resetClickInProgress();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    // Only the exact value "mobile" selects mobile mode; any other value means email mode, and the
    // listener keeps using the value found here.
    Boolean isMobileRegistration = DataStore.getInstance()
                                       .findResourceString("_registration_method_")
                                       .contentEquals("mobile");

    String title = dataStore.findCollectionNameInRootTree("nav", "link", "edit-profile").toUpperCase();
    Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{ Menu.Icon.IC_BACK });

    // The same Profile instance is read here and written by the Save listener.
    Profile profile = dataStore.getProfile();

    if (isMobileRegistration) {
      emailField = Helper.stylizeStdEditText(getActivity(), view, "Email", "_mobile_");
      // In mobile mode the field shows profile.username, and a new number is later written back
      // into username, not into profile.mobile.
      emailField.setText(profile.username);
    } else {
      emailField = Helper.stylizeStdEditText(getActivity(), view, "Email", "_email_");
      emailField.setText(profile.email);
    }


    RelativeLayout buttonContainer = (RelativeLayout) view.findViewById(R.id.tmplRlButton);
    MaterialItem mi = new MaterialItem(
            buttonContainer,
            MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
            dataStore.findResourceString("_Save_").toUpperCase(), "", false, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (ScreenMgr.getInstance().isClickInProgress()) {
          return;
        }
        ScreenMgr.getInstance().setClickInProgress();

        // Only the value for the current mode is filled; the other stays empty and is not used.
        String mobile = "";
        String email = "";
        if (isMobileRegistration) {
          mobile = emailField.getText().toString();
        } else {
          email = emailField.getText().toString();
        }

        // Empty input is rejected before the format check, so an empty field gets the required
        // message rather than the invalid one.
        if (isMobileRegistration) {
          if (mobile.isEmpty()) {

            String errMessage = dataStore.findResourceString("_mobile_") + " " + dataStore.findResourceString("_msg_field_is_required_");
            new CustomAlertDialog(getActivity()).err(errMessage, null);
            return;
          }
        } else {
          if (email.isEmpty()) {

            String errMessage = dataStore.findResourceString("_email_") + " " + dataStore.findResourceString("_msg_field_is_required_");
            new CustomAlertDialog(getActivity()).err(errMessage, null);
            return;
          }
        }

        if (isMobileRegistration) {
          if (!Helper.isValidMobileNumber(mobile)) {

            String errMessage = dataStore.findResourceString("_msg_invalid_mobile_");
            new CustomAlertDialog(getActivity()).err(errMessage, null);
            return;
          }
        } else {
          if (!Helper.isValidEmail(email)) {
            String errMessage = dataStore.findResourceString("_msg_invalid_email_");
            new CustomAlertDialog(getActivity()).err(errMessage, null);
            return;
          }
        }

        // Saved before the Profile is changed so the failure callback can put both values back.
        final String previousUsername = profile.username;
        final String previousEmail = profile.email;

        if (isMobileRegistration) {
          if (mobile.contentEquals(profile.username)) {
            ScreenMgr.getInstance().resetClickInProgress();
            return;
          }
          // The cached Profile is updated before the request, so it already holds the new value
          // while the request is pending.
          profile.username = mobile;
        } else {
          if (email.contentEquals(profile.email)) {
            ScreenMgr.getInstance().resetClickInProgress();
            return; // Email identical
          }
          profile.email = email;
        }

        Helper.hideSoftKeyboard(getActivity(), view);
        // All three values are read from the Profile; in mobile mode username carries the new
        // number and mobile is sent unchanged.
        AccountMgr.getInstance().editProfile(view, profile.username,
                                                 profile.email,
                                                 profile.mobile,
                                                 new AccountMgr.OnTaskCompleted() {
          // On failure the cached profile gets its previous values back.
          @Override
          public void OnTaskCompleted(boolean state) {
            // On failure both username and email are restored, whichever mode changed; on success
            // the new value stays in the Profile.
            if (!state) {
              profile.username = previousUsername;
              profile.email = previousEmail;
            }
          }
        });
      }
    });

    Helper.constructMaterialView(getActivity(), mi);

    // Called last so the container is sized after the field and button are in place.
    constructLayout();
  }
}
