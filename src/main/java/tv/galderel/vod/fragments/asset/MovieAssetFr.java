/*
 * Builds a movie details screen from the movie the data store marks as active. It shows the title,
 * a YouTube trailer or a poster, metadata, cast grouped by role, genres, storyline, rating and
 * advisories. It also adds video, pay-plan, package, share, playlist and favorites actions.
 * onViewCreated builds the views and picks the columns for poster, info and actions by screen
 * orientation, then constructLayout sizes those columns as fractions of the screen width. For
 * logged-in users a Runnable on a shared Handler calls updateDownloadStatus every 500 ms; it
 * refreshes each video button's status texts and rebuilds the buttons when they no longer match
 * the stored downloads. The detached flag and the handler are shared by the lifecycle callbacks
 * and the poller, and together they stop that polling chain.
 */
package tv.galderel.vod.fragments.asset;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.DialogDownloadWatchOptions;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.components.rvVideoButton.VideoButton;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Advisory;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.PayPlan;
import tv.galderel.vod.data.models.api.Person;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/**
 * Retained fragment for one movie asset. Views are rebuilt per onViewCreated, while fields such as
 * the handler and the cached singletons live as long as the instance.
 */
public class MovieAssetFr extends BaseFragment {
    /**
     * Read by the click listeners through getLogTag.
     */
    private static final String TAG = MovieAssetFr.class.getSimpleName();

    /**
     * Singletons cached once in onCreate, so they are available before onViewCreated runs.
     */
    private DataStore dataStore;
    private ComponentFactory componentFactory;

    /**
     * The active movie read from the data store in onViewCreated. Every section and the download
     * poller read from it.
     */
    private Asset mAsset;

    /**
     * Filled by the poster image search in onViewCreated and keeps its initial value when no image
     * template and size match.
     */
    private String posterUrl = "";

    /**
     * Center columns found by id in onViewCreated. constructLayout resizes them and hides or shows
     * the middle one by orientation.
     */
    private LinearLayout llDetailsLeft;
    private LinearLayout llDetailsMiddle;
    private LinearLayout llDetailsRight;
    /**
     * Column that receives the video, pay-plan, package and action sections: the bottom row in
     * portrait, the right column in landscape.
     */
    private LinearLayout llPosterActions;
    /**
     * Section that holds the video buttons. rebuildVideoButtons clears and refills it.
     */
    private LinearLayout llDetailsSection;
    private LinearLayout containerLayout;

    /**
     * Buttons returned by the component factory. The list is replaced, not edited, whenever the
     * buttons are rebuilt.
     */
    private ArrayList<VideoButton> videoButtons;

    private ImageView posterImage;

    /**
     * Overwritten for every button inside updateDownloadStatus, so after a pass they refer to the
     * views of the last button handled.
     */
    private MaterialItem currentMaterial = null;
    private TextViewBody statusText;
    private TextViewBody percentText;
    private ImageView arrowImage;

    /**
     * Set in onDetach and cleared in onViewCreated for logged-in users. statusUpdater checks it
     * before touching the handler, which onDetach sets to null.
     */
    private boolean detached = false;
    /**
     * Created with the fragment and recreated in onViewCreated if onDetach dropped it. It runs
     * statusUpdater on the looper of the thread that built it.
     */
    private Handler handler = new Handler();

