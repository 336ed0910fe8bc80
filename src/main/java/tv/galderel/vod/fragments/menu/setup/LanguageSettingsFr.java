/*
 * Shows a language choice screen: a title bar with a back icon above a list built in memory with
 * one fixed entry, English with slug "en". onCreateView inflates the layout and appends the shared
 * list template to llContainer, and onViewCreated then finds the list in that template and binds a
 * GenericAdapter to it. The click handler only pops the back stack, so picking the entry closes
 * the screen and records nothing. dataStore is assigned in onCreate, before onViewCreated reads
 * the title from it.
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

public class LanguageSettingsFr extends BaseFragment {
    /*
     * VARS
     * */
    private static final String logTag = LanguageSettingsFr.class.getSimpleName();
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
    public static LanguageSettingsFr newInstance() {
        LanguageSettingsFr fragment = new LanguageSettingsFr();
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
        View view = inflater.inflate(R.layout.layout_setup_language, container, false);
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
        // The title comes from the navigation tree and is uppercased. When the lookup returns an
        // empty string, for example "", it stays "" after toUpperCase and the resource string is
        // used instead, without uppercasing.
        String title = dataStore.findCollectionNameInRootTree("nav", "gen", "language-settings");
        title = title.toUpperCase();

        if(title.isEmpty()) {
            title = dataStore.findResourceString("_Language_Settings_");
        }

        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[] { Menu.Icon.IC_BACK });

        recyclerView = view.findViewById(R.id.rvCommon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Nested scrolling and touch splitting are also turned off so the list scrolls and takes
        // touches as a single block.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setFocusable(false);
        Helper.setDividerDecoration(getActivity(), recyclerView);

        // The list is built locally as a parent Collection whose childs list holds the entries;
        // only childs reaches the adapter.
        Collection collection = new Collection();
        collection.childs = new ArrayList<>();

        Collection col = new Collection();
        col.level = 0;
        col.name = "English";
        col.slug = "en";
        collection.childs.add(col);

        GenericAdapter genericAdapter = new GenericAdapter(getActivity(), collection.childs, new GenericAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(Collection collection) {
                // Any tap, whatever entry it hits, simply returns to the previous screen.
                ScreenMgr.getInstance().popBackStack();

                return false;
            }
        });
        recyclerView.setAdapter(genericAdapter);
    }

    @Override
    public void constructLayout() {

    }
}
