/*
 * Shows the setup menu: a title bar with a close icon above a two-entry list built in memory,
 * Language and Tenant Settings. onCreateView inflates the layout and appends the shared list
 * template to llContainer, and onViewCreated then finds the list in that template and binds a
 * GenericAdapter to it. Tapping an entry routes by its slug to ScreenMgr, which changes to the
 * language or tenant settings screen. dataStore is assigned in onCreate, before onViewCreated
 * reads the title from it.
 */
package tv.galderel.vod.fragments.menu.setup;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvGeneric.GenericAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class SetupFr extends BaseFragment {
    /*
     * VARS
     * */
    private static final String logTag = SetupFr.class.getSimpleName();
    private DataStore dataStore;

    /**
     * Holds the shared list template added in onCreateView; onViewCreated finds rvCommon inside
     * it.
     */
    private LinearLayout container;
    private RecyclerView recyclerView;

    /*
     * METHODS
     * */
    public static SetupFr newInstance() {
        SetupFr fragment = new SetupFr();
        fragment.setLoginSignupBottomBarFlag();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_setup, container, false);
        Helper.setAppBackground(view);

        this.container = view.findViewById(R.id.llContainer);
        // With splitting off, a multi-touch gesture is not divided across several children of the
        // container.
        this.container.setMotionEventSplittingEnabled(false);

        // The template is inflated without a parent, so its root layout attributes are not applied
        // and addView gives it the container's default layout params.
        View rvCommon = inflater.inflate(R.layout.tmpl_rv_common, null);
        this.container.addView(rvCommon);

        return view;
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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title comes from the navigation tree entry "setup" and is uppercased. This screen
        // has no fallback, so an empty lookup leaves the title blank.
        String title = dataStore.findCollectionNameInRootTree("nav", "gen", "setup");
        title = title.toUpperCase();

        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[] { Menu.Icon.IC_CLOSE });

        recyclerView = view.findViewById(R.id.rvCommon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setFocusable(false);
        Helper.setDividerDecoration(getActivity(), recyclerView);

        Collection collection = new Collection();
        collection.childs = new ArrayList<>();

        // Each entry has level 0 and a slug. The click handler below matches on that slug, not on
        // the display name, so the two must stay in step when entries are added or renamed.
        Collection col = new Collection();
        col.level = 0;
        col.name = "Language";
        col.slug = "language-settings";
        collection.childs.add(col);

        // The col variable is pointed at a new object before the second entry is filled in, so the
        // first entry already in childs is not overwritten.
        col = new Collection();
        col.level = 0;
        col.name = "Tenant Settings";
        col.slug = "tenant-settings";
        collection.childs.add(col);

        GenericAdapter genericAdapter = new GenericAdapter(getActivity(), collection.childs, new GenericAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(Collection collection) {
                // contentEquals compares the slug's characters exactly. A slug that matches
                // neither branch does nothing, and the third argument to change is false for both
                // screens.
                if (collection.slug.contentEquals("language-settings")) {
                    ScreenMgr.getInstance().change(ScreenMgr.Type.LANGUAGE_SETTINGS, null, false);
                } else if (collection.slug.contentEquals("tenant-settings")) {
                    ScreenMgr.getInstance().change(ScreenMgr.Type.TENANT_SETTINGS, null, false);
                }

                return false;
            }
        });
        recyclerView.setAdapter(genericAdapter);
    }

    @Override
    public void constructLayout() {

    }
}
