/*
 * Pop-up screen that lists download filter choices passed in as Genre objects and stores the
 * chosen one as DataStore's active download filter. newInstance marks the fragment as a pop-up and
 * puts the list in its arguments under GenreList. onCreate reads the list back, and onViewCreated
 * shows it through a DownloadsGenreAdapter. Picking an entry writes the filter only when it
 * differs from the current one, and then pops the back stack in every case.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvGenres.DownloadsGenreAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class DownloadsGenreFilterFr extends BaseFragment {
    private static final String TAG = DownloadsGenreFilterFr.class.getSimpleName();

    private DataStore dataStore;
    private LinearLayout container;
    /**
     * Stays null when the fragment was created without arguments, in which case the adapter
     * receives null.
     */
    private ArrayList<Genre> genres;
    private RecyclerView recyclerView;

    public DownloadsGenreFilterFr() {

    }

    ;

    /**
     * The list goes into the arguments bundle, so onCreate can read it back under the same
     * GenreList key when the fragment is created again.
     */
    public static DownloadsGenreFilterFr newInstance(ArrayList<Genre> genres) {
        DownloadsGenreFilterFr downloadsGenreFilterFr = new DownloadsGenreFilterFr();
        downloadsGenreFilterFr.setPopUpFlag();

        Bundle args = new Bundle();
        args.putSerializable("GenreList", genres);

        downloadsGenreFilterFr.setArguments(args);
        return downloadsGenreFilterFr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genres = (ArrayList<Genre>) getArguments().getSerializable("GenreList");
        }

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_genres, container, false);
        Helper.setAppBackground(view);

        this.container = view.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);
        // Attached straight to llContainer (attachToRoot is true), so onViewCreated can find
        // rvCommon from the root view.
        inflater.inflate(R.layout.tmpl_rv_common, this.container, true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the click guard set by the screen that opened this pop-up, so taps are accepted
        // again.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title comes from the same downloads nav link as the downloads screen; a close icon
        // is used in place of a back icon.
        String linkText = dataStore.findCollectionNameInRootTree("nav", "link", "downloads");

        linkText = linkText.toUpperCase();
        Menu.Icon[] leftIcons = {Menu.Icon.IC_CLOSE};
        Helper.configureTitleBar(getActivity(), view, linkText, leftIcons);

        // Setup recycler view
        recyclerView = view.findViewById(R.id.rvCommon);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        Helper.setDividerDecoration(getActivity(), recyclerView);

        DownloadsGenreAdapter adapter = new DownloadsGenreAdapter(getActivity(), genres, new DownloadsGenreAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(Genre genre) {

                String val = "onItemClick: " + genre.name;

                // Picking the current filter skips the write, but the pop-up is closed by
                // popBackStack either way. The stored value is the filter key that the downloads
                // list compares against.
                if (!dataStore.getActiveDownloadFilter().contentEquals(genre.name)) {

                    dataStore.setActiveDownloadFilter(genre.name);

                    if (ScreenMgr.getPreviousBackStackItem() != null) {

                        ScreenMgr.Type previousScreenType = ScreenMgr.getPreviousBackStackItem().screenType;

                        if (previousScreenType == ScreenMgr.Type.MY_ACC_DOWNLOADS) {
                        }
                    }
                }

                ScreenMgr.getInstance().popBackStack();

                return false;
            }
        });

        recyclerView.setAdapter(adapter);

        // The same ScreenMgr flag is also released in onResume; here it is released once the list
        // is connected.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void constructLayout() {

    }
}
