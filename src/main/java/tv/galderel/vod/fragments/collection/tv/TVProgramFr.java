/*
 * Shows the details of one EPG event: channel name, program title, time range, summaries, a play
 * button, purchase options, a reminder toggle and a share button. All data comes from the active
 * event, channel and program that DataStore holds when onViewCreated runs. onViewCreated builds
 * the views and then calls constructLayout to size the columns by screen orientation. In portrait,
 * the actions go into the bottom container and the left column fills the width; in landscape, they
 * go into a right column taking 40%. updateLayout rebuilds only the reminder button and runs again
 * after each reminder request completes.
 */
package tv.galderel.vod.fragments.collection.tv;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.EPGEvent;
import tv.galderel.vod.data.models.api.PayPlan;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.DateUtils;
import tv.galderel.vod.utilities.Helper;

// Fragment showing the details of a TV program
public class TVProgramFr extends BaseFragment {
    private static final String TAG = TVProgramFr.class.getSimpleName();
    private DataStore dataStore;

    private LinearLayout container;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    private LinearLayout leftLayout;
    private LinearLayout actionContainer;
    private LinearLayout reminderContainer;
    /**
     * The reminder button currently shown, kept so updateLayout can remove it before adding a new
     * one.
     */
    private View reminderButton;

    /**
     * Re-read from UserDataMgr on each updateLayout; the click handler uses it to choose between
     * setting and deleting the reminder.
     */
    private boolean reminderSet;
    /**
     * The channel, program and event are copied from DataStore in onViewCreated; the layout and
     * the reminder logic dereference all three.
     */
    private Asset activeChannel;
    private Asset activeProgram;
    private EPGEvent activeEvent;

    public static TVProgramFr newInstance() {

        // No arguments are passed; the screen depends entirely on the DataStore's active event,
        // channel and program.
        TVProgramFr fragment = new TVProgramFr();
        fragment.setLoginSignupBottomBarFlag();
        return fragment;
    }
    public TVProgramFr() {
        // Constructor is empty
    }

    // Construct the parent Layout
    @Override
    public void constructLayout() {
        // Sizes the two center columns; it needs leftColumn and rightColumn, which onViewCreated
        // finds before calling it.
        int screenOrientation = DisplayMgr.getInstance().getScreenOrientation();

        // circa standard padding from each side
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // floor(x + 0.5) rounds the padding to the nearest pixel, e.g. 31.5 px becomes 32.
            // With a 1080 px screen, detailsWidth is 1080 - 64 = 1016.
            int widthOffset = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
            int detailsWidth = (DisplayMgr.getInstance().getScreenW() - widthOffset * 2);

            // The left column takes the full available width, the right column is hidden
            double vodDetailsLeftColumnW = detailsWidth * 1;
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    (int)vodDetailsLeftColumnW,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            leftColumn.setLayoutParams(leftParams);
            // The right column is hidden in portrait because onViewCreated places the actions in
            // the bottom container there.
            rightColumn.setVisibility(View.GONE);

        } else {
            // circa standard padding from each side
            int widthOffset = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
            int detailsWidth = (DisplayMgr.getInstance().getScreenW() - widthOffset * 2);

            // The left column takes 60% of the available width whereas the right column takes 40%
            double vodDetailsLeftColumnW = detailsWidth * 0.6;
            // Example: a 1920 px screen with 32 px padding gives detailsWidth 1856. The left
            // column gets 1113 px (1113.6 truncated) and the right column 742 px (742.4
            // truncated), so one pixel is lost to truncation.
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    (int)vodDetailsLeftColumnW,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            leftColumn.setLayoutParams(leftParams);
            rightColumn.setVisibility(View.VISIBLE);

            double vodDetailsRightColumnW = detailsWidth * 0.4;
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                    (int)vodDetailsRightColumnW,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            rightColumn.setLayoutParams(rightParams);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before view creation, because onViewCreated reads the active items and resource
        // strings from it.
        dataStore = DataStore.getInstance();
    }

    // Inflates the fragment layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the content is built in onViewCreated once the DataStore's
        // active items are read.
        View myView = inflater.inflate(R.layout.layout_program_details, container, false);
        Helper.setAppBackground(myView);

