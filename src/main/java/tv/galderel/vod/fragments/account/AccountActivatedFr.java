/*
 * Shows a pop-up confirming that an account was activated, with a localized title, a message and
 * one accent button that switches to the login screen. onCreateView inflates the layout and keeps
 * its container. constructLayout then sizes that container by orientation. onViewCreated fills the
 * texts, builds the button and calls constructLayout last. onResume clears ScreenMgr's
 * click-in-progress flag so that taps are accepted again when this screen comes back.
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

public class AccountActivatedFr extends BaseFragment {
    private static final String TAG = AccountActivatedFr.class.getSimpleName();

    public static AccountActivatedFr newInstance() {
        AccountActivatedFr fragment = new AccountActivatedFr();

        fragment.setPopUpFlag();

        return fragment;
    }

    private DataStore dataStore;
    private LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_acc_activated, container, false);
        Helper.setAppBackground(rootView);
        // Kept for constructLayout. Splitting is disabled so that a multi-touch gesture is not
        // divided between two children.
        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);
        return rootView;
    }

    @Override
    public void constructLayout() {
        // In portrait the container fills the screen from the top. In landscape its width comes
        // from DisplayMgr.calculatePopUpW, it is centred horizontally and it keeps full height.
        // Both branches use FrameLayout params, which assumes the container's parent is a
        // FrameLayout.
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

        // Clears the shared flag so that a click made on another screen does not block this
        // screen's button.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        String title = dataStore.findResourceString("_msg_title_account_activated_").toUpperCase();

        Helper.configureTitleBar(getActivity(), rootView, title, Menu.Icon.IC_CLOSE);

        TextViewBody txtActivatedMsg = (TextViewBody) rootView.findViewById(R.id.txtActivatedMsg);
        txtActivatedMsg.setText(DataStore.getInstance().findResourceString("_msg_Account_Activated_"));

        RelativeLayout tmplRlButton = (RelativeLayout) rootView.findViewById(R.id.tmplRlButton);
        // A tap asks ScreenMgr to switch to the LOGIN screen with no data.
        // Helper.constructMaterialView then builds the item into the template layout.
        MaterialItem logInButton = new MaterialItem(tmplRlButton, MaterialViewType.BUTTON_ACCENT,
                dataStore.findResourceString("_msg_linktext_proceed_to_login_"),
                "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenMgr.getInstance().change(ScreenMgr.Type.LOGIN, null, true);
            }
        });

        Helper.constructMaterialView(getActivity(), logInButton);

        // Runs last because it needs container, which onCreateView sets.
        constructLayout();
    }
}
