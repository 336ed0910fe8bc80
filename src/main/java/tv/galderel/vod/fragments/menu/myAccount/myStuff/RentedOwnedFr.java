/*
 * Shows the account's rented and owned titles as a vertical poster grid that loads more pages as
 * the user reaches the bottom. onCreateView checks the store's total rented/owned count and places
 * a padded empty message for zero, or the grid followed by a loading template otherwise.
 * onViewCreated tests the same count, so it relies on posterGridView having been set by
 * onCreateView. The grid starts from the store's rented/owned assets; each further page is fetched
 * from the API at an offset equal to the adapter's item count, while a visible loading panel
 * blocks overlapping requests. Tapping a poster asks NavAssetMgr for that asset.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.CustomNestedScrollView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridAdapter;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridDecoration;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class RentedOwnedFr extends BaseFragment {

    private static final String tag = RentedOwnedFr.class.getSimpleName();

    /**
     * Returns the class's simple name held in tag.
     */
    static String getLogTag() {
        return tag;
    }


    /** data store instance */
    DataStore dataStore;

    /**
     * Outer scroller whose scroll position triggers paging; its listener is set only when the
     * rented/owned count is above zero.
     */
    CustomNestedScrollView scrollView;

    /**
     * Holds either the empty message, or the grid with the loading template after it.
     */
    LinearLayout container;

    /** poster grid */
    View posterGridView;
    /**
     * Padded wrapper around the RecyclerView inside posterGridView.
     */
    RelativeLayout posterGridLayout;

    /** loading */
    View loadingView;

    /**
     * Created on the first onViewCreated with items and kept for the fragment's life, so appended
     * pages remain when the view is recreated.
     */
    VerticalPosterGridAdapter adapter;
    /**
     * Read later inside the scroll and network callbacks, which only run after onViewCreated has
     * assigned it.
     */
    RecyclerView recyclerView;

    /* ---------------------------
     * Static Methods and Instance
     * -------------------------- */

    /**
     * Initialize the fragment instance
     * @return the fragment instance
     */
    public static RentedOwnedFr newInstance() {
        return new RentedOwnedFr();
    }

    /* -----------
     * Constructor
     * ----------- */

    /**
     * Default Required Constructor
     */
    public RentedOwnedFr() {
        /** NA */
    }

    /* ----------------------------------
     * Setup the Fragment onCreate Methods
     * ---------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView and onViewCreated both read dataStore; the fragment lifecycle calls
        // onCreate before either of them.
        this.dataStore = DataStore.getInstance();
    
    }

    @Override
    public View  onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // inflate the main layout
        View mainView = inflater.inflate(R.layout.layout_my_acc_rented_owned, container, false);

        // change the background image
        Helper.setAppBackground(mainView);


        /** ui components */
        this.container = mainView.findViewById( R.id.llContainer );
        // With splitting off, one touch sequence is not divided among several children of the
        // container.
        this.container.setMotionEventSplittingEnabled(false);

        /*
         * handle error
         */
        if ( this.dataStore.getTotalRentedOwnedCount() == 0) {
            // construct the textview for error message
            TextViewBody tv = (TextViewBody) inflater.inflate(R.layout.tmpl_text_view_body, container, false);

            // set the message
            tv.setText( this.dataStore.findResourceString("_msg_rentedowned_no_item_") );

            // apply montserrat semi bold medium
            tv.setCustomFont ( this.getActivity(), "MONTSERRAT_SEMI_BOLD" );

            // apply generic padding
            int stdPadding4X = (int) this.getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            // getDimension yields pixels as a float; the cast truncates, so 40.6 becomes 40 on
            // every side.
            tv.setPadding(stdPadding4X, stdPadding4X, stdPadding4X, stdPadding4X);

            // add it to the container
            this.container.addView (tv);
        } else {
            // add the poster grid and loading templates
            this.posterGridView = inflater.inflate(R.layout.tmpl_poster_grid, container, false);
            this.loadingView = inflater.inflate(R.layout.tmpl_loading_more, null);

            // The grid goes first, so the loading template sits below the last poster row.
            this.container.addView(this.posterGridView);
            this.container.addView(this.loadingView);
        }

        // return the main view
        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** construct all the layout components */
    @Override
    public void constructLayout () {

    }

    /**
     * Runs after onCreateView returns; the grid wiring below needs the grid branch that
     * onCreateView took for a non-zero count.
     */
    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {

        /** construct the page title */
        String pageTitle = this.dataStore.findCollectionNameInRootTree( "nav", "link", "rented-owned" );

        // add to the title bar
        Menu.Icon[] icons = {Menu.Icon.IC_BACK};
        // The nav entry's name is shown upper-cased, with a single back icon.
        Helper.configureTitleBar(getActivity(), mainView, pageTitle.toUpperCase(), icons);

        /*
         * handle success
         */

        if (this.dataStore.getTotalRentedOwnedCount() > 0) {
            // ui components
            this.scrollView = mainView.findViewById(R.id.scrollView);
            // posterGridView is set in onCreateView for any non-zero count, so under this positive
            // test it is present as long as the count did not change between the two calls.
            this.posterGridLayout = this.posterGridView.findViewById(R.id.rlPosterGrid);
            this.recyclerView = this.posterGridView.findViewById(R.id.rvPosterGrid);

            for ( Asset rentedOwned : this.dataStore.getRentedOwnedAssets() ) {
                String msg = "RentedOwned asset name: " + rentedOwned.name + " expiresIn: " + rentedOwned.expiresIn;
            }

            // construct the adapter
            if (this.adapter == null) {
                // Built once from the store's rented/owned assets; later pages are added through
                // addItem in onNext.
                this.adapter = new VerticalPosterGridAdapter(
                        this.getActivity(),
                        this.dataStore.getRentedOwnedAssets(),
                        new VerticalPosterGridAdapter.OnItemClickListener() {
                            @Override public boolean onListItemClick(Asset asset) {
                                // Checking and then setting the in-progress flag means further
                                // taps are ignored until the flag is cleared, so one tap yields
                                // one asset request.
                                if ( ScreenMgr.getInstance().isClickInProgress() == false ) {
                                    ScreenMgr.getInstance().setClickInProgress();

                                    // asset detail page
                                    NavAssetMgr.getInstance().getAsset(asset.id);

                                }

                                return false;
                            }
                        }
                );
            }

            // apply standard padding
            int stdPadding3X = (int) this.getActivity().getResources().getDimension(R.dimen.stdPadding3X);
            // Equal padding on all four sides of the grid wrapper.
            this.posterGridLayout.setPadding(
                    stdPadding3X,
                    stdPadding3X,
                    stdPadding3X,
                    stdPadding3X
            );

            // construct the grid layout manager
            int gridSize = (int) DisplayMgr.getInstance().getDimensions().vGrid.itemCount;
            // The span count, that is the number of columns, comes from the display's vertical
            // grid item count, cast to a whole number.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(
                    getActivity(), // context
                    gridSize, // span count
                    GridLayoutManager.VERTICAL, // orientation
                    false // reverseLayout
            );
            recyclerView.setLayoutManager(gridLayoutManager);

            // set the item decorator
            recyclerView.addItemDecoration(
                    new VerticalPosterGridDecoration(
                            1, // spanCount
                            (int) DisplayMgr.getInstance().getDimensions().vGrid.spacing // spacing
                    )
            );

            // Tells the RecyclerView that changes to its items do not alter its own size.
            recyclerView.setHasFixedSize(true);
            // With nested scrolling off, the outer scroll view handles all scrolling, so paging
            // listens to the scroll view and not to the RecyclerView.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setMotionEventSplittingEnabled(false);
            recyclerView.setFocusable(false);

            // set the adapter
            recyclerView.setAdapter(this.adapter);



            /** infinite loading on nestedscrollview */
            scrollView.setScrollViewListener(new CustomNestedScrollView.EndlessScrollListener() {
                // Called on every scroll change of the outer view; it fetches at most one page at
                // a time.
                @Override public void onScrollChanged(
                        CustomNestedScrollView scrollView,
                        int x,
                        int y,
                        int oldX,
                        int oldY
                ) {
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // Gap between the bottom of the scroll view's last child and the visible
                    // bottom: a bottom of 2600, a height of 1000 and scrollY of 1600 give 0, so
                    // the end is reached.
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    // check the progress bar
                    RelativeLayout progress = container.findViewById(R.id.loadingPanel);
                    // While the panel is visible a page request is pending, so scroll events do
                    // nothing until onCompleted or onError hides it.
                    if (progress.getVisibility() == View.VISIBLE) return;

                    // if diff is zero, then load more cards
                    if (diff == 0) {
                        getLogTag();
                        String itemCountMsg = "item count: " + recyclerView.getAdapter().getItemCount();
                        getLogTag();
                        String totalCountMsg = "total rented owned asset count: " + DataStore.getInstance().getTotalRentedOwnedCount();

                        // exit if the recycler view cards is greater than or equal the total asset count
                        if ( recyclerView.getAdapter().getItemCount() >= DataStore.getInstance().getTotalRentedOwnedCount() ) {
                            // Nothing is fetched once everything is loaded: with 30 posters shown
                            // and a total of 30, the method returns here.
                            return;
                        }

                        // show the loader bar
                        progress.setVisibility(View.VISIBLE);

                        // The request starts 1500 ms later; the panel made visible just above
                        // blocks new requests during the wait.
                        int delay = 1500;
                        // new Handler() uses the looper of the thread running this scroll
                        // callback, so run executes on that thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                // The next page begins after the posters already held: with 12
                                // loaded, one grid page is requested from offset 12.
                                int startAt = recyclerView.getAdapter().getItemCount();

                                // The network call runs on the io scheduler and its results arrive
                                // on the Android main thread, so the callbacks below may update
                                // views and the adapter.
                                DeodApiClient.getClient()
                                        .getRentedOwned(
                                                DisplayMgr.getInstance().getGridPageSize(),
                                                startAt
                                        )
                                        .subscribeOn (Schedulers.io())
                                        .observeOn (AndroidSchedulers.mainThread())

                                        .doOnError(new Action1<Throwable>() {
                                            @Override public void call(Throwable t) {
                                                getLogTag();
                                                String errorMsg = "doOnError: " + t.getMessage();
                                            }
                                        })

                                        .subscribe(new Observer<ApiResponse>() {
                                            @Override public void onCompleted() {

                                                getLogTag();
                                                String countMsg = "adapter item count: " + recyclerView.getAdapter().getItemCount();
                                                int itemCount = recyclerView.getAdapter().getItemCount();
                                                int totalCount= DataStore.getInstance().getTotalRentedOwnedCount();

                                                // hide the progress
                                                progress.setVisibility(View.GONE);
                                                // Redraws the grid once, after the page's items have
                                                // been added in onNext.
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                            }

                                            // Hiding the panel on failure lets the next scroll to
                                            // the bottom ask again from the current item count.
                                            @Override public void onError(Throwable e) {
                                                // hide the progress
                                                progress.setVisibility(View.GONE);
                                            }

                                            @Override public void onNext(ApiResponse apiResponse) {
                                                // The result is cast to a list of assets, and each
                                                // asset is appended to the adapter in order.
                                                for (Asset asset : (ArrayList<Asset>) apiResponse.result) {
                                                    adapter.addItem(asset);
                                                }
                                            }
                                        });
                            }
                        }, delay);
                    }
                }
            });

        }
        
        this.constructLayout();
    
    }

}
