/*
 * Builds an electronic program guide screen: an optional banner and genre dropdown, then a row of
 * days, an hour timeline, a column of channel logos, a program grid and a bar that marks the
 * current time. The hour timeline and the program grid copy each other's horizontal scroll. When
 * either one stops scrolling, handleDayTimeline turns the scroll offset into a day and highlights
 * that day in the day row. Tapping a day scrolls the hour timeline, and the program grid follows
 * it. Every time-to-pixel conversion uses pixelsPerMinute, which is set in onCreateView, so
 * constructLayout must run after it. setUpDataSources starts the time bar's once-a-minute width
 * update and, after 200 ms, scrolls the guide to the current time.
 */
package tv.galderel.vod.fragments.collection.tv;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.DialogTVDropDownOptions;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPoster.HorizontalPosterGridDecoration;
import tv.galderel.vod.components.rvTVGuide.DataSource;
import tv.galderel.vod.components.rvTVGuide.TVChannelLogoAdapter;
import tv.galderel.vod.components.rvTVGuide.TVGuideDaysHGridAdapter;
import tv.galderel.vod.components.rvTVGuide.TVGuideHourAdapter;
import tv.galderel.vod.components.rvTVGuide.TVGuideHourDataProvider;
import tv.galderel.vod.components.rvTVGuide.TVGuideHourGridLayoutManager;
import tv.galderel.vod.components.rvTVGuide.TVGuideProgramAdapter;
import tv.galderel.vod.components.rvTVGuide.TVGuideProgramDataProvider;
import tv.galderel.vod.components.rvTVGuide.TVGuideProgramGridLayoutManager;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.EPGEventMgr;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.EPGDayItem;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.DateUtils;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.TVGuideIndicatorDrawable;

/**
 * Layout design of the entire EPG (Electronic Program Guide) screen.
 * <p>
 * The hour timeline and the program guide are linked by scroll listeners so that a scroll
 * on one of them is applied to the other; the day list follows the current scroll position.
 */
public class TVGuideFr extends BaseFragment {
    private final static String TAG = TVGuideFr.class.getSimpleName();

    private DataStore dataStore;

    private LinearLayout topContainer, contentContainer;
    private FrameLayout daysHoursContainer;
    private RelativeLayout daysContainer, hoursContainer;
    private TextViewBody genreLabel;

    private RecyclerView daysList, hoursList, channelList, programList;
    private TVGuideProgramGridLayoutManager programLayoutManager;
    private TVGuideHourGridLayoutManager hourLayoutManager;
    private FrameLayout timeIndicatorFrame;
    private LinearLayout timeIndicator;

    private Collection collection;
    /**
     * Holds the hour timeline's horizontal offset in pixels, as last read when a day was tapped.
     */
    private int scrollOffset = 0;
    /**
     * Pixels for one minute of timeline, which is 4 dp converted for the screen density; it stays
     * 0 until onCreateView has run.
     */
    private float pixelsPerMinute = 0;
    // used to stop repeating view updates once the fragment is detached
    private boolean detached = false;
    /**
     * A single handler both posts and cancels the time bar updates, so removeCallbacks in
     * onDestroyView can find the pending runnable.
     */
    private Handler handler = new Handler();
    /**
     * Stretches the current-time bar from the timeline start to the present and posts itself
     * again.
     */
    private Runnable timeIndicatorUpdater = new Runnable() {
        @Override
        public void run() {
            // stop repeating side effects
            if (detached) {
                return;
            }

            // The result is in seconds since the timeline start; for example, 3600 s gives 3600 /
            // 60 + 1 = 61 minutes, and at 8 pixels per minute that is a bar 488 px wide.
            long delta = DateUtils.getUTCUnixTs() - EPGEventMgr.getInstance().getTimelineStartEpoch();
            long min = (delta / 60) + 1;
            double width = min * pixelsPerMinute;

            // we need to update the width of the timeline
            timeIndicator.getLayoutParams().width = (int) width;
            programList.measure(0, 0);
            timeIndicator.requestLayout();

            // repeat after a minute
            handler.postDelayed(timeIndicatorUpdater, 1 * 60 * 1000 + 100);
        }
    };