        this.container = (LinearLayout) myView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        return myView;
    }

    // Called when the fragment instance is no longer attached to its activity
    @Override
    public void onDetach() {
        // Nothing beyond the base class happens on detach. Reminder callbacks check getActivity()
        // themselves.
        super.onDetach();
    }

    // Called if the fragment is visible to the user and can interact
    @Override
    public void onResume() {
        // Clears the shared click flag so taps are accepted again when the screen returns.
        super.onResume();

        // reset clickInProgress so that clicks are accepted again
        ScreenMgr.getInstance().resetClickInProgress();
    }
    /**
     * The active event, channel and program must all be non-null, since each is dereferenced while
     * the views are built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read EPGEvent from Global State
        activeEvent = dataStore.getActiveEvent();
        // Read TV Channel from Global State
        activeChannel = dataStore.getActiveChannel();
        // Read Asset from Global State
        activeProgram = dataStore.getActiveProgram();

        String title = dataStore.findResourceString("_Program_").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK} );

        // Layout inflater, component factory and the containers of the base layout
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ComponentFactory factory = ComponentFactory.getInstance();

        LinearLayout topContainer = (LinearLayout) view.findViewById(R.id.llTop);
        LinearLayout centerContainer = (LinearLayout) view.findViewById(R.id.llCenter);
        leftColumn = (LinearLayout) view.findViewById(R.id.llCenterLeft);
        rightColumn = (LinearLayout) view.findViewById(R.id.llCenterRight);
        LinearLayout bottomContainer = (LinearLayout) view.findViewById(R.id.llBottom);

        // The text always goes into the left column. The action area is the bottom container in
        // portrait and the right column in landscape, which matches the sizing in constructLayout.
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            leftLayout = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            actionContainer = (LinearLayout) view.findViewById(R.id.llBottom);
        } else {
            leftLayout = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            actionContainer = (LinearLayout) view.findViewById(R.id.llCenterRight);
        }

        // Tmpl Body title
        LinearLayout newView = (LinearLayout) inflater.inflate(R.layout.tmpl_text_body_title, leftLayout, false);
        // Only the first title has its padding removed; the program title below keeps the
        // template's padding.
        newView.setPadding(0, 0, 0, 0);
        TextViewBodyTitle textViewTitle = (TextViewBodyTitle) newView.findViewById(R.id.txtBodyTitle);
        textViewTitle.setText(activeChannel.name);
        leftLayout.addView(newView);

        // Tmpl Body title
        newView = (LinearLayout) inflater.inflate(R.layout.tmpl_text_body_title, leftLayout, false);
        TextViewBodyTitle title2 = (TextViewBodyTitle) newView.findViewById(R.id.txtBodyTitle);
        title2.setText(activeProgram.title);
        title2.setCustomFont(getActivity(), "MONTSERRAT_LIGHT");
        leftLayout.addView(newView);

        // Sub Title Layout
        TextViewBody textViewSubTitle = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, leftLayout, false);
        textViewSubTitle.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
        textViewSubTitle.setText(dataStore.findResourceString("_synopsis_"));
        // Set Date and Time text
        String date = DateUtils.parseISO8601(activeEvent.startDate,"dd.MM.yyyy . EEEE . HH.mm") + DateUtils.parseISO8601(activeEvent.endDate,". HH.mm");
        // This replaces the label text set just above. With the given patterns, the result is the
        // day, month, year, weekday and start time, followed by ". " and the end time, e.g. ending
        // in "20.15. 21.00".
        textViewSubTitle.setText(date);

        leftLayout.addView(textViewSubTitle);

        // Tmpl Body AssetDetails
        if (!Helper.isNullOrEmpty(activeProgram.summaryShort)) {
            newView = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, leftLayout, false);
            // Inflated without a parent, so its layout params are assigned when it is added to
            // newView.
            TextViewBody tvAssetDetail = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
            tvAssetDetail.setText(activeProgram.summaryShort);

            newView.addView(tvAssetDetail);
            bottomContainer.addView(newView);
        }

        // Video button for VOD
        factory.placeVideoButtonRV(actionContainer, activeChannel);

        // The channel counts as entitled unless its entitlements list is null or empty. Only an
        // unentitled channel gets the pay plan and bundle sections.
        boolean lHasEntitlement = true;
        // Entitled/unlocked content
        if (Helper.isNullOrEmpty(activeChannel.entitlements)) {
            lHasEntitlement = false;
        }

        if (lHasEntitlement == false){
            // Pay plans of the channel
            if (!Helper.isNullOrEmpty(activeChannel.payPlans)){
                String payPlansSizeText = "mAsset.payPlans size: " + activeChannel.payPlans.size();

                newView = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, actionContainer, false);
                actionContainer.addView(newView);
                // Each of the channel's own plans is stamped with the channel id before
                // placePayPlanRV shows them.
                for (int i = 0; i < activeChannel.payPlans.size(); i++) {
                    activeChannel.payPlans.get(i).setAssetId(activeChannel.id);
                }

                factory.placePayPlanRV(newView, activeChannel.payPlans);
            }

            //bundles
            ArrayList<Asset> bundles = activeChannel.packages;
            if (!Helper.isNullOrEmpty(bundles)){
                newView = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, actionContainer, false);
                actionContainer.addView(newView);

                // one bundle could have more than one payPlan
                ArrayList<PayPlan> payPlansRV = new ArrayList<>();
                // Flattens the plans of all bundles into one list and tags each plan with its own
                // bundle's id; bundles whose payPlans is null are skipped. Example: bundles with 2
                // and 1 plans give 3 entries. The section is added even if this list stays empty.
                for (Asset bundle : bundles) {
                    if (bundle.payPlans == null) continue;
                    for (PayPlan payPlan : bundle.payPlans) {
                        payPlan.setAssetId(bundle.id);
                        payPlansRV.add(payPlan);
                    }
                }

                if (payPlansRV.size() > 0) {
                    factory.placePayPlanRV(newView, payPlansRV);
                }
            }
        }
        // Reminder section
        reminderContainer = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, actionContainer, false);
        // The reminder section is added before updateLayout, because updateLayout puts its button
        // into reminderContainer.
        actionContainer.addView(reminderContainer);
        updateLayout();

        newView = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, actionContainer, false);
        actionContainer.addView(newView);
        // Share button: the link is built from the program's id and slug when tapped.
        View newView1 = inflater.inflate(R.layout.tmpl_button, newView, false);
        newView.addView(newView1);
        MaterialItem materialItem = new MaterialItem(
                newView1,
                MaterialViewType.BUTTON_SECONDARY,
                dataStore.findResourceString("_Share_"),
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getLogTag();
                        // The link joins the server URI, the language, "/search/", the program id,
                        // "/" and the slug.
                        String shareUri = DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/search/" + activeProgram.id + "/" + activeProgram.slug;

                        Helper.sendLinkToShareOptions(getActivity(), shareUri);
                    }
                }
        );

        Helper.constructMaterialView(getActivity(), materialItem);
        // When present, the long summary goes below the short one in the bottom container, under a
        // localized synopsis label.
        if (!Helper.isNullOrEmpty(activeProgram.summaryLong)) {
            // Tmpl asset detail
            newView = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, leftLayout, false);
            TextViewBody tvLabel = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, newView, false);
            tvLabel.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            tvLabel.setText(dataStore.findResourceString("_synopsis_"));

            newView.addView(tvLabel);
            TextViewBody tvAssetDetail = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
            tvAssetDetail.setText(activeProgram.summaryLong);

            newView.addView(tvAssetDetail);
            bottomContainer.addView(newView);
        }

        // Clears the shared click flag once the screen is built, as onResume also does.
        ScreenMgr.getInstance().resetClickInProgress();

        // Column sizing runs last, after every section has been added.
        constructLayout();

        // The analytics screen name is the program's type and name joined by a colon.
        String screenName = activeProgram.type + ":" + activeProgram.name;
        Helper.gaSendScreenName(getActivity(), screenName);
    }

    /**
     * Rebuilds only the reminder button: the old one is removed, and a new one is added only when
     * the user is logged in and the event starts strictly after now. An event that has already
     * started, or a logged-out user, leaves the section empty.
     */
    @Override
    public void updateLayout() {
        // clear container
        if (reminderButton != null) {
            reminderContainer.removeView(reminderButton);
        }

        long timeNow = DateUtils.getUTCUnixTs();
        long timeStart = DateUtils.ISO8601ToUnixTs(activeEvent.startDate);

        if (AuthMgr.isLoggedIn() && timeStart > timeNow) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            reminderButton = inflater.inflate(R.layout.tmpl_button, reminderContainer, false);
            reminderContainer.addView(reminderButton);

            // The stored reminder state for this event id decides both the label and the action of
            // the new button.
            reminderSet = UserDataMgr.getInstance().isReminderExist(getActivity(), activeEvent.id);

            String reminderLabel = reminderSet ? dataStore.findResourceString("_Remove_Reminder_") : dataStore.findResourceString("_Set_Reminder_");

            MaterialItem materialItem = new MaterialItem(
                    reminderButton,
                    MaterialViewType.BUTTON_SECONDARY,
                    reminderLabel,
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The choice between set and delete follows reminderSet as it stands
                            // at tap time. Both requests go to AccountMgr with this event's id.
                            if (!reminderSet) {
                                getLogTag();
                                AccountMgr.getInstance().setReminder(activeEvent.id, new AccountMgr.OnTaskCompleted() {
                                    @Override
                                    public void OnTaskCompleted(boolean result) {
                                        // The result is not checked; the button is rebuilt from
                                        // whatever state is stored, unless the screen has been left.
                                        if (getActivity() != null)
                                            updateLayout();
                                    }
                                });
                            } else {
                                getLogTag();
                                AccountMgr.getInstance().deleteReminder(activeEvent.id, new AccountMgr.OnTaskCompleted() {
                                    @Override
                                    public void OnTaskCompleted(boolean result) {
                                        // updateLayout is skipped once the fragment has no
                                        // activity, since it needs getActivity() to inflate the
                                        // button.
                                        if (getActivity() != null)
                                            updateLayout();
                                    }
                                });
                            }
                        }
                    }
            );

            // 2 dp is converted to pixels and applied as the bottom padding of the reminder
            // section.
            int rightPadding = (int)DisplayMgr.convertDpToPixel(2, getActivity());
            reminderContainer.setPadding(0,0,0,rightPadding);

            Helper.constructMaterialView(getActivity(), materialItem);
        }
    }

    /**
     * Returns the simple class name held in TAG.
     */
    static String getLogTag() {
        return (TAG);
    }
}
