/*
 * Shows the children of a collection as swipeable tabs, with each page a GenericCollectionFr whose
 * own title bar is hidden. Tab i and pager page i both come from index i of mCollection.childs, so
 * the tab count and the page count always match. Two listeners keep them in step: swiping a page
 * moves the tab selection, and selecting a tab scrolls the pager to that position. Arguments are
 * written by newInstance and read back in onViewCreated before anything is built.
 */
package tv.galderel.vod.fragments.collection;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.CustomTextView;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class TabCollectionFr extends BaseFragment
{
    /**
     * The argument key is shared by newInstance and onViewCreated.
     */
    protected static final String DESCRIBABLE_KEY = "Collection";                        // getArgument() key
    private static final String className = TabCollectionFr.class.getSimpleName();       // save class name
    protected LinearLayout llContainer;                                                  // fragments' container widget
    /**
     * Set in onViewCreated and read by the pager adapter, so the adapter must not be asked for
     * pages before the view is created.
     */
    protected Collection mCollection;                                                    // the collection to render
    protected DataStore ds;                                                              // reference of data store

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ds = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only inflates the layout; tabs and pager are wired in onViewCreated, once the arguments
        // are read.
        View v = inflater.inflate(R.layout.layout_collection_tab, container, false);
        Helper.setAppBackground(v);

        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // reset click in progress flag to help in stabilize navigation
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        // get view arguments and save them in class member variables
        mCollection = (Collection) getArguments().getSerializable(DESCRIBABLE_KEY);
        // Defaults to false, so the title bar shows when the argument is absent.
        boolean isTitleHidden = getArguments().getBoolean("IsTitleHidden", false);

        // configure title-bar
        v.findViewById(R.id.rlTitle).setVisibility(isTitleHidden ? View.GONE : View.VISIBLE);
        Helper.configureTitleBar(getActivity(), v, null, new Menu.Icon[]{Menu.Icon.IC_BACK});

        // get reference of layout inflater
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // get reference of tab layout and set styles
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        // Tab strip colors come from the shared UI configuration rather than from the layout file.
        tabLayout.setBackgroundColor(UIConfigMgr.getInstance().getColors().back);
        tabLayout.setSelectedTabIndicatorColor(UIConfigMgr.getInstance().getColors().accent);

        // add tabs to tab layout
        for(int i = 0; i < mCollection.childs.size(); i++)
        {
            // Children are read in list order, so tab order follows the collection's child order.
            Collection collection = mCollection.childs.get(i);

            // Inflated without a parent because the TabLayout attaches the view itself through
            // setCustomView.
            CustomTextView tabTitle = (CustomTextView) li.inflate(R.layout.custom_tab, null);
            tabTitle.setText(collection.name);
            tabTitle.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(tabTitle);
            // The tag keeps the child collection on the tab.
            tab.setTag(collection);
            tabLayout.addTab(tab);
        }

        // get reference of view pager and create pager adapter
        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        // The child fragment manager nests the pages inside this fragment. The state adapter can
        // destroy off-screen pages and keep only their saved state.
        final TabCollectionPagerAdapter adapter = new TabCollectionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Swiping a page updates the highlighted tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selecting a tab moves the pager; together with the listener above, the two stay in sync
        // in both directions.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Passing true makes the pager animate the scroll to the selected page.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            // Unselect and reselect need no action.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // render collection's layout
        constructLayout();
    }

    /**
     * Shows the title bar by default.
     */
    public static TabCollectionFr newInstance(Collection collection)
    {
        return newInstance(collection, false);
    }

    /**
     * Stores the collection and the title flag in the arguments so they survive recreation of the
     * fragment.
     */
    public static TabCollectionFr newInstance(Collection collection, boolean isTitleHidden)
    {
        TabCollectionFr fr = new TabCollectionFr();

        // set flag that allows showing bottom bar if user is not logged in
        fr.setLoginSignupBottomBarFlag();

        // set arguments
        Bundle args = new Bundle();
        args.putSerializable(DESCRIBABLE_KEY, collection);
        args.putBoolean("IsTitleHidden", isTitleHidden);
        fr.setArguments(args);

        // return newly created instance of fragment
        return fr;
    }

    // pager adapter that creates a generic collection fragment for each child collection
    private class TabCollectionPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Receives the child fragment manager from onViewCreated.
         */
        public TabCollectionPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // Equals the number of tabs added, since both come from mCollection.childs.
            return mCollection.childs.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            Collection collection = mCollection.childs.get(position);
            // The title is hidden because the tab already shows the child's name. Example: tapping
            // tab 2 shows a page built from childs.get(2).
            return GenericCollectionFr.newInstance(collection, true);
        }
    }
}
