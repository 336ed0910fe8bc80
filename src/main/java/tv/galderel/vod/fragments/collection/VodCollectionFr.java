/*
 * Renders one VOD collection as an optional banner slider, an optional genre dropdown and a
 * vertical poster grid, all rebuilt into the container by constructLayout. Tapping the dropdown
 * builds a GenreList and asks ScreenMgr for the genre filter screen. That screen later calls
 * update with the chosen name, which stores it as the active genre, changes the dropdown text and
 * has NavAssetMgr filter the grid's assets. Dropdown and poster taps go through ScreenMgr's
 * click-in-progress flag, which onResume clears again. The poster adapter is dropped in
 * onViewCreated and then reused by later constructLayout calls.
 */
package tv.galderel.vod.fragments.collection;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.GenreList;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class VodCollectionFr extends BaseFragment
{
    private static final String className = VodCollectionFr.class.getSimpleName();

    private DataStore dataStore;
    private Collection collection;
    private RecyclerView posterRecyclerView;
    /**
     * Cached so that repeated constructLayout calls reuse one adapter; onViewCreated sets it to
     * null so that a new view gets a fresh one.
     */
    private VerticalPosterGridAdapter posterAdapter;
    /**
     * Set only when the dropdown is rendered; update writes the chosen genre into it.
     */
    private TextViewBody dropdownText;
    private LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Later reads go through this reference, apart from the resource lookup in the dropdown
        // handler.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layout_collection_vod, container, false);
        Helper.setAppBackground(v);

        // fragments container
        this.container = (LinearLayout) v.findViewById(R.id.llContainer);
        // Keeps a multi-touch gesture on one child, such as the banner or the grid.
        this.container.setMotionEventSplittingEnabled(false);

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
        // retrieve view arguments
        collection = (Collection) getArguments().getSerializable("Collection");

        // construct view's title bar
        Helper.configureTitleBar(getActivity(), v, null, new Menu.Icon[]{Menu.Icon.IC_BACK});

        // render views of vod collection
        posterAdapter = null;
        // Runs after the arguments are read, because every section depends on the collection.
        constructLayout();
    }

    @Override
    public void constructLayout()
    {
        // remove all views from the container
        container.removeAllViews();

        // Both the banner and the dropdown templates are inflated through this inflater.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ComponentFactory cf = ComponentFactory.getInstance();

        // render banner slider
        if(collection.bannerCount > 0)
        {
            // inflate page template into the fragments container
            inflater.inflate(R.layout.tmpl_banner_slider, container, true);

            // place banner slider
            cf.placeBannerSlider(container, collection.banners);
        }

        // get genres of currently displaying collection
        if(!Helper.isNullOrEmpty(collection.genres) && collection.genreFilter)
        {
            // inflate drop down template from xml
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tmpl_dropdown, container, false);
            // Inflating with attachToRoot false returns the template's own root rather than the
            // container, so it can be cast and then added by hand.
            container.addView(rl);

            // The dropdown starts out showing the collection's current active genre.
            MaterialItem dropdownItem = new MaterialItem(rl, MaterialViewType.DROPDOWN_DOWN_ARROW, collection.getActiveGenre(), true, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Ignores the tap while another navigation click is being handled. The flag is
                    // cleared again in onResume.
                    if(!ScreenMgr.getInstance().isClickInProgress())
                    {
                        ScreenMgr.getInstance().setClickInProgress();
                        getClassName();

                        // create genre list and pass it to the genre filter screen
                        GenreList genreList = new GenreList();

                        genreList.activeGenre = collection.getActiveGenre();
                        Genre allGenre = new Genre();
                        // Example: genres [Drama, Comedy] give the list [All Genres, Drama,
                        // Comedy], with the synthetic entry always first.
                        allGenre.name = DataStore.getInstance().findResourceString("_All_Genres_");
                        allGenre.slug = "_all_genres_";

                        genreList.genres.add(allGenre);

                        for(Genre genre : collection.genres)
                            genreList.genres.add(genre);

                        // Hands the list to ScreenMgr, which opens the genre filter screen.
                        ScreenMgr.getInstance().change(ScreenMgr.Type.GENRE_FILTER, genreList, false);
                    }
                }
            });
            Helper.constructMaterialView(getActivity(), dropdownItem);

            // Kept so that update can change the shown text without a rebuild.
            dropdownText = (TextViewBody) rl.findViewById(R.id.txtDropdown);
        }

        // render vertical poster grid if collection contains assets
        if(collection.assetCount > 0)
        {
            // Created only once, so later rebuilds keep the same adapter and its click handler.
            if(posterAdapter == null)
                posterAdapter = new VerticalPosterGridAdapter(getActivity(), collection.assets, new VerticalPosterGridAdapter.OnItemClickListener()
                {
                    @Override
                    public boolean onListItemClick(Asset asset)
                    {
                        if(!ScreenMgr.getInstance().isClickInProgress())
                        {
                            ScreenMgr.getInstance().setClickInProgress();
                            // Loading the asset by id is left to NavAssetMgr; the flag set above
                            // blocks repeated taps until it is cleared.
                            NavAssetMgr.getInstance().getAsset(asset.id);
                        }

                        return false;
                    }
                });
            // The returned RecyclerView is kept so that update can filter its contents.
            posterRecyclerView = cf.placeVerticalPosterRV(collection, container, posterAdapter);
        }

        // send analytics for selected parent collection
        String path = dataStore.findCollectionLocationInRootTree(collection.type, collection.slug);
        // The collection's location in the root tree is sent as the analytics screen name.
        Helper.gaSendScreenName(getActivity(), path);
    }

    /**
     * Expects both the dropdown and the poster grid to have been rendered, since it writes to
     * dropdownText and passes posterRecyclerView.
     */
    public void update(final String genreName)
    {
        collection.activeGenre = genreName;
        dropdownText.setText(genreName);
        // postDelayed runs the filter 50 ms later on the looper of the thread that called update,
        // after the text change above.
        new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // NavAssetMgr filters this collection's assets by the given genre for the
                        // grid in posterRecyclerView.
                        NavAssetMgr.getInstance().filterAssetsByGenre(collection, posterRecyclerView, genreName);
                    }
                },
                50);
    }

    public static VodCollectionFr newInstance(Collection collection)
    {
        VodCollectionFr fr = new VodCollectionFr();

        // set flag that allows showing bottom bar if user is not logged in
        fr.setLoginSignupBottomBarFlag();

        // The active genre is cleared on the passed collection object itself before it is stored,
        // so the screen opens without a genre filter.
        collection.activeGenre = null;
        // set arguments
        Bundle args = new Bundle();
        // This key must match the one read in onViewCreated.
        args.putSerializable("Collection", collection);
        fr.setArguments(args);

        // return newly created instance of fragment
        return fr;
    }

    static  String getClassName()
    {
        return className;
    }
}