    /**
     * Factory used instead of the constructor, so the login/signup bottom bar flag from
     * BaseFragment is always set on new instances.
     */
    public static MovieAssetFr newInstance() {
        MovieAssetFr fragment = new MovieAssetFr();
        fragment.setLoginSignupBottomBarFlag();
        return fragment;
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public MovieAssetFr() {
    }

    /**
     * Precondition: onViewCreated must already have assigned the three columns and posterImage,
     * which is why it calls this method last. Both branches first compute targetWidth as screen
     * width minus twice the rounded stdPadding4X padding. Portrait splits it 50/50 between left
     * and right and hides the middle column. Landscape splits it 30/30/40. Example: width 1920
     * with padding 32 gives 1856, so the columns are 556, 556 and 742 pixels.
     */
    @Override
    public void constructLayout() {
        if(DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT){
            // Adding 0.5 and flooring rounds the dimension to the nearest whole pixel; for example
            // 31.6 becomes 32.
            int stdPadding4x = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) +  0.5);
            int targetWidth = DisplayMgr.getInstance().getScreenW() - (2 * stdPadding4x);

            //Portrait layout
            llDetailsMiddle.setVisibility(View.GONE);
            //left layout constraints
            LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(
                    (int) ((targetWidth * 0.5)),
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            llDetailsLeft.setLayoutParams(layoutParamsLeft);

            //Poster constraints
            LinearLayout.LayoutParams layoutParamsPoster = new LinearLayout.LayoutParams(
                    (int) ((targetWidth * 0.5)),
                    (int) ((targetWidth * 0.5) / DisplayMgr.getInstance().getDimensions().poster.aspect)
            );
            posterImage.setLayoutParams(layoutParamsPoster);

            //right layout constraints
            LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(
                    (int) ((targetWidth * 0.5)),
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            llDetailsRight.setLayoutParams(layoutParamsRight);
        } else {
            // Same padding and width computation as the portrait branch. It is repeated because
            // each branch uses targetWidth with different fractions.
            int stdPadding4x = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) +  0.5);
            int targetWidth = DisplayMgr.getInstance().getScreenW() - (2 * stdPadding4x);

            //left layout constraints
            LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(
                    (int) ((targetWidth * 0.3)),
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            llDetailsLeft.setLayoutParams(layoutParamsLeft);

            //Poster constraints
            LinearLayout.LayoutParams layoutParamsPoster = new LinearLayout.LayoutParams(
                    (int) ((targetWidth * 0.3)),
                    (int) ((targetWidth * 0.3) / DisplayMgr.getInstance().getDimensions().poster.aspect)
            );
            posterImage.setLayoutParams(layoutParamsPoster);

            //middle layout constraints
            llDetailsMiddle.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParamsMiddle = new LinearLayout.LayoutParams(
                    (int) ((targetWidth * 0.3)),
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            llDetailsMiddle.setLayoutParams(layoutParamsMiddle);

            //right layout constraints
            LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(
                    (int) ((targetWidth * 0.4)),
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            llDetailsRight.setLayoutParams(layoutParamsRight);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
        componentFactory = ComponentFactory.getInstance();
        // Keeps this instance, and with it mAsset, the handler and the flags, across configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        View thisFragment = inflater.inflate(R.layout.layout_movie_details, container, false);
        Helper.setAppBackground(thisFragment);
        containerLayout = thisFragment.findViewById(R.id.llContainer);
        // Turning off splitting stops one multi-touch gesture from reaching two child views at
        // once, for example two buttons pressed together.
        containerLayout.setMotionEventSplittingEnabled(false);
        return thisFragment;
    }

    /**
     * Marks the fragment as detached so the next statusUpdater run returns instead of
     * dereferencing the handler. It then clears queued messages with what 0 and drops the handler;
     * onViewCreated makes a new one when needed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
        handler.removeMessages(0);
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check is needed because onDetach may already have set the handler to null.
        // Removing statusUpdater ends the polling chain tied to the old view.
        if(handler != null){
            handler.removeCallbacks(statusUpdater);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the ScreenMgr click-in-progress state each time the screen comes back, as
        // onViewCreated also does after building.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Requires a non-null active movie; every later step reads fields from mAsset.
        mAsset = dataStore.getActiveMovie();
        dataStore.setActiveAssetId(mAsset.id);

        String title = dataStore.findResourceString("_MOVIE_");
        Helper.configureTitleBar(getActivity(), view, title.toUpperCase(),
                new Menu.Icon[]{Menu.Icon.IC_BACK});
        // Becomes true only when a trailer is shown. In that case the poster image is loaded but
        // never added to the layout.
        boolean detailsDisplayed = false;

        LinearLayout llTop = view.findViewById(R.id.llTop);
        LinearLayout llCenter = view.findViewById(R.id.llCenter);
        llDetailsLeft = view.findViewById(R.id.llCenterLeft);
        llDetailsMiddle = view.findViewById(R.id.llCenterMiddle);
        llDetailsRight = view.findViewById(R.id.llCenterRight);
        LinearLayout llBottom = view.findViewById(R.id.llBottom);

        /*
         * Portrait: details on the left, poster on the right, action buttons at the bottom.
         * Landscape: poster on the left, details in the middle, action buttons on the right.
         */
        LinearLayout llPosterColumn;
        LinearLayout llInfoColumn;

        // Portrait uses left for info, right for the poster and the bottom row for actions.
        // Landscape uses left for the poster, middle for info and right for actions.
        if(DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT){
            //Portrait mode
            llPosterColumn = view.findViewById(R.id.llCenterRight);
            llInfoColumn = view.findViewById(R.id.llCenterLeft);
            llPosterActions = view.findViewById(R.id.llBottom);
        } else {
            //Landscape mode
            llPosterColumn = view.findViewById(R.id.llCenterLeft);
            llInfoColumn = view.findViewById(R.id.llCenterMiddle);
            llPosterActions = view.findViewById(R.id.llCenterRight);
        }

        // Scans every image whose template equals the configured poster template and every size
        // whose scale equals the poster size. The last match wins, so a later image overrides an
        // earlier one.
        if(!Helper.isNullOrEmpty(mAsset.images)){
            for(Image image : mAsset.images){
                if(image.template.contentEquals(DisplayMgr.getInstance().getDimensions().poster.tmpl)){
                    for(Size size : image.sizes){
                        if(size.scale.contentEquals(DisplayMgr.getInstance().getDimensions().poster.size)){
                            posterUrl = size.url;
                        }
                    }
                }
            }
        }

        // Inflated with llTop as parent only for layout params, then added explicitly.
        LinearLayout llTemplate = (LinearLayout) inflater.inflate(R.layout.tmpl_text_body_title, llTop, false);
        TextViewBodyTitle textViewBodyTitle = llTemplate.findViewById(R.id.txtBodyTitle);
        textViewBodyTitle.setText(mAsset.name);
        llTop.addView(llTemplate);


        //If asset contains a YouTube trailer, show it, otherwise add the poster image below
        AssetVideo mTrailer;
        String YOUTUBE_DEV_KEY = "YOUR_YOUTUBE_API_KEY";
        // The trailer player fragment is declared in the layout and looked up from the child
        // fragment manager. Its view is shown or hidden below.
        YouTubePlayerSupportFragment youtubeFragment =
                (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The trailer lookup result decides between the trailer player and the poster path.
        mTrailer = componentFactory.findYouTubeVideo(false,
                mAsset, "freeview");
        if(mTrailer != null && mTrailer.streamUrl != null){
            // The video id is the part after the last slash. For "…/videos/abc123" it gives
            // "abc123"; with no slash, lastIndexOf returns -1 and the whole URL is used.
            final String videoId = mTrailer.streamUrl.substring(mTrailer.streamUrl.lastIndexOf('/') + 1);
            youtubeFragment.getView().setVisibility(View.VISIBLE);
            youtubeFragment.setRetainInstance(true);
            youtubeFragment.initialize(YOUTUBE_DEV_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                    // With no fullscreen control flags, the player leaves orientation to the
                    // fullscreen listener below.
                    youTubePlayer.setFullscreenControlFlags(0);
                    youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean b) {
                            // Entering fullscreen lets the user rotate freely. Leaving it locks
                            // phones back to portrait, while tablets keep whatever orientation
                            // they have.
                            if (b) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            } else {
                                if (!Helper.isTablet(getActivity())) {
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            }
                        }
                    });
                    // A restored player already holds its video and position, so it is cued only
                    // on a fresh start. Cueing loads the video without starting playback.
                    if (!wasRestored)
                        youTubePlayer.cueVideo(videoId);
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                }
            });

