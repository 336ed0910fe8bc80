/*
 * Search screen with an autocomplete input and a one-column results grid that loads further pages
 * as the user scrolls to the bottom. onCreateView builds the layout. Picking a suggestion opens
 * the asset through NavAssetMgr. The keyboard search action stores the phrase in DataStore with
 * offset 0 and starts NavAssetMgr.newSearch, whose callback replaces results and calls
 * placeSearchResults. placeSearchResults rebuilds the grid adapter when DataStore reports hits and
 * installs a scroll listener that, at the bottom, posts a delayed DeodApiClient.search for the
 * next page. pageHandler and pageSubscription hold that pending work, and onDestroyView cancels
 * both.
 */
package tv.galderel.vod.fragments.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.customViews.CustomNestedScrollView;
import tv.galderel.vod.components.rvPoster.VerticalAdapterSearch;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridDecoration;
import tv.galderel.vod.components.rvSearch.AutoCompleteAdapter;
import tv.galderel.vod.components.rvSearch.DelayAutoCompleteTextView;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.collection.CollectionStructure;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class SearchFr extends BaseFragment {

//  VARIABLES________________________________________
    private static final String LOG_TAG = SearchFr.class.getSimpleName();
    DataStore dataStore;

    View rootView;
    RecyclerView resultsGrid;
    LinearLayout container;
    DelayAutoCompleteTextView searchInput;
    VerticalAdapterSearch searchAdapter;
    RelativeLayout loadingPanel;
    /**
     * Bound to the main looper, so delayed page requests run on the UI thread.
     */
    final Handler pageHandler = new Handler(Looper.getMainLooper());
    /**
     * Most recent page request; kept so onDestroyView can unsubscribe it.
     */
    Subscription pageSubscription;

    /**
     * Replaced by the list newSearch returns and handed to the adapter built in
     * placeSearchResults.
     */
    ArrayList<Asset> results = new ArrayList<>();

    static String getLogTag()   {return LOG_TAG;}

    public static SearchFr newInstance(CollectionStructure treeMgr) {
        final SearchFr fragment = new SearchFr();
        fragment.setLoginSignupBottomBarFlag();
        Bundle args = new Bundle();
        args.putSerializable("TreeMgr", treeMgr);
        fragment.setArguments(args);
        return fragment;
    }

//  LIFECYCLE_METHODS________________________________
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_search, container, false);

        Helper.setAppBackground(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

//      define the title and set up the menu bar layout.
        String[] localeSearch = new String[]{"_search_", "_Search_", "_SEARCH_"};
        String title = dataStore.findResourceString(localeSearch).toUpperCase();
        Helper.configureTitleBar(getActivity(), rootView, title, new Menu.Icon[] {Menu.Icon.IC_CLOSE});

        searchInput = (DelayAutoCompleteTextView) rootView.findViewById(R.id.et_book_title);
        searchInput.setHint(dataStore.findResourceString("_hint_search_"));
        // Suggestions are requested once a single character has been typed.
        searchInput.setThreshold(1);
        searchInput.setAdapter(new AutoCompleteAdapter(getActivity()));
        searchInput.setLoadingIndicator((ProgressBar) rootView.findViewById(R.id.pb_loading_indicator));
        searchInput.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The autocomplete adapter's items are cast to Asset, so the adapter must
                    // supply Asset objects.
                    Asset asset = (Asset) parent.getItemAtPosition(position);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before asking NavAssetMgr to open the selected asset.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    NavAssetMgr.getInstance().getAsset(asset.id);
                }
            });

        // The poster grid and then the loading-more template are appended in that order, so the
        // loading panel sits below the grid.
        View gridView = inflater.inflate(R.layout.tmpl_poster_grid, null);
        this.container.addView(gridView);

        View loadingMore = inflater.inflate(R.layout.tmpl_loading_more, null);
        this.container.addView(loadingMore);

        loadingPanel = (RelativeLayout) this.container.findViewById(R.id.loadingPanel);

        ProgressBar pbLoadingIndicator = (ProgressBar)rootView.findViewById(R.id.pb_loading_indicator);
        ProgressBar pbLoadingMore = (ProgressBar) rootView.findViewById(R.id.pbLoadingMore);

        UIColors colors = UIConfigMgr.getInstance().getColors();
        // Both spinners are tinted with the configured accent colour using MULTIPLY.
        pbLoadingIndicator.getIndeterminateDrawable().setColorFilter(colors.accent, PorterDuff.Mode.MULTIPLY);
        pbLoadingMore.getIndeterminateDrawable().setColorFilter(colors.accent, PorterDuff.Mode.MULTIPLY);

