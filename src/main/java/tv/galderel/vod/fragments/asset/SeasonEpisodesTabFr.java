/*
 * Lists episodes handed in as a serialized argument in a vertical RecyclerView with dividers, and
 * opens an episode through NavAssetMgr when its row is tapped. newInstance stores the list in the
 * arguments Bundle, onCreate reads it back, and onViewCreated builds the EpisodeListAdapter. A
 * ScreenMgr click flag keeps a second tap from starting another asset request while one is in
 * progress.
 */
package tv.galderel.vod.fragments.asset;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvEpisode.EpisodeListAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class SeasonEpisodesTabFr extends BaseFragment {
    private final static String TAG = SeasonEpisodesTabFr.class.getSimpleName();
    private ArrayList<Asset> episodes;
    private RecyclerView recyclerView;

    static String getLogTag() {
        return TAG;
    }

    /**
     * Sets the popup flag and stores the list under the EpisodeList key; the arguments Bundle is
     * kept with the fragment, so the list is read again after recreation.
     */
    public static SeasonEpisodesTabFr newInstance(ArrayList<Asset> episodes) {
        SeasonEpisodesTabFr episodesFragment = new SeasonEpisodesTabFr();
        episodesFragment.setPopUpFlag();
        Bundle bundle = new Bundle();

        bundle.putSerializable("EpisodeList", episodes);

        episodesFragment.setArguments(bundle);
        return episodesFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, episodes stays null and is passed to the adapter as null.
        if (getArguments() != null) {
            episodes = (ArrayList<Asset>) getArguments().getSerializable("EpisodeList");
        }

        DataStore dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tmpl_rv_common, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvCommon);
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        Helper.setDividerDecoration(getActivity(), recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        EpisodeListAdapter mAdapter = new EpisodeListAdapter(getActivity(), episodes,new EpisodeListAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(Asset episode) {
                getLogTag();
                String clickMessage = "onItemClick: " + episode.name;
                // Only the first tap is acted on until the flag is reset, which onResume and the
                // end of onViewCreated do.
                if (!ScreenMgr.getInstance().isClickInProgress()) {
                    ScreenMgr.getInstance().setClickInProgress();
                    NavAssetMgr.getInstance().getAsset(episode.id);
                }
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Clears any click flag left from an earlier screen, so the first tap on this list is
        // handled.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void constructLayout() {

    }
}
