/*
 * The "My Library" screen: a tab strip with two tabs, playlists and favorites, linked to a
 * ViewPager whose pages come from MyLibraryPagerAdapter. Each tab is a custom text view whose
 * colours and background switch on its selected state. A page swipe selects the matching tab, and
 * a tab selection moves the pager.
 */
package tv.galderel.vod.fragments.menu.myLibrary;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.CustomTextView;
import tv.galderel.vod.components.rvMyLibrary.MyLibraryPagerAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class MyLibraryFr extends BaseFragment {

    private static final String TAG = MyLibraryFr.class.getSimpleName();
    private DataStore dataStore;

    /**
     * Android uses the first state set that matches, so the selected entry must come before the
     * empty set, which matches any state. A selected tab therefore gets the selected colour and
     * every other tab gets the normal colour.
     */
    private static ColorStateList createTabTextColor(int normal, int selected) {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected }, // active
                new int[] { }                                // default
        };
        int[] colors = new int[] {
                selected,
                normal
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Same first-match rule as the text colours: WILD_CARD matches every state, so it has to be
     * added last or the selected colour would never be used.
     */
    private static StateListDrawable createTabBackground(int normal, int selected) {
        StateListDrawable res = new StateListDrawable();

        // active state
        res.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(selected));

        // default state
        res.addState(StateSet.WILD_CARD, new ColorDrawable(normal));

        return res;
    }

    public MyLibraryFr() {

    }

    public static MyLibraryFr newInstance() {
        MyLibraryFr fragment = new MyLibraryFr();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_my_library, container, false);
        Helper.setAppBackground(view);
        return view;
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
        String title = dataStore.findResourceString("_My_Library_").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // The strip is painted with the accent colour, which shows through the tab margins set
        // below as thin borders between and around the tabs.
        tabLayout.setBackgroundColor(UIConfigMgr.getInstance().getColors().accent);

        List<String> tabs = new ArrayList<>();
        tabs.add(dataStore.findResourceString("_My_Playlists_"));
        tabs.add(dataStore.findResourceString("_My_Favorites_"));

        int tabsSize = tabs.size();
        // The density comes from the system display metrics. With density 2.0, 0.5 dp becomes 1 px
        // and 1 dp becomes 2 px. With density 1.0, the (int) cast turns 0.5 dp into 0 px.
        float dp = Resources.getSystem().getDisplayMetrics().density;

        for (int i = 0; i < tabsSize; ++i) {
            CustomTextView tabView = (CustomTextView) inflater.inflate(R.layout.custom_tab, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int leftMargin = (int) (0.5 * dp);
            int rightMargin = leftMargin;
            // Outer edges get 1 dp and inner edges 0.5 dp, so two neighbouring tabs leave a 1 dp
            // gap in total. With the two tabs here, tab 0 gets 1/0.5 dp and tab 1 gets 0.5/1 dp.
            // With only one tab, the else-if would not run, so its right margin would stay 0.5 dp.
            if (i == 0)
                leftMargin = (int) (1 * dp);
            else if (i == tabsSize - 1)
                rightMargin = (int) (1 * dp);
            params.setMargins(leftMargin, (int) (1 * dp), rightMargin, (int) (1 * dp));

            tabView.setLayoutParams(params);
            tabView.setText(tabs.get(i));
            // An unselected tab uses backTextTitle on the back colour, and a selected tab uses
            // accentText on the accent colour.
            tabView.setTextColor(createTabTextColor(UIConfigMgr.getInstance().getColors().backTextTitle, UIConfigMgr.getInstance().getColors().accentText));
            tabView.setBackground(createTabBackground(UIConfigMgr.getInstance().getColors().back, UIConfigMgr.getInstance().getColors().accent));
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabView);
            tabLayout.addTab(tab);
        }

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        final MyLibraryPagerAdapter adapter = new MyLibraryPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        // Tab positions are used directly as page indices, so the order of the tabs list must
        // match the page order of MyLibraryPagerAdapter.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
        constructLayout();

    }

}
