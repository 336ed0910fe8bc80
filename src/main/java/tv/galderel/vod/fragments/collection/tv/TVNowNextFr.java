/*
 * Shows a TV collection as a vertical list of channel logos next to a horizontal, page-snapping
 * list of the channels' now and next events, under an optional banner slider and genre dropdown.
 * The collection travels serialized in the arguments: onViewCreated reads it, sets the title bar
 * and calls constructLayout, which needs the containers found in onCreateView and the DataStore
 * taken in onCreate. A runnable on this fragment's handler asks CollectionMgr to refresh the
 * now/next adapter at once and then about every minute, until onDestroyView removes it or onDetach
 * sets the detached flag. The "Playing Now" and "Next" headers scroll the program list on tap, and
 * both are recolored from the sign of the last horizontal scroll delta. update sets a new active
 * genre and asks NavAssetMgr to filter the channels.
 */
package tv.galderel.vod.fragments.collection.tv;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.DialogTVDropDownOptions;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvTVGuide.TVChannelLogoAdapter;
import tv.galderel.vod.components.rvTVGuide.TVNowNextAdapter;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.EPGEvent;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

// Fragment to display Now and Next event for tv channels
public class TVNowNextFr extends BaseFragment {
    private static final String TAG = TVNowNextFr.class.getSimpleName();
    private DataStore dataStore;

    private LinearLayout container;
    private LinearLayout channelLogoContainer;
    private LinearLayout topContainer;
    private LinearLayout epgProgramContainer;

    private FrameLayout nowNextContainer;
    private RecyclerView channelLogoList;
    private RecyclerView programList;

    private TextViewBody dropdownText;

    private TVNowNextAdapter nowNextAdapter;

    // Last horizontal scroll delta of the program list
    private int scrollOffset = 0;
    /**
     * Set in onViewCreated from the arguments bundle; constructLayout, the refresh runnable and
     * update all read it, so it must be assigned before any of them runs.
     */
    private Collection collection;

    /**
     * Set only in onDetach; refreshRunnable checks it first and returns without rescheduling, so
     * the loop ends once the fragment leaves its activity.
     */
    private boolean detached = false;
    /**
     * Bound to the Looper of the thread that builds the fragment, so every post of refreshRunnable
     * runs on that thread; onDetach sets it to null.
     */
    private Handler handler = new Handler();
    /**
     * Self-rescheduling refresh: each run hands the collection id and the adapter to
     * CollectionMgr, then posts itself again 60100 ms later. The chain stops only when
     * onDestroyView removes the pending post or the detached flag is seen.
     */
    private Runnable refreshRunnable = new Runnable () {
        @Override
        public void run() {
            if (detached) return;
            // Both collection and nowNextAdapter must already exist; the first post is made in
            // constructLayout only after the adapter has been created.
            CollectionMgr.getInstance().updateCurrentNowNextData(collection.id, nowNextAdapter);
            // recall about every minute
            handler.postDelayed(refreshRunnable, 60100);
        }
    };

    public TVNowNextFr() {
        // Constructor is empty
    }

    // Creates the fragment for the given collection
    public static TVNowNextFr newInstance(Collection collection) {
        // The collection's activeGenre is cleared on the caller's own object before it is
        // serialized, so the new screen starts without a genre filter. The "Collection" key must
        // match the one read in onViewCreated.
        TVNowNextFr fragment = new TVNowNextFr();
        fragment.setLoginSignupBottomBarFlag();
        collection.activeGenre = null;
        Bundle args = new Bundle();
        args.putSerializable("Collection", collection);
        fragment.setArguments(args);

        return fragment;
    }

