/*
 * Shows one collection as a page with an optional banner slider, its name and summary, and an
 * expandable list of the collection's package assets. onViewCreated reads the Collection that
 * newInstance stored in the arguments and gathers its "package" assets under one root Asset. That
 * root goes through PackageExpandableDataProvider and PackageAdapter, and the adapter is wrapped
 * by a RecyclerViewExpandableItemManager. The manager's expand and collapse callbacks track the
 * open group in expandedGroup and collapse the others. onSaveInstanceState stores the manager
 * state under the key onViewCreated reads back, and onDestroyView releases the manager, adapter
 * and RecyclerView references.
 */
package tv.galderel.vod.fragments.menu;

import android.content.Context;
import android.os.Bundle;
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
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPackage.PackageAdapter;
import tv.galderel.vod.components.rvPackage.PackageExpandableDataProvider;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

public class PackagesFr extends BaseFragment
        implements RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {

    //  VARIABLES_______________________________________________________________
    private static final String LOG_TAG = PackagesFr.class.getSimpleName();
    private DataStore dataStore;
    private ComponentFactory componentFactory;

    /**
     * Bundle key under which newInstance stores the Collection and onViewCreated reads it back;
     * the Collection must be Serializable for putSerializable.
     */
    protected static final String DESCRIBABLE_KEY = "Collection";

    private Collection collection = null;
    private LinearLayout container;
    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewExpandableItemManager expandableItemManager;
    /**
     * Group position last expanded, or -1 for none; it is an instance field, so a fragment whose
     * view is rebuilt re-expands that group in onViewCreated.
     */
    private int expandedGroup = -1;
    /**
     * Synthetic parent whose childs list holds the package assets; it is the root handed to
     * PackageExpandableDataProvider.
     */
    private Asset rootAsset;

//  CONSTRUCTOR_____________________________________________________________
    public static PackagesFr newInstance(Collection gridColl) {
        final PackagesFr fragment = new PackagesFr();
        fragment.setLoginSignupBottomBarFlag();
        Bundle args = new Bundle();
        args.putSerializable(DESCRIBABLE_KEY, gridColl);
        fragment.setArguments(args);
        return fragment;
    }

//  LIFECYCLE_METHODS_______________________________________________________
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_package, container, false);

        this.container = (LinearLayout) view.findViewById(R.id.llContainer);
        // Stops touches from being split across several children of the container, so only one
        // child receives a multi-touch gesture.
        this.container.setMotionEventSplittingEnabled(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {

        dataStore = DataStore.getInstance();
        componentFactory = ComponentFactory.getInstance();

        // getArguments() is only set when the fragment is built through newInstance; any other
        // construction leaves collection unset here.
        this.collection = (Collection) getArguments().getSerializable(DESCRIBABLE_KEY);
        Helper.setAppBackground(view);

        Helper.configureTitleBar(getActivity(), view, null, new Menu.Icon[] {Menu.Icon.IC_CLOSE});

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The banner template is inflated only when the collection has at least one banner, so an
        // empty list leaves rlBanners unfilled.
        if(collection.banners.size() > 0) {
            final RelativeLayout rlBanners = (RelativeLayout) view.findViewById(R.id.rlBanners);
            inflater.inflate(R.layout.tmpl_banner_slider, rlBanners, true);

            componentFactory.placeBannerSlider(rlBanners, collection.banners);
        }

        // Attaches the shared RecyclerView template to llContainer, so rvCommon can be looked up
        // from the view hierarchy further down.
        inflater.inflate(R.layout.tmpl_rv_common, container, true);

        TextViewBody txtPackageName = (TextViewBody) view.findViewById(R.id.txtPackageName);
        txtPackageName.setText(collection.name);

        TextViewBody txtPackageSummary = (TextViewBody) view.findViewById(R.id.txtPackageSummary);
        txtPackageSummary.setText(collection.summary);

/*  ADAPTER_CONFIGURATION */
        /* create the datastructure(s)  */
        rootAsset = new Asset();
        rootAsset.childs = new ArrayList<>();

        // Only assets whose type is exactly "package" are kept; for assets [package A, movie B,
        // package C] the root's childs become [A, C].
        for(Asset a : collection.assets) {
            if(a.type.contentEquals("package")) {
                rootAsset.name = "";
                rootAsset.titleBrief = "";

                // Each pay plan is tagged with the id of the package asset that owns it.
                for(int i=0; i<a.payPlans.size(); i++) {
                    a.payPlans.get(i).setAssetId(a.id);
                }

                rootAsset.childs.add(a);

                // Runs once per package found, each time with the same collection locationSlug.
                dataStore.setLocationFullPath(collection.locationSlug);
            }
        }

        recyclerView = (RecyclerView) getView().findViewById(R.id.rvCommon);
        layoutManager = new LinearLayoutManager(getActivity());

//      expandableItemManager
        final Parcelable eimSavedState = (savedState != null) ? savedState.getParcelable("RecyclerViewExpandableItemManager") : null;
        expandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);

        expandableItemManager.setOnGroupExpandListener(this);
        expandableItemManager.setOnGroupCollapseListener(this);

        PackageExpandableDataProvider dataProvider = new PackageExpandableDataProvider(rootAsset);

        PackageAdapter expAdapter = new PackageAdapter(dataProvider);

        // wrap for expanding
        wrappedAdapter = expandableItemManager.createWrappedAdapter(expAdapter);
        SimpleItemAnimator animator = new RefactoredDefaultItemAnimator();
        // Change animations are off, so rows whose content changes while groups open and close are
        // not cross-faded.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);

        expandableItemManager.attachRecyclerView(recyclerView);

        // Restores the group that was open when the previous view was destroyed.
        if (expandedGroup != -1) {
            expandableItemManager.expandGroup(expandedGroup);
        }

        // Title for the analytics screen event, derived from the collection's type and slug.
        final String screenTitle = dataStore.findCollectionLocationInRootTree(collection.type, collection.slug);

        //send the analytics
        Helper.gaSendScreenName(getActivity(), screenTitle);
   }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Manager, adapter and view references are released and nulled so the destroyed view
        // hierarchy is not kept alive by this fragment.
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
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser) {
        // Only clears the tracking when the tracked group closes; if group 2 is open and the user
        // expands 5, expandedGroup is already 5 when group 2 collapses, so it stays 5.
        if (expandedGroup == groupPosition) {
            expandedGroup = -1;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser) {
        // Set before the loop, so the collapse callbacks triggered below do not reset it.
        expandedGroup = groupPosition;

        // collapse the other expanded groups
        for (int i = 0; i < expandableItemManager.getGroupCount(); i++) {
            if (i != groupPosition && expandableItemManager.isGroupExpanded(i)) {
                expandableItemManager.collapseGroup(i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The manager is null once the view is destroyed, so the expanded state is only saved
        // while the view exists.
        if (expandableItemManager != null) {
            outState.putParcelable(
                    "RecyclerViewExpandableItemManager",
                    expandableItemManager.getSavedState());
        }
    }
//---------------------------------------------------
}