/*
    RECYCLER_VIEW
*/
        /*  padding for the whole grid */
        RelativeLayout layout = (RelativeLayout) this.container.findViewById(R.id.rlPosterGrid);
        int padding = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);
        layout.setPadding(padding, padding, padding, padding);

        resultsGrid = (RecyclerView) this.container.findViewById(R.id.rvPosterGrid);

        double spanCount = DisplayMgr.getInstance().getDimensions().vGrid.itemCount;

        // One column, and the decoration is given the same span count of 1 with the configured
        // vertical-grid spacing.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        resultsGrid.setLayoutManager(lm);
        resultsGrid.addItemDecoration(new VerticalPosterGridDecoration(1, (int) DisplayMgr.getInstance().getDimensions().vGrid.spacing));

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout on updates.
        resultsGrid.setHasFixedSize(true);
        resultsGrid.setNestedScrollingEnabled(false);
        resultsGrid.setMotionEventSplittingEnabled(false);
        resultsGrid.setFocusable(false);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; it is consumed even when the text is empty,
                // and any other action returns false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!v.getText().toString().isEmpty()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // The phrase and a starting offset of 0 are stored in DataStore before
                        // newSearch starts, and results are emptied.
                        dataStore.setSearchParams(v.getText().toString(), 0);
                        results.clear();

                        NavAssetMgr.getInstance().newSearch(new NavAssetMgr.OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(ArrayList<Asset> assets) {
                                results = assets;
                                // Results are replaced by reference with the list the callback
                                // hands back, then the grid is rebuilt.
                                SearchFr.this.placeSearchResults();
                            }
                        });
                    }
                    return true;

                }

                return false;
            }
        });

        return rootView;
    }

    @Override
    public void constructLayout() {
    }

    /**
     * All layout work happens in onCreateView, so nothing is done here.
     */
    @Override
    public void onViewCreated(View view, Bundle state) {

    }

    /* focus the search input and show the keyboard */
    @Override
    public void onResume() {
        super.onResume();

        searchInput.setFocusableInTouchMode(true);
        // Focus is requested and the keyboard shown on every resume, not only on first display.
        searchInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDestroyView() {
        // Drops any pending delayed page request and cancels an in-flight one before the view goes
        // away, so their callbacks do not touch a destroyed view.
        pageHandler.removeCallbacksAndMessages(null);
        if(pageSubscription != null) pageSubscription.unsubscribe();

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void placeSearchResults() {

        ComponentFactory.getInstance();

        // The old adapter is emptied before being replaced, so a new search with a totalCount of 0
        // leaves the grid empty rather than showing the previous results.
        if(searchAdapter != null) {
            searchAdapter.clearItems();
            searchAdapter.notifyDataSetChanged();
        }
        searchAdapter = null;

        if(dataStore.getSearchParams().totalCount > 0) {
            searchAdapter = new VerticalAdapterSearch(getActivity(), results, new VerticalAdapterSearch.OnItemClickListener() {
                @Override public boolean onListItemClick(Asset asset) {
                    // ScreenMgr's click-in-progress flag lets only the first tap open an asset
                    // until the flag is cleared elsewhere; the listener always returns false.
                    if(!ScreenMgr.getInstance().isClickInProgress()) {
                        ScreenMgr.getInstance().setClickInProgress();
                        NavAssetMgr.getInstance().getAsset(asset.id);
                    }

                    return false;
                }
            });

            resultsGrid.setAdapter(searchAdapter);

            // The container's parent must be a CustomNestedScrollView, or this cast fails.
            CustomNestedScrollView scrollView = (CustomNestedScrollView) container.getParent();
            scrollView.setScrollViewListener(
                new CustomNestedScrollView.EndlessScrollListener() {
                    @Override
                    public void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldx, int oldy) {

                        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                        // Distance from the visible bottom to the bottom of the last child; with
                        // child bottom 2400, height 800 and scrollY 1600 it is 0 and paging
                        // starts, while scrollY 1590 gives 10 and nothing happens.
                        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                        //  in the event loading progressbar has not been dismissed.
                        if(loadingPanel.getVisibility()==View.VISIBLE) return;

                        if(diff ==0) {

                            /*  done with all entries.  do nothing */
                            if(resultsGrid.getAdapter().getItemCount() >= DataStore.getInstance().getSearchParams().totalCount) {
                                return;
                            }

                            // Shown before posting, so further scroll events are ignored until the
                            // request ends.
                            loadingPanel.setVisibility(View.VISIBLE);

                            pageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Read when the delayed runnable runs, 1500 ms after the
                                    // bottom was reached, so it counts everything loaded by then.
                                    int  itemCount = resultsGrid.getAdapter().getItemCount();

                                    // The current item count is the offset; with 20 items loaded
                                    // and a page size of 20 this asks for the hits after the first
                                    // 20. The request runs on the io scheduler and delivers on the
                                    // main thread.
                                    pageSubscription = DeodApiClient.getClient()
                                            .search(dataStore.getSearchParams().phrase, DisplayMgr.getInstance().getGridPageSize(), itemCount)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnError(new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                }
                                            })
                                            .subscribe(
                                                    new Observer<ApiResponse>() {
                                                        @Override
                                                        public void onNext(ApiResponse response) {

                                                            // The adapter field is read at delivery time, so if
                                                            // a later search left it null because there were no
                                                            // hits, the page is dropped.
                                                            if(searchAdapter == null) return;
                                                            for(Asset a : (ArrayList<Asset>) response.result) {
                                                                searchAdapter.addItem(a);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCompleted() {
                                                            // The adapter is refreshed once after all items of
                                                            // the page have been added, and hiding the panel
                                                            // re-enables the bottom-of-scroll trigger.
                                                            if(resultsGrid != null) {
                                                                loadingPanel.setVisibility(View.GONE);
                                                                resultsGrid.getAdapter().notifyDataSetChanged();
                                                            }

                                                        }
                                                        @Override
                                                        public void onError(Throwable errors) {
                                                            // Hiding the panel on error lets the next scroll to
                                                            // the bottom issue the request again.
                                                            loadingPanel.setVisibility(View.GONE);
                                                        }
                                                    }
                            );


                                }
                            }, 1500L);
                        }
                    }
                }
            );
        }
    }
}