    // Construct the parent Layout
    @Override
    public void constructLayout() {
        // Called from onViewCreated once collection is known. It builds the header, both lists and
        // their listeners, and starts the refresh loop.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ComponentFactory componentFactory = ComponentFactory.getInstance();

        // The banner slider is added only when the collection reports at least one banner; with a
        // count of zero, topContainer gets no slider.
        if (collection.bannerCount > 0) {
            inflater.inflate(R.layout.tmpl_banner_slider, topContainer, true);
            componentFactory.placeBannerSlider(topContainer, collection.banners);
        }

        // The genre dropdown is shown only when the collection has genres and genreFilter is true.
        // dropdownText is assigned only on this path, and update writes to it.
        if (!Helper.isNullOrEmpty(collection.genres) && collection.genreFilter) {
            // Dropdown three dot
            RelativeLayout newView = (RelativeLayout) inflater.inflate(R.layout.tmpl_dropdown, topContainer, false);
            topContainer.addView(newView);

            // MaterialItem attached to the RelativeLayout. It constructs the layout according to the enum provided
            MaterialItem materialItem = new MaterialItem(
                    newView,
                    MaterialViewType.DROPDOWN_THREE_DOT,
                    collection.getActiveGenre(),
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A shared click flag in ScreenMgr blocks a second dialog while one
                            // tap is being handled; onResume resets the flag.
                            if (!ScreenMgr.getInstance().isClickInProgress()) {

                                ScreenMgr.getInstance().setClickInProgress();

                                DialogTVDropDownOptions.getInstance().show(getActivity(), collection);
                            }
                        }
                    }
            );