    /* class methods */
    public static TVGuideFr newInstance(Collection collection) {
        // As in newInstance of the channel list fragment, the caller's collection loses its active
        // genre before it is stored in the arguments.
        TVGuideFr fragment = new TVGuideFr();
        fragment.setLoginSignupBottomBarFlag();

        collection.activeGenre = null;
        Bundle args = new Bundle();
        args.putSerializable("Collection", collection);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void constructLayout() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ComponentFactory composer = ComponentFactory.getInstance();

        // banner
        if (collection.bannerCount > 0) {
            inflater.inflate(R.layout.tmpl_banner_slider, topContainer, true);
            composer.placeBannerSlider(topContainer, collection.banners);
        }

        // genre dropdown container
        if (!Helper.isNullOrEmpty(collection.genres) && collection.genreFilter) {
            RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_dropdown, topContainer, false);
            topContainer.addView(itemLayout);
            // Unlike the channel list screen, this dropdown opens a dialog built from the
            // collection rather than moving to a genre filter screen, and it is guarded by the
            // same click-in-progress flag.
            MaterialItem genreDropdown = new MaterialItem(itemLayout, MaterialViewType.DROPDOWN_THREE_DOT,
                    collection.getActiveGenre(), true, view -> {
                if (ScreenMgr.getInstance().isClickInProgress()) {
                    return;
                }

                // avoid multiple clicks
                ScreenMgr.getInstance().setClickInProgress();
                DialogTVDropDownOptions.getInstance().show(getActivity(), collection);
            });

            Helper.constructMaterialView(getActivity(), genreDropdown);
            genreLabel = itemLayout.findViewById(R.id.txtDropdown);
        }

        // EPG
        ColorDrawable colorDrawable = new ColorDrawable(UIConfigMgr.getInstance().getColors().back);
        // The days and hours strip gets the theme background color, and its padding is kept as it
        // was.
        Helper.setBackgroundAndKeepPadding(daysHoursContainer, colorDrawable);

        // days horizontal grid list
        daysList = daysContainer.findViewById(R.id.rvTVGuideDays);
        // avoid item resize from nested content
        daysList.setHasFixedSize(true);
        daysList.setNestedScrollingEnabled(false);
        daysList.setMotionEventSplittingEnabled(false);
        daysList.setFocusable(false);

        // add days item decoration
        daysList.addItemDecoration(new HorizontalPosterGridDecoration(0,
                (int) DisplayMgr.getInstance().getDimensions().hGrid.spacing,
                (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X)));

        // days create layout manager
        RecyclerView.LayoutManager horizontalLayoutManager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        daysList.setLayoutManager(horizontalLayoutManager);

        // A tapped day scrolls the hour timeline to that day's start, or for today to the current
        // hour, and marks the day as active.
        TVGuideDaysHGridAdapter daysAdapter = new TVGuideDaysHGridAdapter(getActivity(),
                new TVGuideDaysHGridAdapter.OnItemClickListener() {
                    @Override
                    public boolean onListItemClick(EPGDayItem item) {
                        // obtain current offsets and new offsets
                        long startTs = DateUtils.getUTCUnixTsIgnoreMinSec(EPGEventMgr.getInstance().getTimelineStartEpoch());

                        int scrollTs = 0;
                        if (item.key.contentEquals("_Today_") ){
                            // special case for today
                            long now = DateUtils.getUTCUnixTsIgnoreMinSec();
                            scrollTs = (int) ((now - startTs)/60);
                        } else {
                            // use start epoch cached value
                            scrollTs = (int) item.startTs;
                        }
                        scrollOffset = hoursList.computeHorizontalScrollOffset();
                        int scrollOffsetTarget = (int) (scrollTs * pixelsPerMinute);
                        // we consider if a view is back or fwd
                        int delta = (scrollOffset > scrollOffsetTarget) ? -(scrollOffset- scrollOffsetTarget): (scrollOffsetTarget- scrollOffset);
                        // Only the hour timeline is scrolled here; its scroll listener copies the
                        // motion to the program grid.
                        hoursList.smoothScrollBy(delta, 0);

                        // update cache
                        EPGEventMgr.getInstance().setActiveDayIndx(item.index);

                        // layout refresh
                        daysList.getAdapter().notifyDataSetChanged();
                        // The day's position in the list is found by matching its index; if no day
                        // matches, indx ends up equal to the list size.
                        int indx = 0;
                        for (EPGDayItem day : EPGEventMgr.getInstance().getTVGuideDays()) {
                            if (item.index == day.index) {
                                break;
                            }
                            indx++;
                        }
                        daysList.scrollToPosition(indx);

                        return false;
                    }
                });

