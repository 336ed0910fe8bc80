/*
 * Shows a pop-up confirming that the password was reset, with one button that opens the login
 * screen through ScreenMgr. It follows the same lifecycle as the reset form: onCreate caches the
 * DataStore, onCreateView inflates the layout and keeps its container, and onViewCreated fills in
 * the title, message and button before constructLayout sizes the container for the orientation.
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
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class ResetPassSuccessFr extends BaseFragment {

    private static final String logTag = ResetPassSuccessFr.class.getSimpleName();
    private LinearLayout container;
    private DataStore dataStore;

    /**
     * Always returns a fragment flagged as a pop-up, matching the reset form's factory.
     */
    public static ResetPassSuccessFr newInstance() {
        ResetPassSuccessFr fragment = new ResetPassSuccessFr();
        fragment.setPopUpFlag();
        return fragment;
    }

    @Override
    public void constructLayout() {
        // Portrait fills the screen from the top; otherwise the container takes DisplayMgr's
        // pop-up width, centred, at full height. It uses container, so it runs after onCreateView.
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
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.layout_acc_pass_reset_success, container, false);

        Helper.setAppBackground(thisView);

        /* link the GUI Members to the layout containers */

        this.container = (LinearLayout) thisView.findViewById(R.id.llContainer);
        // Disables split touches so only one child of the container handles a touch sequence at a
        // time.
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
        // Clears the shared ScreenMgr click guard, which the reset form sets on submit, so taps
        // are accepted again once this screen is showing.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title comes from a resource key and is upper-cased before going to the title bar
        // with a single back icon.
        String titleResource = dataStore.findResourceString("_msg_title_Your_Password_Reset_").toUpperCase();
        Menu.Icon[] icons = new Menu.Icon[] {
                Menu.Icon.IC_BACK,
        };

        Helper.configureTitleBar(getActivity(), view, titleResource, icons);

        TextViewBody verifyMsg = (TextViewBody) view.findViewById(R.id.txtPassResetMsg);
        verifyMsg.setText(DataStore.getInstance().findResourceString("_msg_password_reset_"));

        RelativeLayout tmplRlButton = (RelativeLayout) view.findViewById(R.id.tmplRlButton);
        MaterialItem btnMaterialForm = new MaterialItem(tmplRlButton, MaterialViewType.BUTTON_ACCENT, dataStore.findResourceString("_msg_linktext_proceed_to_login_"), "", false,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates straight away without checking the click-in-progress guard, passing
                // true as the third argument where the reset form's resend link passes false.
                ScreenMgr.getInstance().change(ScreenMgr.Type.LOGIN, null, true);
            }
        });

        Helper.constructMaterialView(getActivity(), btnMaterialForm);

        constructLayout();
    }

}