            Helper.constructMaterialView(getActivity(), materialItem);
            dropdownText = (TextViewBody) newView.findViewById(R.id.txtDropdown);
        }

        //Set nowNextContainer background color
        ColorDrawable backgroundColor = new ColorDrawable(UIConfigMgr.getInstance().getColors().back);
        // Replaces the background with the configured back color while keeping the container's
        // existing padding.
        Helper.setBackgroundAndKeepPadding(nowNextContainer, backgroundColor);

        RelativeLayout nowNextRel = (RelativeLayout) nowNextContainer.findViewById(R.id.rlNowNextContainer);

        //View for the bottom line
        View bottomLine = new View(getActivity());
        bottomLine.setBackgroundColor(UIConfigMgr.getInstance().getColors().backTextHint);

        //One pixel high line aligned to the bottom
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // The line is exactly one physical pixel high (not dp) and is pinned to the bottom edge of
        // the now/next header.
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nowNextRel.addView(bottomLine, relParams);

        final TextViewBody playingNow = (TextViewBody) nowNextContainer.findViewById(R.id.txtEPGPlayingNow);
        final TextViewBody nextPlaying = (TextViewBody) nowNextContainer.findViewById(R.id.txtEPGNext);
        // Header labels are localized resource strings looked up by key in the DataStore.
        playingNow.setText(dataStore.findResourceString("_Playing_Now_"));
        nextPlaying.setText(dataStore.findResourceString("_Next_"));

        playingNow.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
        nextPlaying.setTextColor(UIConfigMgr.getInstance().getColors().secondaryPressed);

        // Vertical logo column with a fixed size. Nested scrolling, motion splitting and focus are
        // all disabled, so it does not take part in nested scrolling or split a multi-touch
        // gesture.
        channelLogoList = (RecyclerView) channelLogoContainer.findViewById(R.id.rvEpgChannelLogo);
        channelLogoList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        channelLogoList.setHasFixedSize(true);
        channelLogoList.setNestedScrollingEnabled(false);
        channelLogoList.setMotionEventSplittingEnabled(false);
        channelLogoList.setFocusable(false);

        // Tapping a logo asks NavAssetMgr for that channel asset by id (with true as the second
        // argument); the listener always returns false.
        channelLogoList.setAdapter(new TVChannelLogoAdapter(collection.assets, new TVChannelLogoAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(Asset item) {
                getLogTag();
                String itemClickText = "onItemClick: " + item.name;
                NavAssetMgr.getInstance().getAsset(item.id, true);
                return false;
            }
        }));


        for (Asset eachChannel : collection.assets) {
            String channelName = eachChannel.name;
            String channelNameText = "Channel name: " + channelName;
            for (EPGEvent event : eachChannel.epgEvents) {
                String eventId = String.valueOf(event.id);
                String eventIdText = "event.id: " + eventId;
                String startDate = event.startDate;
                String startDateText = "event.startDate: " + startDate;
                String endDate = event.endDate;
                String endDateText = "event.endDate: " + endDate;
                String programTitle = event.program.title;
                String programTitleText = "event.program.title: " + programTitle;
                int programTypesSize = event.program.programTypes.size();
                String programTypesSizeText = "event.program.programTypes.size(): " + programTypesSize;
                String programId = String.valueOf(event.program.id);
                String programIdText = "event.program.id: " + programId;

            }
        }

        // The program RecyclerView comes from this template, so it can only be looked up after the
        // template has been added to epgProgramContainer.
        epgProgramContainer.addView(inflater.inflate(R.layout.tmpl_rv_epg_channel_program, epgProgramContainer, false));

        programList = (RecyclerView) epgProgramContainer.findViewById(R.id.rvEpgChannelProgram);
        programList.setHasFixedSize(false);
        programList.setNestedScrollingEnabled(false);
        programList.setMotionEventSplittingEnabled(false);
        programList.setFocusable(false);


        // Slower smooth scrolling
        LinearLayoutManager smootherLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Speed is 75/densityDpi ms per pixel. At 480 dpi that is about 0.156 ms per
                // pixel, so a 1000 px scroll takes about 156 ms. LinearSmoothScroller's default of
                // 25/densityDpi would take about 52 ms, so this scroll is three times slower.
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        //change to however slow you want to go
                        return 75f / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        // PagerSnapHelper settles the list on a single item after each fling. The header taps
        // scroll to positions 0 and 1.
        SnapHelper snapHelper = new PagerSnapHelper();
        programList.setLayoutManager(smootherLayoutManager);
        snapHelper.attachToRecyclerView(programList);

        // The adapter starts without data; refreshRunnable fills it through CollectionMgr. Its
        // click listener always returns false.
        nowNextAdapter = new TVNowNextAdapter(getActivity(), new TVNowNextAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(Asset item) {
                getLogTag();
                String listClickText = "onListItemClick: " + item.imgUrl;
                return false;
            }
        });
        programList.setAdapter(nowNextAdapter);

        // Refresh the now/next data right away and then periodically
        handler.post(refreshRunnable);

        playingNow.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
        nextPlaying.setTextColor(UIConfigMgr.getInstance().getColors().secondaryPressed);

        playingNow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final UIColors colors = UIConfigMgr.getInstance().getColors();
                int adapterPos = programList.getChildAdapterPosition(programList.getFocusedChild());
                int action = motionEvent.getAction();
                switch (action) {
                    // Down press
                    case MotionEvent.ACTION_DOWN :
                        // A positive last delta means the list last moved toward later positions,
                        // so "Playing Now" is the header that can be pressed. Pressing it shows
                        // the accent color only in that state.
                        if (scrollOffset > 0)
                            playingNow.setTextColor(colors.accent);
                        break;
                    case MotionEvent.ACTION_UP :
                        // On release the list scrolls back to position 0, "Playing Now" takes the
                        // title color and "Next" is dimmed. When the delta is zero or negative,
                        // the tap does nothing.
                        if (scrollOffset > 0) {
                            programList.smoothScrollToPosition(0);
                            playingNow.setTextColor(colors.backTextTitle);
                            nextPlaying.setTextColor(colors.secondaryPressed);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (scrollOffset > 0) {
                            playingNow.setTextColor(colors.secondaryPressed);
                        }
                        break;
                }
                // Returning true for every action consumes the gesture, so this listener keeps
                // receiving MOVE, UP and CANCEL after DOWN.
                return (true);
            }
        });

        nextPlaying.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final UIColors colors = UIConfigMgr.getInstance().getColors();
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN :
                        // Mirror of the "Playing Now" logic. "Next" reacts when the last delta is
                        // zero or negative, which includes the initial 0 before any scroll.
                        if (scrollOffset <= 0)
                            nextPlaying.setTextColor(colors.accent);
                        break;
                    case MotionEvent.ACTION_UP :
                        if (scrollOffset <= 0) {
                            // Scrolls forward to position 1 and swaps the header colors.
                            programList.smoothScrollToPosition(1);
                            playingNow.setTextColor(colors.secondaryPressed);
                            nextPlaying.setTextColor(colors.backTextTitle);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (scrollOffset <= 0) {
                            nextPlaying.setTextColor(colors.secondaryPressed);

                        }
                        break;
                }
                return (true);
            }
        });

        programList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remember the last horizontal scroll delta
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the most recent dx is kept, not a running total. A scroll toward later
                // positions ends with a positive value, and a scroll back toward position 0 ends
                // with a negative one.
                scrollOffset = dx;
            }

            // Update the header colors once the recyclerView is idle
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 0 is SCROLL_STATE_IDLE. Example: after a swipe back toward position 0 the last
                // dx is, say, -12, so "Playing Now" gets the title color. A last dx of 0 or +12
                // highlights "Next" instead.
                if (newState == 0) {
                    UIColors colors = UIConfigMgr.getInstance().getColors();
                    if (scrollOffset < 0) {
                        playingNow.setTextColor(colors.backTextTitle);
                        nextPlaying.setTextColor(colors.secondaryPressed);
                    } else {
                        playingNow.setTextColor(colors.secondaryPressed);
                        nextPlaying.setTextColor(colors.backTextTitle);

                    }
                }
            }
        });


        // The analytics screen name is the collection's location in the DataStore's root tree,
        // found by its type and slug.
        String screenName = dataStore.findCollectionLocationInRootTree(collection.type, collection.slug);
        Helper.gaSendScreenName(getActivity(), screenName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before any view exists, because constructLayout reads resource strings and
        // the tree location from it.
        dataStore = DataStore.getInstance();
    }

    // Inflates the fragment layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout and caches the containers; the content is built later in
        // constructLayout.
        View myView = inflater.inflate(R.layout.layout_tv_now_next, container, false);
        Helper.setAppBackground(myView);

        this.container = (LinearLayout) myView.findViewById(R.id.llContainer);
        // With splitting off, a multi-touch gesture is not divided among this container's
        // children.
        this.container.setMotionEventSplittingEnabled(false);

        channelLogoContainer = (LinearLayout) this.container.findViewById(R.id.llChannelLogoContainer);
        epgProgramContainer = (LinearLayout) this.container.findViewById(R.id.llEPGProgramContainer);

        topContainer = (LinearLayout) myView.findViewById(R.id.llTopContainer);
        nowNextContainer = (FrameLayout) myView.findViewById(R.id.flNowNextContainer);


        return myView;
    }

    // Stops the refresh loop with the view; constructLayout posts it again when the view is recreated
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending post of refreshRunnable from this fragment's handler.
        handler.removeCallbacks(refreshRunnable);
    }

    // Called when the fragment instance is no longer attached to its activity
    @Override
    public void onDetach() {
        super.onDetach();
        detached = true; // send detached flag to stop refreshing
        // Clears this handler's pending messages with what 0 before the reference is dropped.
        handler.removeMessages(0);
        handler = null;
    }

    // Called if the fragment is visible to the user and can interact
    @Override
    public void onResume() {
        // The shared ScreenMgr click flag set by the dropdown tap is cleared whenever the screen
        // resumes.
        super.onResume();

        // reset clickInProgress so that clicks are accepted again
        ScreenMgr.getInstance().resetClickInProgress();

    }


    // Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved state has been restored in to the view.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Read the passed collection
        collection = (Collection) getArguments().getSerializable("Collection");

        // The title is the upper-cased collection name, so collection.name must not be null.
        String title = collection.name.toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK} );

        // Runs only after collection has been read, because constructLayout dereferences it
        // throughout.
        constructLayout();
    }

    // GenreUpdate for filtering the channels
    public void update(final String genre) {
        // Stores the genre on the collection and shows it in the dropdown, then runs the filter 50
        // ms later. The filter is posted on a fresh Handler, so the removals in onDestroyView and
        // onDetach do not affect it.
        collection.activeGenre = genre;
        dropdownText.setText(genre);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NavAssetMgr.getInstance().filterTVGuideByGenre(collection, genre);
            }
        }, 50);
    }

    /**
     * Returns the simple class name held in TAG.
     */
    static String getLogTag() {
        return TAG;
    }
}