            // Commits the configured player fragment back into its container, under the child
            // fragment manager.
            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.youtube_fragment, youtubeFragment);
            fragmentTransaction.commit();
            detailsDisplayed = true;
        } else {
            youtubeFragment.getView().setVisibility(View.GONE);
        }

        //If no video then set poster to location according to the layout
        posterImage = (ImageView) inflater.inflate(R.layout.tmpl_poster, llPosterColumn, false);
        if(!detailsDisplayed){
            llPosterColumn.addView(posterImage);
        }
        ImageLoader.placeImgFromUrl(posterImage, posterUrl);


        // Builds the metadata line from year and duration, each only if positive, with " . "
        // between them only when both exist. Duration is divided by 60 with integer division, so
        // 5430 gives 90 followed by the _min_ string.
        String metaDataDetails = "";
        if(mAsset.year > 0){
            metaDataDetails += mAsset.year;
            if(mAsset.duration > 0){
                metaDataDetails += " . ";
            }
        }
        if(mAsset.duration > 0){
            metaDataDetails += mAsset.duration / 60 + " " + dataStore.findResourceString("_min_");
        }
        // The metadata row is skipped entirely when both year and duration are missing.
        if(!metaDataDetails.isEmpty()){
            llTemplate = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, llInfoColumn, false);
            TextViewBody textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
            textViewBody.setText(metaDataDetails);
            llTemplate.addView(textViewBody);
            llInfoColumn.addView(llTemplate);
        }

        // Groups people by role. Roles are deduplicated through a HashSet, so the order of the
        // role sections is not fixed, while names within a role keep asset order. Example: [A
        // director, B actor, C actor] gives two sections, and the actor section lists B then C.
        if(!Helper.isNullOrEmpty(mAsset.persons)){
            ArrayList<String> roleList = new ArrayList<>();
            for(Person person : mAsset.persons){
                roleList.add(person.role);
            }

            Set<String> uniqueRoleSet = new HashSet<>(roleList);

            String logStr = "role.size(): " + roleList.size();
            logStr = "roleSet.size(): " + uniqueRoleSet.size();

            for(String role : uniqueRoleSet) {
                llTemplate = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, llInfoColumn, false);

                TextViewBody textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llTemplate, false);
                textViewBody.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
                // The heading's resource key is built from the role. For role "actor" the key is
                // "_actors_".
                textViewBody.setText(dataStore.findResourceString("_" + role + "s_"));
                llTemplate.addView(textViewBody);

                logStr = "person.role: " + role;

                ArrayList<Person> categorizedPersonsList = new ArrayList<>();
                categorizedPersonsList.clear();
                // Collects every person whose role text equals the current role exactly.
                for(Person person : mAsset.persons){
                    if(person.role.contentEquals(role)){
                        categorizedPersonsList.add(person);
                    }
                }
                for(Person person: categorizedPersonsList){
                    textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
                    textViewBody.setText(person.name);
                    llTemplate.addView(textViewBody);
                }

                llInfoColumn.addView(llTemplate);
            }
        }

        // One section with the genres heading followed by one line per genre, in asset order.
        if(!Helper.isNullOrEmpty(mAsset.genres)){
            llTemplate = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, llInfoColumn, false);

            TextViewBody textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llTemplate, false);
            textViewBody.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            textViewBody.setText(dataStore.findResourceString("_genres_"));
            llTemplate.addView(textViewBody);
            for(Genre genre: mAsset.genres){
                textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
                textViewBody.setText(genre.name);
                llTemplate.addView(textViewBody);
            }

            llInfoColumn.addView(llTemplate);
        }

        //Video buttons
        llDetailsSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, llPosterActions, false);
        llPosterActions.addView(llDetailsSection);
        videoButtons = componentFactory.placeVideoButtonRV(llDetailsSection, mAsset);

        //Check which download button to show
        if(AuthMgr.isLoggedIn()){
            // Reset because a retained instance may return here after onDetach set the flag and
            // dropped the handler.
            detached = false;
            if(handler == null){
                handler = new Handler();
            }
            // One synchronous update shows the right status at once. The post then starts the
            // self-reposting chain.
            updateDownloadStatus();
            handler.post(statusUpdater);
        }

        //Pay plans and packages are only shown without entitlements
        if(Helper.isNullOrEmpty(mAsset.entitlements)) {
            //payPlans build
            if (!Helper.isNullOrEmpty(mAsset.payPlans)) {
                //If no asset entitlements, render payPlan component
                String logStr = "mAsset.payPlans size: " + mAsset.payPlans.size();

                LinearLayout llPayPlanSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, llPosterActions, false);
                llPosterActions.addView(llPayPlanSection);

                // Each plan gets the movie id before being handed to the pay-plan component.
                for (int i = 0; i < mAsset.payPlans.size(); i++) {
                    //Tag each pay plan with the asset it belongs to
                    mAsset.payPlans.get(i).setAssetId(mAsset.id);
                }
                componentFactory.placePayPlanRV(llPayPlanSection, mAsset.payPlans);
            }

            //packages build
            ArrayList<Asset> packagesList = mAsset.packages;
            if (!Helper.isNullOrEmpty(packagesList)) {
                LinearLayout llPackageSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, llPosterActions, false);
                llPosterActions.addView(llPackageSection);

                ArrayList<PayPlan> payPlanArrayList = new ArrayList<>();
                for (Asset asset : packagesList) {
                    for (PayPlan payPlan : asset.payPlans) {
                        //Tag each pay plan with the package it belongs to
                        payPlan.setAssetId(asset.id);
                        payPlanArrayList.add(payPlan);
                    }
                }
                if (payPlanArrayList.size() > 0) {
                    componentFactory.placePayPlanRV(llPackageSection, payPlanArrayList);
                }
            }
        }

        //Share Movie
        LinearLayout llActionSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, llPosterActions, false);
        llPosterActions.addView(llActionSection);

        View v = inflater.inflate(R.layout.tmpl_button, llActionSection, false);
        llActionSection.addView(v);

        MaterialItem materialButton = new MaterialItem(v,
                MaterialViewType.BUTTON_SECONDARY,
                dataStore.findResourceString("_Share_"), false,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        String TAG = MovieAssetFr.getLogTag();
                        String shareUrl = "";
                        // The share link is server URI, then language, then "/search/", id, "/"
                        // and slug. For id 42 and slug "my-movie" the path ends in
                        // "/search/42/my-movie".
                        shareUrl = DeodApiClient.getServerUri()
                                + DeodApiClient.getLanguage()
                                + "/search/" + mAsset.id + "/" + mAsset.slug;

                        Helper.sendLinkToShareOptions(getActivity(), shareUrl);
                    }
                });

        Helper.constructMaterialView(getActivity(), materialButton);

        // Playlist and favorites buttons exist only for logged-in users, since both act on the
        // account.
        if(AuthMgr.isLoggedIn()) {
            //My PlayList
            llActionSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, llPosterActions, false);
            llPosterActions.addView(llActionSection);

            v = inflater.inflate(R.layout.tmpl_button, llActionSection, false);
            llActionSection.addView(v);

            materialButton = new MaterialItem(v,
                    MaterialViewType.BUTTON_SECONDARY,
                    dataStore.findResourceString("_Add_To_My_Playlist_"), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String TAG = MovieAssetFr.getLogTag();
                            ArrayList<String> tags = new ArrayList<>();
                            tags.add("playlists");
                            // Loads the "playlists" containers first and opens the add-to-playlist
                            // screen for this asset only when that load succeeds.
                            AccountMgr.getInstance().getContainers(tags, new AccountMgr.OnTaskCompleted() {
                                @Override
                                public void OnTaskCompleted(boolean result) {
                                    if(result) {
                                        ScreenMgr.getInstance().change(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, mAsset, false);
                                    }
                                }
                            });
                        }
                    });

            Helper.constructMaterialView(getActivity(), materialButton);

            //My Favorites
            llActionSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, llPosterActions, false);
            llPosterActions.addView(llActionSection);

            v = inflater.inflate(R.layout.tmpl_button, llActionSection, false);
            llActionSection.addView(v);

            materialButton = new MaterialItem(v,
                    MaterialViewType.BUTTON_SECONDARY,
                    dataStore.findResourceString("_Add_To_My_Favorites_"), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String TAG = MovieAssetFr.getLogTag();
                            // Adds the asset to the "favorites" container. The toast also requires
                            // a live activity, because the callback may arrive after the fragment
                            // has left.
                            AccountMgr.getInstance().addToContainer("favorites", mAsset.id, new AccountMgr.OnTaskCompleted() {
                                @Override
                                public void OnTaskCompleted(boolean result) {
                                    if (result && getActivity() != null) {
                                        Toast.makeText(
                                                getActivity(),
                                                dataStore.findResourceString("_msg_add_to_favorites_success_"),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                }
                            });
                        }
                    });

            Helper.constructMaterialView(getActivity(), materialButton);
        }

        //Movie Story
        if(!Helper.isNullOrEmpty(mAsset.summaryLong)){
            llTemplate = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, llInfoColumn, false);

            TextViewBody textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llTemplate, false);
            textViewBody.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            textViewBody.setText(dataStore.findResourceString("_storyline_"));
            llTemplate.addView(textViewBody);


            textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
            textViewBody.setText(mAsset.summaryLong);

            llTemplate.addView(textViewBody);
            llBottom.addView(llTemplate);
        }

        //Parental Rating
        if(mAsset.rating != null){
            llTemplate = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, llInfoColumn, false);

            TextViewBody textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llTemplate, false);
            textViewBody.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            textViewBody.setText(dataStore.findResourceString("_parental_rating_"));
            llTemplate.addView(textViewBody);


            textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
            textViewBody.setText(mAsset.rating.code);

            llTemplate.addView(textViewBody);
            llBottom.addView(llTemplate);
        }

        //Advisories
        if(!Helper.isNullOrEmpty(mAsset.advisories)){
            llTemplate = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, llInfoColumn, false);

            TextViewBody textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llTemplate, false);
            textViewBody.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            textViewBody.setText(dataStore.findResourceString("_advisories_"));
            llTemplate.addView(textViewBody);

            // Each advisory is rendered as "(code) name"; code X with name Y gives "(X) Y".
            for(Advisory advisory : mAsset.advisories) {
                textViewBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
                String textStr = "(" + advisory.code + ")" + " " +
                                advisory.name;
                textViewBody.setText(textStr);

                llTemplate.addView(textViewBody);
            }
            llBottom.addView(llTemplate);
        }

        // Cleared after the screen is fully built, so clicks that arrived during the build can be
        // handled again.
        ScreenMgr.getInstance().resetClickInProgress();

        // Runs last because it resizes posterImage and the columns assigned above.
        constructLayout();
        // Screen name reported as type, colon, name of the asset.
        Helper.gaSendScreenName(getActivity(), mAsset.type + ":" + mAsset.name);
    }

    /**
     * Package-level accessor for TAG, used by the anonymous click listeners.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * Clears the video section and re-creates the buttons, replacing the videoButtons list.
     * updateDownloadStatus returns right after calling this, so no more buttons from the old list
     * are updated in that pass.
     */
    private void rebuildVideoButtons() {
            //Rebuild the video buttons after the download state changed
            llDetailsSection.removeAllViews();
            videoButtons = componentFactory.placeVideoButtonRV(llDetailsSection, mAsset);
    }


    /**
     * Polls the download state every 500 ms while the fragment is attached. Each run posts itself
     * again, so one post starts a chain that only ends once detached is set or the view is
     * destroyed.
     */
    private Runnable statusUpdater = new Runnable()
    {
        @Override
        public void run() {

            // This check must come before any use of the handler, because onDetach sets it to null
            // and postDelayed would then throw.
            if(detached){
                return;
            }

            updateDownloadStatus();

            // Re-posting itself keeps the 500 ms chain alive. onDestroyView and onDetach are the
            // two places that break it.
            handler.postDelayed(statusUpdater, 500);
        }
    };

    /**
     * Refreshes the status line of every video button from the download client and scheduled
     * downloads. It first makes sure the set of buttons still fits the download count and rebuilds
     * them otherwise. It runs once from onViewCreated and then on every statusUpdater tick.
     */
    private void updateDownloadStatus() {

        DeodService client = DeodServiceClient.getInstance().getClient();

        //Check if a download remove button is shown
        boolean download = false;
        // True when any current button is the cancel/remove download type, which shows the buttons
        // were built for a downloaded asset.
        for(VideoButton videoButton : videoButtons){
            if (videoButton.getType() == Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE) {
                download = true;
            }
        }

        // Looks up the first, second and third text views and the arrow inside each button. Only
        // the second, third and arrow are changed below.
        for (VideoButton videoButton : videoButtons) {
            currentMaterial = videoButton.material;
            TextViewBody mTitle = (TextViewBody) currentMaterial.rlParent.findViewById(R.id.txtFirst);
            statusText = (TextViewBody) currentMaterial.rlParent.findViewById(R.id.txtSecond);
            percentText = (TextViewBody) currentMaterial.rlParent.findViewById(R.id.txtThird);
            arrowImage = (ImageView) currentMaterial.rlParent.findViewById(R.id.imgRightArrow);

            // Number of this user's downloaded videos for the asset. It is queried per button,
            // though it does not depend on the button.
            int videoCount = client.getDownloadedVideoCountByAssetId(
                    AuthMgr.getCurrentUser(),
                    mAsset.id
            );

            // Rebuilds when the buttons no longer match the downloads. A count of 2 with no remove
            // button rebuilds, and so does a count of 0 while a remove button is still shown.
            if(videoCount > 0){
                if(!download){
                    //Downloaded videos and buttons no longer match, so update the ui
                    rebuildVideoButtons();
                    return;
                }
            } else {
                if(download){
                    //Downloaded videos and buttons no longer match, so update the ui
                    rebuildVideoButtons();
                    return;
                }
            }

            // Only buttons with downloadable videos get a status; the rest are left untouched.
            if (videoButton.getDownloadableAssetVideos().size() > 0) {
                AssetVideo assetVideo = null;

                HSSDownload mDownload = null;
                ScheduledDownload mScheduledDownload = null;

                Iterator<AssetVideo> iter = videoButton.getDownloadableAssetVideos().iterator();

                // Stops at the first video that has an HSS download or a scheduled download. If
                // none does, both stay null and assetVideo ends as the last video checked.
                while (iter.hasNext()) {
                    assetVideo = iter.next();
                    mDownload = client.getHSSDownloadByAssetVideo(
                            AuthMgr.getCurrentUser(),
                            assetVideo
                    );

                    mScheduledDownload = UserDataMgr.getInstance().
                            getScheduledDownloadByUserAndVideoData(
                                    getActivity(),
                                    AuthMgr.getCurrentUser(),
                                    assetVideo
                            );
                    if ((mDownload != null) || mScheduledDownload != null) {
                        break;
                    }
                }

                if (mDownload != null) {
                    // The extra stored with the download is cast to DownloadableVideoData. Its
                    // video role is compared with the matched video's role to confirm the download
                    // belongs to this button.
                    DownloadableVideoData downloadableVideoData = ((DownloadableVideoData) mDownload.getSerializableExtra());

                    // A role mismatch skips only this button. The remaining buttons are still
                    // updated in this pass.
                    if (!downloadableVideoData.assetVideo.videoRole.contentEquals(assetVideo.videoRole)) {
                        //This is not the correct download.
                        continue;
                    }

                    String logstr = "";
                    if(mDownload.getError()!= null) {
                        logstr = "download.getError().type: " + mDownload.getError().type + "/" + mDownload.getError().extra;
                    }
                    mDownload.getRights();

                    // An error takes priority over every state. The other branches need a specific
                    // state and status pair, and any other combination leaves the texts as the
                    // previous tick set them.
                    if (mDownload.getError() != null) {
                        statusText.setText(dataStore.findResourceString("_Failed_Download_"));
                        statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                        statusText.setVisibility(View.VISIBLE);
                        percentText.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.VISIBLE);
                    } else if (mDownload.getState() == HSSDownloadState.DONE &&
                            mDownload.getStatus() == HSSDownloadStatus.STATUS_FINISHED) {
                        statusText.setText(dataStore.findResourceString("_Downloaded_"));
                        statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                        statusText.setVisibility(View.VISIBLE);
                        percentText.setText("0%");
                        percentText.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.VISIBLE);
                    } else if (mDownload.getState() == HSSDownloadState.RUNNING &&
                            mDownload.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                        statusText.setText(dataStore.findResourceString("_Downloading_"));
                        statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                        statusText.setVisibility(View.VISIBLE);
                        // The percentage is truncated, not rounded: 42.9 shows as "42%".
                        percentText.setText(((int) mDownload.getPercentComplete()) + "%");
                        percentText.setVisibility(View.VISIBLE);
                        arrowImage.setVisibility(View.VISIBLE);

                        //Update the download options dialog once the video becomes playable
                        if(DialogDownloadWatchOptions.getInstance().getDialog() != null &&
                                DialogDownloadWatchOptions.getInstance().getDialogType() == 0 &&
                                !DialogDownloadWatchOptions.getInstance().getCanPlayable()){
                            if(client.canPlayableWhileHSSDownloading(mDownload)){
                                DialogDownloadWatchOptions.getInstance().update();
                            }
                        }
                    } else if (mDownload.getState() == HSSDownloadState.WAITING &&
                            mDownload.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                        statusText.setText(dataStore.findResourceString("_Waiting_"));
                        statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                        statusText.setVisibility(View.VISIBLE);
                        percentText.setText(((int) mDownload.getPercentComplete()) + "%");
                        percentText.setVisibility(View.VISIBLE);
                        arrowImage.setVisibility(View.VISIBLE);
                    } else if (mDownload.getState() == HSSDownloadState.PAUSED) {
                        statusText.setText(dataStore.findResourceString("_Paused_Download_"));
                        statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                        statusText.setVisibility(View.VISIBLE);
                        percentText.setText(((int) mDownload.getPercentComplete()) + "%");
                        percentText.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.VISIBLE);
                    }
                } else if (mScheduledDownload != null) {
                    statusText.setText(dataStore.findResourceString("_Scheduled_Download_"));
                    statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                    statusText.setVisibility(View.VISIBLE);
                    percentText.setText("0%");
                    percentText.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(dataStore.findResourceString("_Downloadable_"));
                    statusText.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                    // This call replaces the colour set just above, dimming the accent colour to
                    // 40% alpha for videos that are downloadable but not downloaded.
                    statusText.setTextColor(Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().accentText, 0.4f));
                    statusText.setVisibility(View.VISIBLE);
                    percentText.setText("0%");
                    percentText.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                }
            }
        }


    }


}