        daysList.setAdapter(daysAdapter);

        // add decoration lines
        View daysDivider = new View(getActivity());
        daysDivider.setBackgroundColor(UIConfigMgr.getInstance().getColors().backTextHint);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        daysContainer.addView(daysDivider, lp);

        // hours horizontal view
        hoursList = hoursContainer.findViewById(R.id.rvTVGuideHours);

        // display metrics
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // create hours layout
        hourLayoutManager = new TVGuideHourGridLayoutManager(getActivity(), metrics);
        hourLayoutManager.setStripLength(-1);
        hourLayoutManager.setStripSize((int) getActivity().getResources().getDimension(R.dimen.stdElementHeight));
        hourLayoutManager.setResetListener(new TVGuideHourGridLayoutManager.OnResetListener() {
            @Override
            public void onReset(int firstVisibleIndx, int visibleViewsCount) {
            }
        });
        // add recycle pool
        RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();
        // One pool, holding up to 50 views of view type 0, is shared by the hour timeline and the
        // channel list.
        recycledPool.setMaxRecycledViews(0, 50);
        hoursList.setRecycledViewPool(recycledPool);
        // avoid item resize from nested content
        hoursList.setHasFixedSize(true);
        // set layout manager
        hoursList.setLayoutManager(hourLayoutManager);
        TVGuideHourAdapter hoursAdapter = new TVGuideHourAdapter();
        hoursList.setAdapter(hoursAdapter);
        hoursList.setNestedScrollingEnabled(false);

        // add decoration line
        View hoursDivider = new View(getActivity());
        hoursDivider.setBackgroundColor(UIConfigMgr.getInstance().getColors().backTextHint);
        RelativeLayout.LayoutParams lpHoursDivider = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lpHoursDivider.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hoursContainer.addView(hoursDivider, lpHoursDivider);

        // add channels on the left side
        channelList = contentContainer.findViewById(R.id.rvChannelList);
        // add recycle for asset views
        channelList.setRecycledViewPool(recycledPool);

        // avoid item resize from nested content
        channelList.setHasFixedSize(true);
        channelList.setNestedScrollingEnabled(false);
        channelList.setMotionEventSplittingEnabled(false);
        channelList.setFocusable(false);

        // asset list layout managers
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        channelList.setLayoutManager(layoutManager);

        // copy channel assets
        List<Asset> assetList = new ArrayList<>();
        // This copy is not passed on; the adapter below gets collection.assets itself.
        for (Asset asset : collection.assets) {
            assetList.add(asset);
        }

        // create adapter
        TVChannelLogoAdapter assetAdapter = new TVChannelLogoAdapter(collection.assets,
                new TVChannelLogoAdapter.OnItemClickListener() {
                    @Override
                    public boolean onListItemClick(Asset item) {
                        // A tap on a channel logo loads that asset through NavAssetMgr, the same
                        // as on the channel list screen.
                        NavAssetMgr.getInstance().getAsset(item.id, true);

                        return false;
                    }
                });
        // attach
        channelList.setAdapter(assetAdapter);

        // time bar
        // get entire content holder
        timeIndicatorFrame = contentContainer.findViewById(R.id.flTimeIndicator);
        // get time indicator
        timeIndicator = timeIndicatorFrame.findViewById(R.id.llTimeIndicator);
        Helper.setBackgroundAndKeepPadding(timeIndicator, new TVGuideIndicatorDrawable(1));
        // add the height of all the channels
        double itemW = DisplayMgr.getInstance().calculateChannelLogoW();
        double itemH = itemW / DisplayMgr.getInstance().getDimensions().channelLogo.aspect;

        float inPadding = getActivity().getResources().getDimension(R.dimen.stdPadding2X);
        itemH += 0.5f;
        itemH += getActivity().getResources().getDimension(R.dimen.stdPadding2X);
        itemH *= collection.assets.size();
        // For example, a logo 100 px wide with aspect 1.0, 16 px padding and 10 channels gives
        // (100 + 0.5 + 16) * 10 - 16 = 1149 px.
        itemH -= inPadding;
        timeIndicator.getLayoutParams().height =  (int) itemH ;
        timeIndicator.requestLayout();

