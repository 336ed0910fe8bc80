/*
 * Shows a popup list of genres taken from the GenreList argument and hands the picked genre back
 * to the screen beneath it. When a genre other than the list's active one is tapped and a previous
 * back-stack entry exists, the click handler reads that entry's screen type, finds the fragment by
 * its tag, casts it to the matching collection or TV fragment and calls its update with the genre
 * name. It then pops the back stack either way, so the popup closes on any tap. VodCollectionFr's
 * dropdown builds such a list, with an all-genres entry first, and requests the GENRE_FILTER
 * screen.
 */
package tv.galderel.vod.fragments.collection;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvGenres.GenreAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.GenreList;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.fragments.collection.tv.TVCollectionFr;
import tv.galderel.vod.fragments.collection.tv.TVGuideFr;
import tv.galderel.vod.fragments.collection.tv.TVNowNextFr;
import tv.galderel.vod.utilities.Helper;

public class GenreFilterFr extends BaseFragment
{
    /**
     * Returned by getClassName and read nowhere else in this class.
     */
    private static final String className = GenreFilterFr.class.getSimpleName();

    private DataStore dataStore;
    /**
     * Read from the arguments in onCreate under the "GenreList" key that newInstance writes. Its
     * activeGenre is compared against each clicked genre.
     */
    private GenreList genreList;
    private RecyclerView recyclerView;
    private LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // retrieve view arguments
        genreList = (GenreList) getArguments().getSerializable("GenreList");

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layout_genres, container, false);
        Helper.setAppBackground(v);

        // fragments container
        this.container = (LinearLayout) v.findViewById(R.id.llContainer);
        // With splitting disabled, a multi-touch gesture is dispatched to a single child, so two
        // rows can't take touches at once.
        this.container.setMotionEventSplittingEnabled(false);

        // inflate page template into the fragments container
        inflater.inflate(R.layout.tmpl_rv_common, this.container, true);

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
        // construct view's title bar
        String title = dataStore.findResourceString("_Genres_").toUpperCase();
        // The close icon matches the popup nature of this screen, set by setPopUpFlag in
        // newInstance.
        Helper.configureTitleBar(getActivity(), v, title, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        // get reference of recycler view
        recyclerView = (RecyclerView) v.findViewById(R.id.rvCommon);

        // construct recycler view adapter
        recyclerView.setHasFixedSize(true);
        Helper.setDividerDecoration(getActivity(), recyclerView);
        // A vertical, non-reversed linear list with the dividers added just above.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The click handler compares by name, so two genres with the same name count as the same
        // choice.
        GenreAdapter recyclerAdapter = new GenreAdapter(getActivity(), genreList, new GenreAdapter.OnItemClickListener()
        {
            @Override
            public boolean onListItemClick(Genre genre)
            {
                getClassName();
                String message = "onItemClick: " + genre.name;

                // update predecessor's genre if new one has been clicked and a previous screen exists
                if(!genreList.activeGenre.contentEquals(genre.name) && ScreenMgr.getPreviousBackStackItem() != null)
                {
                    // Example: activeGenre "Drama", the user taps "Comedy" and the previous entry
                    // is a VOD_COLLECTION, so VodCollectionFr.update("Comedy") runs. A screen type
                    // not listed here gets no update, but the popup still closes.
                    if(ScreenMgr.getPreviousBackStackItem().screenType == ScreenMgr.Type.VOD_COLLECTION)
                    {
                        // The cast holds only if the fragment registered under the previous
                        // entry's tag is of the class its screen type names; each branch below
                        // relies on the same pairing.
                        VodCollectionFr vodCollectionFr = (VodCollectionFr) getActivity().getSupportFragmentManager().findFragmentByTag(ScreenMgr.getPreviousBackStackItem().tag);
                        vodCollectionFr.update(genre.name);
                    }
                    else if(ScreenMgr.getPreviousBackStackItem().screenType == ScreenMgr.Type.VOD_INFO_COLLECTION)
                    {
                        VodInfoCollectionFr vodInfoCollectionFr = (VodInfoCollectionFr) getActivity().getSupportFragmentManager().findFragmentByTag(ScreenMgr.getPreviousBackStackItem().tag);
                        vodInfoCollectionFr.update(genre.name);
                    }
                    else if(ScreenMgr.getPreviousBackStackItem().screenType == ScreenMgr.Type.TV_COLLECTION)
                    {
                        TVCollectionFr tvCollectionFr = (TVCollectionFr) getActivity().getSupportFragmentManager().findFragmentByTag(ScreenMgr.getPreviousBackStackItem().tag);
                        tvCollectionFr.update(genre.name);
                    }
                    else if(ScreenMgr.getPreviousBackStackItem().screenType == ScreenMgr.Type.TV_NOW_NEXT)
                    {
                        TVNowNextFr tvNowNextFr = (TVNowNextFr) getActivity().getSupportFragmentManager().findFragmentByTag(ScreenMgr.getPreviousBackStackItem().tag);
                        tvNowNextFr.update(genre.name);
                    }
                    else if(ScreenMgr.getPreviousBackStackItem().screenType == ScreenMgr.Type.TV_GUIDE)
                    {
                        TVGuideFr tvGuideFr = (TVGuideFr) getActivity().getSupportFragmentManager().findFragmentByTag(ScreenMgr.getPreviousBackStackItem().tag);
                        tvGuideFr.update(genre.name);
                    }
                }
                // Runs whether or not a genre was pushed back, so re-tapping the active genre just
                // closes the popup.
                ScreenMgr.getInstance().popBackStack();
                return false;
            }
        });
        // The adapter is built once per view creation, from the genreList captured in onCreate.
        recyclerView.setAdapter(recyclerAdapter);

        // reset click in progress flag to help in stabilize navigation
        ScreenMgr.getInstance().resetClickInProgress();
    }

    /**
     * Empty because the whole list is built in onViewCreated.
     */
    @Override
    public void constructLayout() {}

    /**
     * Creates the popup and stores the genre list in its arguments, so onCreate can read it back
     * after the fragment is recreated.
     */
    public static GenreFilterFr newInstance(GenreList genreList)
    {
        GenreFilterFr fr = new GenreFilterFr();

        // make fragment popup window
        fr.setPopUpFlag();

        // set arguments
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putSerializable("GenreList", genreList);
        fr.setArguments(args);

        // return newly created instance of fragment
        return fr;
    }

    static  String getClassName()
    {
        return className;
    }
}
