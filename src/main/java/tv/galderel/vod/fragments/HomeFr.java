/*
 * Home screen. The children of the footer collection in DataStore become bottom tabs in a
 * TabLayout and pages in a ViewPager through HomePagerAdapter. Both read the same collection, so
 * tab i and page i refer to the same child as long as the collection does not change between the
 * two reads. Picking a tab switches the page, except for the two live items, which start a player
 * activity and then reselect the tab recorded in lastSelectedTabPosition by onTabUnselected.
 * updateLayout separately fills a row of downloaded posters for the logged-in user, or hides it.
 */
package tv.galderel.vod.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavex.hss.HSSDownload;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.rvPoster.HorizontalPosterGridAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.data.models.download.UserBasedAssetCache;
import tv.galderel.vod.exoplayer.ExoPlayerAudioActivity;
import tv.galderel.vod.exoplayer.ExoPlayerVideoActivity;
import tv.galderel.vod.fragments.collection.GenericCollectionFr;
import tv.galderel.vod.fragments.collection.TabCollectionFr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class HomeFr extends BaseFragment
{
    private static final String TAG = HomeFr.class.getSimpleName();

    /**
     * updateLayout fills and shows or hides this view, and does nothing while it is null.
     */
    private View rootView;

    /**
     * Cached DataStore singleton, set in onViewCreated before any tab or listener uses it.
     */
    private DataStore dataStore;

    /**
     * Holds -1 until some tab has been unselected; the live-item handlers reselect the tab at this
     * index, so it must hold a valid position by the time they run.
     */
    private int lastSelectedTabPosition = -1;

    public HomeFr()
    {
        // Required empty public constructor
    }

    public static HomeFr newInstance()
    {
        HomeFr frag = new HomeFr();

        frag.setLoginSignupBottomBarFlag();  //Set this to show 'Login' bottom bar

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_home, container, false);

        return view;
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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        this.dataStore = DataStore.getInstance();
        final DataStore ds = this.dataStore;

        Helper.setAppBackground(view);
        Helper.configureTitleBar(getActivity(), view, null, new Menu.Icon[]{Menu.Icon.IC_MENU, Menu.Icon.IC_MY_LIBRARY});

        final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final TabLayout tabLayout;
        // Clears full-screen window state; on API 16 and later, system UI visibility 0 shows both
        // the status bar and the navigation bar.
        if(Build.VERSION.SDK_INT < 16) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Make sure the navigation bar is visible
            getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
        }
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(UIConfigMgr.getInstance().getColors().back);

        ArrayList<Collection> homeCollections = new ArrayList<Collection>();
        // With no footer collection, the list stays empty: no tabs are built, the strip is hidden
        // below, and the pager reports zero pages.
        Collection collections = ds.findFooterCollection();
        if (collections != null)
        {
            // The same list object as collection.childs, not a copy.
            homeCollections = collections.childs;
        }

        // Index of the home item, or -1 if none. If several children match, every match gets the
        // accent tint at the time it is built, but the last one wins for the initial page.
        int appendedAt = -1;
        for (int i = 0; i < homeCollections.size(); i++)
        {
            Collection collection = homeCollections.get(i);
            if (collection.slug.contentEquals("home-menu-item-mobi"))
            {
                appendedAt = i;
            }

            View tab = inflater.inflate(R.layout.footer_tab, null);
            TextView txtView = (TextView) tab.findViewById(R.id.txtView);
            txtView.setText(collection.name);
            // Selected tabs use the accent color for their text and all other states use the title
            // color; see createTabTextColors for why the order matters.
            ColorStateList csl = createTabTextColors(UIConfigMgr.getInstance().getColors().backTextTitle, UIConfigMgr.getInstance().getColors().accent);
            txtView.setTextColor(csl);

            // Only children with at least one image get an icon, taken from the first image's URL.
            if (collection.images.size() > 0)
            {
                View v = tab.findViewById(R.id.imgView);
                final ImageView imgView = (ImageView) v;

                if (appendedAt == i)
                {
                    imgView.setColorFilter(UIConfigMgr.getInstance().getColors().accent);
                }
                else
                {
                    imgView.setColorFilter(UIConfigMgr.getInstance().getColors().backTextTitle);
                }

                ImageLoader.placeImgFromUrl(imgView, collection.images.get(0).url);
            }

            TabLayout.Tab tabItem = tabLayout.newTab();
            tabItem.setCustomView(tab);
            // The tag lets the listener read the child's slug; the tab's position equals i, which
            // is also the pager page index for that child.
            tabItem.setTag(collection);
            tabLayout.addTab(tabItem);
        }


        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        PagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Swiping selects the matching tab, which runs onTabSelected, so swiping onto a live
        // item's page also starts its player.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        //Click on Tab
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Collection collection = (Collection)tab.getTag();
                // Neither live item stays selected: whether or not a player starts, the previous
                // tab is selected again and the pager keeps its current page.
                if (collection.slug.contentEquals("watch-live-menu-item")) {
                    // If we clicked on "Watch Live", open it in a new activity
                    if (!Helper.isNullOrEmpty(ds.getWatchLiveURL())) {
                        Intent i = new Intent(getActivity(), ExoPlayerVideoActivity.class);
                        i.putExtra("Watch", ds.getWatchLiveURL());
                        getActivity().startActivity(i);
                    }
                    //restore previous selected tab
                    tabLayout.getTabAt(lastSelectedTabPosition).select();
                } else if (collection.slug.contentEquals("listen-live-menu-item-mobi")) {
                    // If we clicked on "Listen Live", open the audio player activity
                    if (!Helper.isNullOrEmpty(ds.getListenLiveSessionInfo())) {
                        Intent i = new Intent(getActivity(), ExoPlayerAudioActivity.class);
                        i.putExtra("SessionInfo", ds.getListenLiveSessionInfo());
                        getActivity().startActivity(i);
                    }
                    //restore previous selected tab
                    tabLayout.getTabAt(lastSelectedTabPosition).select();
                } else {
                    // For a normal tab, the icon turns to the accent color and the pager jumps
                    // straight to that page without animating.
                    View v = tab.getCustomView().findViewById(R.id.imgView);
                    final ImageView imgView = (ImageView) v;
                    imgView.setColorFilter(UIConfigMgr.getInstance().getColors().accent);

                    viewPager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // TabLayout calls unselect before select, so by the time onTabSelected runs this
                // already holds the previous tab's index. When a live tab reverts, the live tab
                // itself is recorded here, and the next switch records the normal tab again.
                View v = tab.getCustomView().findViewById(R.id.imgView);
                final ImageView imgView = (ImageView) v;
                imgView.setColorFilter(UIConfigMgr.getInstance().getColors().backTextTitle);
                //save the selected tab position to be restored later
                lastSelectedTabPosition = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listeners are already registered, so this change goes through onPageSelected and
        // onTabSelected like a tap, and the home tab ends up selected and tinted.
        if (appendedAt != -1)
        {
            viewPager.setCurrentItem(appendedAt);
        }

        // With zero or one child, the tab strip is hidden; a single child's page is still shown.
        if (homeCollections.size() <= 1)
        {
            tabLayout.setVisibility(View.GONE);
        }

        constructLayout();

        //Add Cast Mini-Controller
        if (DeodServiceClient.getInstance().getClient().isCastingAvailable().result)
        {
            RelativeLayout lay = (RelativeLayout) getActivity().findViewById(R.id.rlCastMiniController);
            //Add Mini-Controller if not already added
            if (getActivity().findViewById(R.id.castMiniController) == null)
            {
                lay.addView(inflater.inflate(R.layout.tmpl_cast_mini_controller, lay, false));
                lay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateLayout()
    {
        if (this.rootView == null)
        {
            return;
        }

        //Show/populate 'Downloads', if any, else hide this container
        if (AuthMgr.getInstance().isLoggedIn())
        {
            //If we have some valid download, populate this

            ArrayList<HSSDownload> downloads = DeodServiceClient.getInstance().getClient().getHSSDownloadsByUser(AuthMgr.getCurrentUser());
            // With no downloads for the user, the whole row is hidden.
            if (downloads.size() > 0)
            {
                UserBasedAssetCache cachedAssets = UserDataMgr.getInstance().getAssetCacheByUser(getActivity(), AuthMgr.getCurrentUser());
                ArrayList<Asset> allAssets = new ArrayList<Asset>();

                // Each cached asset is added once for every download whose asset id matches, in
                // cache order. With cache [5, 7] and downloads for 7 and 9, the result is [7]. A
                // null cache gives an empty list, but the row is still made visible.
                if (cachedAssets != null) {
                    for (Asset asset : cachedAssets.assets) {
                        for (HSSDownload item : downloads) {
                            // Every download's extra must be a DownloadableVideoData, or this cast
                            // throws.
                            DownloadableVideoData data = (DownloadableVideoData) item.getSerializableExtra();
                            if (data.asset.id == asset.id) {
                                allAssets.add(asset);
                            }
                        }
                    }
                }

                RecyclerView rvContinue = (RecyclerView) rootView.findViewById(R.id.rvPosterGrid);
                RecyclerView.Adapter adapter = new HorizontalPosterGridAdapter(getActivity(), allAssets.size(), allAssets, new HorizontalPosterGridAdapter.OnItemClickListener()
                {
                    @Override
                    public boolean onListItemClick(Asset asset)
                    {
                        String logTag = getLogTag();
                        String logMessage = "onListItemClick: " + asset.imgUrl;

                        // Taps are ignored while ScreenMgr reports a click in progress; a tap that
                        // is handled sets that state first.
                        if (!ScreenMgr.getInstance().isClickInProgress())
                        {
                            ScreenMgr.getInstance().setClickInProgress();

                            // The 'More' item opens the downloads screen, any other item opens its asset
                            if (asset.id == 100000 && asset.name.contentEquals(DataStore.getInstance().findResourceString("_More_")))
                            {
                                ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOADS, null, false);
                            }
                            else
                            {
                                NavAssetMgr.getInstance().getAsset(asset.id);
                            }
                        }

                        // Returns false for every tap, whether it was handled or ignored.
                        return false;
                    }
                });

                rvContinue.setAdapter(adapter);


                rootView.setVisibility(View.VISIBLE);
            }
            else
            {
                rootView.setVisibility(View.GONE);
            }
        }
        else
        {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void constructLayout()
    {
    }

    static String getLogTag()
    {
        return TAG;
    }

    /**
     * FragmentStatePagerAdapter destroys page fragments that go off screen and keeps their saved
     * state. Each call reads the footer collection again, so the page count follows DataStore.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter
    {

        public HomePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            Collection collection = DataStore.getInstance().findFooterCollection();

            if (collection == null)
            {
                // Zero pages matches the empty tab list built when the collection is missing.
                return 0;
            }

            return collection.childs.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            Collection collection = DataStore.getInstance().findFooterCollection();

            if (collection == null)
            {
                // Reached only if the collection disappears after getCount has reported pages.
                return null;
            }

            Collection footerCollection = collection.childs.get(position);

            // Only "gen" and "tab" children produce a content page; other children get an empty one.
            if(footerCollection.type.contentEquals("gen") )
            {
                Fragment fragment = GenericCollectionFr.newInstance(footerCollection, true);

                return fragment;
            } else if (footerCollection.type.contentEquals("tab"))
            {
                return TabCollectionFr.newInstance(footerCollection, true);
            }

            // A blank fragment keeps page indexes aligned with tab indexes for live items and
            // unknown types.
            return new Fragment();
        }
    }

    /**
     * ColorStateList uses the first state set that matches, so the selected entry must come before
     * the empty catch-all; in the reverse order, the default color would always win.
     */
    private static ColorStateList createTabTextColors(int mDefaultTextColor, int mSelectedTextColor) {
        ColorStateList tabTextColors = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        }, new int[]{mSelectedTextColor, mDefaultTextColor});
        return tabTextColors;
    }

}
