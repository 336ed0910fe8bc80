/*
 * Shows one collection of live TV channels as a vertical list, with a banner slider above it when
 * the collection has banners and a genre dropdown when genre filtering is enabled. newInstance
 * puts the collection into the fragment arguments, and onViewCreated reads it back and then calls
 * constructLayout. constructLayout depends on the container found in onCreateView and on the
 * DataStore fetched in onCreate. Tapping the dropdown opens the genre filter screen with the
 * collection's genres, and update later receives the chosen genre. ScreenMgr's click-in-progress
 * flag is set on a dropdown tap and cleared in onResume, so repeated taps are ignored until then.
 */
package tv.galderel.vod.fragments.collection.tv;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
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
import tv.galderel.vod.components.rvTVChannels.ChannelAdapter;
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
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class TVCollectionFr extends BaseFragment {
    private final static String TAG = TVCollectionFr.class.getSimpleName();

    private DataStore dataStore;

    private LinearLayout topContainer;
    private RecyclerView liveTvList;
    private TextViewBody genreLabel;

    private Collection collection;

    /**
     * The active genre is cleared on the caller's collection object itself before it is
     * serialized, so the new screen starts with no genre filter.
     */
    public static TVCollectionFr newInstance(Collection collection) {
        TVCollectionFr fragment = new TVCollectionFr();
        fragment.setLoginSignupBottomBarFlag();

        collection.activeGenre = null;
        Bundle args = new Bundle();
        args.putSerializable("Collection", collection);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void constructLayout() {
        // The container is emptied first, so a later call rebuilds the banner, dropdown and list
        // instead of adding second copies below the first.
        topContainer.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        ComponentFactory composer = ComponentFactory.getInstance();

        // banner
        if (collection.bannerCount > 0) {
            // With attachToRoot true the banner template goes straight into topContainer, where
            // placeBannerSlider then fills it from the collection's banners.
            inflater.inflate(R.layout.tmpl_banner_slider, topContainer, true);
            composer.placeBannerSlider(topContainer, collection.banners);
        }

        // genre dropdown container
        if (!Helper.isNullOrEmpty(collection.genres) && collection.genreFilter) {
            // The item is inflated without attaching and then added by hand, because with
            // attachToRoot true inflate returns topContainer instead of the RelativeLayout that
            // the cast and MaterialItem need.
            RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_dropdown, topContainer, false);
            topContainer.addView(itemLayout);
            MaterialItem genreDropdown = new MaterialItem(itemLayout, MaterialViewType.DROPDOWN_DOWN_ARROW,
                    collection.getActiveGenre(), true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap made while another screen change is still pending is dropped.
                            if (ScreenMgr.getInstance().isClickInProgress()) {
                                return;
                            }

                            // avoid multiple clicks
                            ScreenMgr.getInstance().setClickInProgress();
                            // add all channel options to the front
                            GenreList genreList = new GenreList();
                            // The list carries the current genre so the filter screen can mark it
                            // as selected.
                            genreList.activeGenre = collection.getActiveGenre();

                            // A made-up "all channels" entry goes first in the list, with a
                            // localized name and the fixed slug "_all_genres_" that sets it apart
                            // from the real genres.
                            Genre allGenre = new Genre();
                            allGenre.name = DataStore.getInstance().findResourceString("_All_Channels_");
                            allGenre.slug = "_all_genres_";
                            genreList.genres.add(allGenre);

                            for (Genre genre : collection.genres) {
                                genreList.genres.add(genre);
                            }

                            ScreenMgr.getInstance().change(ScreenMgr.Type.GENRE_FILTER, genreList, false);
                        }
                    }
            );

            Helper.constructMaterialView(getActivity(), genreDropdown);
            // The dropdown's text view is kept so that update can show the genre picked on the
            // filter screen.
            genreLabel = itemLayout.findViewById(R.id.txtDropdown);
        }

        // asset list container
        topContainer.addView(inflater.inflate(R.layout.tmpl_rv_live_tv, null));
        // The lookup runs on topContainer after the list template has been added to it.
        liveTvList = topContainer.findViewById(R.id.rvLiveTv);

        // create layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        liveTvList.setLayoutManager(layoutManager);
        // avoid item resize from nested content
        liveTvList.setHasFixedSize(true);

        liveTvList.setNestedScrollingEnabled(false);
        liveTvList.setMotionEventSplittingEnabled(false);
        liveTvList.setFocusable(false);

        // divider decoration
        Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.divider_transparent, null).getConstantState().newDrawable().mutate();

        // A vertical DividerItemDecoration uses the drawable's height as the gap between rows, so
        // rows are stdPadding2X apart, filled with the theme background color; the width of 2 does
        // not set the divider's length.
        int left = 2;
        int top = (int) getActivity().getResources().getDimension(R.dimen.stdPadding2X);
        ((GradientDrawable) drawable).setSize(left, top);
        ((GradientDrawable) drawable).setColor(UIConfigMgr.getInstance().getColors().back);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(liveTvList.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(drawable);
        liveTvList.addItemDecoration(dividerItemDecoration);

        // set data after layout manager for proper view height calculation
        // create adapter
        ChannelAdapter adapter = new ChannelAdapter(collection.assets,
                new ChannelAdapter.OnItemClickListener() {
                    @Override
                    public boolean onListItemClick(Asset item) {
                        // A tap on a channel asks NavAssetMgr to load that asset by its id; the
                        // listener then returns false.
                        NavAssetMgr.getInstance().getAsset(item.id, true);
                        return false;
                    }
                });

        // attach adapter
        liveTvList.setAdapter(adapter);

        // GA tracking
        String gaTag = dataStore.findCollectionLocationInRootTree(collection.type, collection.slug);
        Helper.gaSendScreenName(this.getActivity(), gaTag);
    }

    /* lifecycle methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retrieve session data
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_collection_live_tv, container, false);

        // set app background
        Helper.setAppBackground(rootView);

        // get layout container
        topContainer = rootView.findViewById(R.id.llContainer);
        topContainer.setMotionEventSplittingEnabled(false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // avoid multiple clicks
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The collection must be read from the arguments before constructLayout, which reads it
        // throughout.
        collection = (Collection) getArguments().getSerializable("Collection");

        // configure top bar
        Helper.configureTitleBar(getActivity(), view, null, Menu.Icon.IC_BACK);

        // compose layout
        constructLayout();
    }

    /* contextual methods */
    public void update(final String genre) {
        // The genre is stored on the collection, so getActiveGenre returns it the next time the
        // dropdown is built or opened, and the label changes at once.
        collection.activeGenre = genre;
        genreLabel.setText(genre);

        // introduce latency and run on the same UI thread
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Filtering runs 50 ms later through a Handler on the calling thread's looper, and
                // NavAssetMgr works on the collection and the existing list view.
                NavAssetMgr.getInstance().filterAssetsByGenre(collection, liveTvList, genre);
            }
        }, 50L);
    }

    static String getLogTag() {
        return TAG;
    }

}