        // programs horizontal grid view
        programList = contentContainer.findViewById(R.id.rvProgramGuide);
        // adapters and layout managers setup
        setUpProgramGuide();

        // data setup
        setUpDataSources();

        // GA tracking
        String gaTag = dataStore.findCollectionLocationInRootTree(collection.type, collection.slug);
        Helper.gaSendScreenName(this.getActivity(), gaTag);
    }

    /**
     * Matches the hour timeline's scroll position to the day that contains it, stores that day as
     * active, and scrolls the day row to it.
     */
    public void handleDayTimeline() {
        long timelineXOffset = hoursList.computeHorizontalScrollOffset();
        // For example, an offset of 12000 px at 8 pixels per minute gives minute 1500.
        long curPosTs = (int) (timelineXOffset / pixelsPerMinute);

        // find the epg day for that timestamp position (closest calculation)
        int dayIndx = -1000;
        for (EPGDayItem day : EPGEventMgr.getInstance().getTVGuideDays()) {
            // A day covers the 1440 minutes from its startTs, so minute 1500 falls in a day that
            // starts at minute 1440.
            if ((curPosTs >= day.startTs) && curPosTs < day.startTs + 1440L) {
                dayIndx = day.index;
                break;
            }
        }

        // This turns the matched day index into its position in the day list.
        int indx = 0;
        for (EPGDayItem day : EPGEventMgr.getInstance().getTVGuideDays()) {
            if (dayIndx == day.index) {
                break;
            }
            indx++;
        }

        // set active index in global cache
        EPGEventMgr.getInstance().setActiveDayIndx(dayIndx);

        // scroll to the specific position and refresh
        if (dayIndx != -1000) {
            daysList.getAdapter().notifyDataSetChanged();
            daysList.scrollToPosition(indx);
        }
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
        View rootView = inflater.inflate(R.layout.layout_tv_guide, container, false);

        // set app background
        Helper.setAppBackground(rootView);

        // get layout containers
        contentContainer = rootView.findViewById(R.id.llContainer);
        contentContainer.setMotionEventSplittingEnabled(false);

        topContainer = rootView.findViewById(R.id.llTopContainer);

        daysHoursContainer = rootView.findViewById(R.id.flDaysHoursContainer);
        daysContainer = (RelativeLayout) daysHoursContainer.findViewById(R.id.rlDaysContainer);
        hoursContainer = (RelativeLayout) daysHoursContainer.findViewById(R.id.rlHoursContainer);

        // set time conversion ratio
        DisplayMgr.getInstance();
        // At 4 dp per minute, one hour of timeline is 240 dp wide on both the hour timeline and
        // the program grid.
        pixelsPerMinute = DisplayMgr.convertDpToPixel(4.0F, getActivity()); // 4 dp per minute

        return rootView;
    }

    @Override
    public void onDetach() {
        // Setting detached makes any time bar update already queued return without repeating.
        super.onDetach();
        // handle view state to avoid continuous executions
        detached = true;
        handler.removeMessages(0);
        handler = null;
    }

    @Override
    public void onDestroyView() {
        // the minute updater is posted again when the view is recreated
        handler.removeCallbacks(timeIndicatorUpdater);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // avoid multiple clicks
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        collection = (Collection) getArguments().getSerializable("Collection");

        // title bar
        String text = collection.name.toUpperCase();
        // The title bar shows the collection name in upper case.
        Helper.configureTitleBar(getActivity(), view, text, Menu.Icon.IC_BACK);

        // compose layout
        constructLayout();
    }

    /* contextual methods */
    public void update(final String genre) {
        collection.activeGenre = genre;
        genreLabel.setText(genre);

        // introduce latency and run on the same UI thread
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Like update on the channel list screen, this stores the genre and sets the label
                // at once, then filters the guide through NavAssetMgr 50 ms later.
                NavAssetMgr.getInstance().filterTVGuideByGenre(collection, genre);
            }
        }, 50L);
    }

    /**
     * Sets up the program grid, then links its horizontal scroll to the hour timeline's in both
     * directions.
     */
    private void setUpProgramGuide() {
        // compositional horizontal program layout
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        programLayoutManager = new TVGuideProgramGridLayoutManager(metrics);
        programLayoutManager.setStripLength(-1);
        programLayoutManager.setResetListener(new TVGuideProgramGridLayoutManager.OnResetListener() {
            @Override
            public void onReset(int firstVisibleIndx, int visibleViewsCount) {
            }
        });

        // configure height. Depends on item dimensions
        double itemW = DisplayMgr.getInstance().calculateHPosterGridItemW();

        // Each program row is as tall as a grid item width times 0.73 divided by the logo aspect,
        // plus 0.5 and one stdPadding2X, rounded down.
        double itemH = itemW * 0.73f / DisplayMgr.getInstance().getDimensions().channelLogo.aspect;
        itemH += 0.5f;
        itemH += getActivity().getResources().getDimension(R.dimen.stdPadding2X);
        programLayoutManager.setStripSize((int) Math.floor(itemH));

        // attach layout manager and adapters
        RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();
        recycledPool.setMaxRecycledViews(0, 50);
        programList.setRecycledViewPool(recycledPool);
        programList.setHasFixedSize(true);
        programList.setLayoutManager(programLayoutManager);
        TVGuideProgramAdapter programAdapter = new TVGuideProgramAdapter();
        programList.setAdapter(programAdapter);
        programList.setNestedScrollingEnabled(false);

        /*
            Event listeners for the timelines
         */
        RecyclerView.OnScrollListener[] scrollListeners =
                new RecyclerView.OnScrollListener[2];

        // link the scrolling of the hour line and the program line
        scrollListeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When a scroll comes to rest on either timeline, the day row is brought into line
                // with the new position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handleDayTimeline();
                }
            }

            // hour line -> program line
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // remove other for update
                programList.removeOnScrollListener(scrollListeners[1]);
                programList.scrollBy(dx, dy);
                programList.addOnScrollListener(scrollListeners[1]);
            }
        };

        scrollListeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handleDayTimeline();
                }

            }

            // program line -> hour line
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // remove other for update
                hoursList.removeOnScrollListener(scrollListeners[0]);
                hoursList.scrollBy(dx, dy);
                // add back
                hoursList.addOnScrollListener(scrollListeners[0]);
            }
        };

        // attach to each timeline
        hoursList.addOnScrollListener(scrollListeners[0]);
        programList.addOnScrollListener(scrollListeners[1]);

    }

    /**
     * Hands the hour and program data providers to their adapters and layout managers, then starts
     * the time bar and the scroll to the current time.
     */
    void setUpDataSources() {
        // fill adapters with data
        TVGuideHourDataProvider hourProvider = new TVGuideHourDataProvider(getActivity());

        // hours horizontal line
        DataSource dataSource = new DataSource<>();
        // The adapter and the layout manager share one DataSource, so both read the same items.
        dataSource.setDataProvider(hourProvider);
        ((TVGuideHourAdapter) hoursList.getAdapter()).setDataSource(dataSource);
        // provide to layout manager instead of using Collection models directly
        hourLayoutManager.setDataSource(dataSource);

        // programs horizontal line
        TVGuideProgramDataProvider provider = new TVGuideProgramDataProvider(collection);
        DataSource dataSource2 = new DataSource<>();
        dataSource2.setDataProvider(provider);
        ((TVGuideProgramAdapter) programList.getAdapter()).setDataSource(dataSource2);
        // provide to layout manager instead of using Collection models directly
        programLayoutManager.setDataSource(dataSource2);

        // time timeline indicator
        handler.post(timeIndicatorUpdater);

        /*
            Scroll to current time
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 200 ms delay gives the lists time to lay out before they are scrolled; the
                // target is the number of minutes from the timeline start to the current whole
                // hour.
                long now = DateUtils.getUTCUnixTsIgnoreMinSec();
                long startTs = EPGEventMgr.getInstance().getTimelineStartEpoch();
                long delta = now - startTs;
                int min = (int) (delta / 60);
                // Only the hour timeline is scrolled here; its listener moves the program grid by
                // the same amount.
                hoursList.scrollBy(
                        (int) (min * pixelsPerMinute), 0);

                // by default select today
                int indx = 0;
                for (EPGDayItem day : EPGEventMgr.getInstance().getTVGuideDays()) {
                    // The day with index 0 is taken as today, and its position in the list is
                    // found so the day row can scroll to it.
                    if (day.index == 0) {
                        break;
                    }
                    indx++;
                }
                daysList.getAdapter().notifyDataSetChanged();
                daysList.scrollToPosition(indx);

                programList.getAdapter().notifyDataSetChanged();
            }
        }, 200);
    }

}
