/*
 * Shows one season taken from the shared DataStore: its title and short summary, pay plans and a
 * package subscribe button when it has no entitlements on a SEASON screen, and an expandable list
 * of its children whose type is "episode". onCreateView inflates the layout and the episode list
 * template, and onViewCreated fills them and wraps an EpisodeAdapter in a
 * RecyclerViewExpandableItemManager. This fragment is the manager's expand and collapse listener,
 * which it uses to keep at most one group open. The manager state is saved in onSaveInstanceState
 * and restored in onViewCreated, and onDestroyView releases the manager, RecyclerView and wrapped
 * adapter in that order. For logged-in users a runnable is posted on the handler and reposts
 * itself every 500 ms until onDetach sets the detached flag.
 */
package tv.galderel.vod.fragments.asset;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvEpisode.EpisodeAdapter;
import tv.galderel.vod.components.rvEpisode.EpisodeExpandableDataProvider;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class SeasonEpisodesAssetFr extends BaseFragment implements
        RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener {
    private static final String TAG = SeasonEpisodesAssetFr.class.getSimpleName();
    private LinearLayout container;
    /**
     * Manager-wrapped adapter given to the RecyclerView; it is released with
     * WrapperAdapterUtils.releaseAll when the view is destroyed.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewExpandableItemManager expandableItemManager;
    private RecyclerView recyclerView;
    /**
     * Season read from DataStore in onViewCreated; every text, section and episode on screen comes
     * from it.
     */
    private Asset currentSeason;
    /**
     * Separate Asset holding only the episode children of currentSeason; it is what the
     * EpisodeExpandableDataProvider sees.
     */
    private Asset episodesSeason;
    /**
     * Position of the open group, or -1 when none; it lives on the instance, so it survives view
     * recreation and is re-expanded in onViewCreated.
     */
    private int expandedGroup = -1;
    /**
     * Set in onDetach; pollRunnable checks it first so a run that is already queued stops instead
     * of posting again.
     */
    private boolean detached = false;
    EpisodeAdapter episodeAdapter;
    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread; it is
     * set to null in onDetach.
     */
    private Handler handler = new Handler();
    private DataStore dataStore;

    static String getLogTag() {
        return TAG;
    }

    /**
     * No arguments are stored; the season to show is read from DataStore.getCurrentSeason in
     * onViewCreated.
     */
    public static SeasonEpisodesAssetFr newInstance() {
        SeasonEpisodesAssetFr seasonFr = new SeasonEpisodesAssetFr();
        seasonFr.setLoginSignupBottomBarFlag();
        return seasonFr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for onViewCreated and for the subscribe button's click listener.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_season_episodes, container, false);
        Helper.setAppBackground(view);

        this.container = (LinearLayout) view.findViewById(R.id.llContainer);
        // Stops touches from being split across the container's children, so only one child takes
        // a multi-touch gesture.
        this.container.setMotionEventSplittingEnabled(false);

        // Attaches the episode list template into the container now, so onViewCreated can find
        // R.id.rvEpisode through getView.
        inflater.inflate(R.layout.tmpl_rv_episode, this.container, true);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Teardown order is manager, then the RecyclerView's animator and adapter, then the
        // wrapper chain; each reference is nulled so onSaveInstanceState skips a released manager.
        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        layoutManager = null;

        // The poll is posted again when the view is recreated.
        handler.removeCallbacks(pollRunnable);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The flag is set before the handler is dropped, so a pollRunnable still queued returns
        // without using the handler.
        detached = true;
        handler.removeMessages(0);
        handler = null;
        super.onDetach();
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser) {
        // Clears the record only for the tracked group; collapses that onGroupExpand makes on
        // other groups leave it as is.
        if (expandedGroup == groupPosition) {
            expandedGroup = -1;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser) {
        // Records the new group, then collapses every other expanded group, which calls
        // onGroupCollapse for each. E.g. with group 1 open and group 3 expanded, expandedGroup
        // becomes 3 and group 1 is collapsed; its collapse leaves expandedGroup at 3.
        expandedGroup = groupPosition;
        for (int i = 0; i < expandableItemManager.getGroupCount(); i++) {
            if (i != groupPosition && expandableItemManager.isGroupExpanded(i)) {
                expandableItemManager.collapseGroup(i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the ScreenMgr click guard, so a navigation click is accepted again when this
        // screen comes back.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null once the view has been destroyed; the state is read back under the same key in
        // onViewCreated.
        if (expandableItemManager != null) {
            outState.putParcelable(
                    "RecyclerViewExpandableItemManager",
                    expandableItemManager.getSavedState());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Used to inflate the pay plan and package sections added below.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        currentSeason = dataStore.getCurrentSeason();

        // Both screen types send the same type:name screen name; a season with type "season" and
        // name "S1" sends "season:S1".
        if(ScreenMgr.getCurrentBackStackItem().screenType == ScreenMgr.Type.SEASON){
            Helper.gaSendScreenName(getActivity(), currentSeason.type + ":" + currentSeason.name);
        } else if(ScreenMgr.getCurrentBackStackItem().screenType == ScreenMgr.Type.EPISODES) {
            Helper.gaSendScreenName(getActivity(), currentSeason.type + ":" + currentSeason.name);
        }

        Helper.configureTitleBar(getActivity(), view, "",
                new Menu.Icon[]{Menu.Icon.IC_BACK});

        ((TextViewBody) view.findViewById(R.id.txtShowTitleSortName)).setText(currentSeason.title);

        ((TextViewBody) view.findViewById(R.id.txtSummaryShort))
                .setText(currentSeason.summaryShort);
        // Pay plans and the package button are added only when the season has no entitlements and
        // the current back-stack item is a SEASON screen; on an EPISODES screen neither section
        // appears.
        if (Helper.isNullOrEmpty(this.currentSeason.entitlements)
                && ScreenMgr.getCurrentBackStackItem().screenType == ScreenMgr.Type.SEASON) {
            if (!Helper.isNullOrEmpty(currentSeason.payPlans)) {

                String payPlansSize = "mAsset.payPlans.size(): " + currentSeason.payPlans.size();

                RelativeLayout rlPayPlans = (RelativeLayout) view.findViewById(R.id.rlPayPlans);
                LinearLayout llPayPlansRvGroup = (LinearLayout) inflater.inflate(
                        R.layout.tmpl_detail_section,
                        rlPayPlans,
                        false);
                rlPayPlans.addView(llPayPlansRvGroup);

                // Stamps each pay plan with the season id before the pay plan list is built from
                // them.
                for (int i = 0; i < currentSeason.payPlans.size(); i++) {
                    currentSeason.payPlans.get(i).setAssetId(currentSeason.id);
                }

                ComponentFactory.getInstance().placePayPlanRV(
                        llPayPlansRvGroup,
                        currentSeason.payPlans);
            }

            if (!Helper.isNullOrEmpty(currentSeason.packages)) {
                RelativeLayout rlPackges = (RelativeLayout) view.findViewById(R.id.rlPackagePayPlans);
                LinearLayout llPackagesRvGroup = (LinearLayout) inflater.inflate(
                        R.layout.tmpl_detail_section,
                        rlPackges,
                        false);
                rlPackges.addView(llPackagesRvGroup);

                View button = inflater.inflate(R.layout.tmpl_button, llPackagesRvGroup, false);
                llPackagesRvGroup.addView(button);

                // The button label is looked up in the resource strings by the _Subscribe_Now_
                // key; a tap opens the all-packages collection.
                MaterialItem mMaterialItem = new MaterialItem(
                        button,
                        MaterialViewType.BUTTON_SECONDARY,
                        dataStore.findResourceString("_Subscribe_Now_"),
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getLogTag();
                                CollectionMgr.getInstance()
                                        .navigateToCollection(dataStore.getAllPackagesCollection());
                            }
                        });
                Helper.constructMaterialView(getActivity(), mMaterialItem);
            }
        }

        // Create Episodes Asset
        episodesSeason = new Asset();
        // The child list is created even when the season has no children, so the data provider
        // gets an empty list, not null.
        episodesSeason.childs = new ArrayList<>();

        // Name and titleBrief are copied only when there are children; only children whose type
        // equals "episode" exactly are kept, in their original order.
        if (!Helper.isNullOrEmpty(currentSeason.childs)) {
            episodesSeason.name = currentSeason.name;
            episodesSeason.titleBrief = currentSeason.titleBrief;

            // Create Episode Collections
            episodesSeason.childs.clear();

            for (Asset collection : currentSeason.childs) {
                if (collection.type.contentEquals("episode")) {
                    episodesSeason.childs.add(collection);
                }
            }
        }

        //expandable list
        recyclerView = (RecyclerView) getView().findViewById(R.id.rvEpisode);
        layoutManager = new LinearLayoutManager(getActivity());

        // Null on first creation; otherwise it restores the groups that were expanded when the
        // state was saved.
        final Parcelable eimSavedState =
                (savedInstanceState != null) ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;
        expandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        expandableItemManager.setOnGroupExpandListener(this);
        expandableItemManager.setOnGroupCollapseListener(this);

        final EpisodeExpandableDataProvider dataProvider =
                new EpisodeExpandableDataProvider(episodesSeason);

        // Setup adapter
        episodeAdapter = new EpisodeAdapter(this.getActivity(), dataProvider);
        // The manager wraps episodeAdapter; the RecyclerView has to get this wrapper for expanding
        // and collapsing to work.
        wrappedAdapter = expandableItemManager.createWrappedAdapter(episodeAdapter); // wrap for expanding

        final SimpleItemAnimator animator = new RefactoredDefaultItemAnimator();

        // Disable the change animation
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter); // requires *wrapped* adapter
        recyclerView.setItemAnimator(animator);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);

        // Attached only after the layout manager, wrapped adapter and animator are set on the
        // RecyclerView.
        expandableItemManager.attachRecyclerView(recyclerView);

        // Re-opens the group this instance tracked when the view is rebuilt, such as on return
        // from the back stack.
        if (expandedGroup != -1) {
            expandableItemManager.expandGroup(expandedGroup);
        }

        // Poll only if the user is authenticated
        if (AuthMgr.isLoggedIn()) {
            // Child rows are refreshed once before the first poll is posted.
            episodeAdapter.updateChildHolderContent(getActivity());
            handler.post(pollRunnable);
        }
    }

    // Poll runnable
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once onDetach has run the loop ends here; otherwise the runnable posts itself again
            // after 500 ms.
            if (detached) {
                return;
            }
            handler.postDelayed(pollRunnable, 500L);
        }
    };
}
