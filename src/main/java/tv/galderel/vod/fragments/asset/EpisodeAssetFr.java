/*
 * Builds the details screen for the episode that the data store marks as active: poster, title,
 * year and duration, people grouped by role, genres, video buttons, pay plans or a subscribe
 * button, share, playlist and favorite actions, then storyline, rating and advisories.
 * onViewCreated inflates each section into columns chosen by screen orientation, then calls
 * constructLayout to size those columns from the screen width. For logged-in users a handler loop
 * runs updateDownloadStatus every 500 ms. That method relabels each video button with the state of
 * its download or scheduled download, and calls refreshVideoButtons to rebuild the buttons when
 * the downloaded count and the button types no longer agree. The loop ends once onDetach sets
 * isDetached or onDestroyView removes its callbacks.
 */
package tv.galderel.vod.fragments.asset;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.ArrayList;
import java.util.HashSet;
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
import tv.galderel.vod.data.CollectionMgr;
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
 * Most fields are filled by onViewCreated, and constructLayout and updateDownloadStatus read them,
 * so neither method may run before onViewCreated has found the columns, the poster and the video
 * buttons.
 */
public class EpisodeAssetFr extends BaseFragment {
    private static final String TAG = EpisodeAssetFr.class.getSimpleName();

    private ComponentFactory componentFactory;
    private DataStore dataStore;

    private Asset asset;
    /**
     * leftColumn, middleColumn and rightColumn are resized by constructLayout, and detailSection
     * holds the video buttons that refreshVideoButtons clears and fills again.
     */
    private LinearLayout containerLayout, leftColumn, middleColumn, rightColumn, detailSection;
    private ImageView posterImage;
    /**
     * Buttons returned by ComponentFactory for this asset; refreshVideoButtons replaces the whole
     * list, so no reference to an older list should be kept.
     */
    private ArrayList<VideoButton> videoButtons;
    /**
     * These four fields are reassigned for every button in updateDownloadStatus, so after a pass
     * they point at the views of the last button handled.
     */
    private MaterialItem materialItem = null;
    private TextViewBody txtSecond, txtThird;
    private ImageView imgRightArrow;

    /**
     * Set in onDetach and checked by refreshRunnable, so a tick already in the queue ends the loop
     * instead of touching views that are gone.
     */
    private boolean isDetached = false;
    /**
     * onDetach sets this to null, so nothing may post to it once the fragment has detached.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself after each run, so a single post in onViewCreated keeps updateDownloadStatus
     * running every 500 ms for as long as the view exists.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The check comes before the repost, so a detached fragment both skips the update and
            // breaks the chain.
            if (isDetached)
                return;

            updateDownloadStatus();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * The flag is set on the new instance before it is returned, so every caller of this factory
     * gets it.
     */
    public static EpisodeAssetFr newInstance() {
        EpisodeAssetFr fr = new EpisodeAssetFr();
        fr.setLoginSignupBottomBarFlag();
        return fr;
    }

    /**
     * Sets column widths from the screen width minus a rounded stdPadding4X margin on each side.
     * Portrait splits the width in half over two columns and hides the middle one. Landscape uses
     * 30%, 30% and 40% over three columns. It reads fields that onViewCreated assigns, which is
     * why it is called at the end of that method.
     */
    @Override
    public void constructLayout() {
        // The same orientation test chooses which column holds the poster in onViewCreated, so the
        // two branches must keep matching.
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // *** Left - Right ***
            // Piece together the center portion
            int eachSpacing = (int)Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
            // floor(x + 0.5) rounds the pixel padding to the nearest integer. For example, a 1080
            // px screen with 32 px padding gives 1080 - 64 = 1016.
            int colWidth = DisplayMgr.getInstance().getScreenW() - (eachSpacing * 2);
            // With a colWidth of 1016 each half is 508.0, which is cast to 508 px when the params
            // are built.
            double halfColWidth = colWidth * 0.5;

            // Top - Bar
            // Middle: Left - Right
            //   Right: Poster
            //   Left:  Metadata
            // Bottom: Button(s)
            middleColumn.setVisibility(View.GONE);

            // *** Left ***
            LinearLayout.LayoutParams leftColumnParams = new LinearLayout.LayoutParams((int)halfColWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            leftColumn.setLayoutParams(leftColumnParams);
            // The poster height is the width divided by the configured poster aspect. For example,
            // 508 with an aspect of 0.5 gives 1016.
            LinearLayout.LayoutParams posterImageParams = new LinearLayout.LayoutParams((int)halfColWidth, (int)(halfColWidth /  DisplayMgr.getInstance().getDimensions().poster.aspect));
            posterImage.setLayoutParams(posterImageParams);

            // *** Right ***
            LinearLayout.LayoutParams rightColumnParams = new LinearLayout.LayoutParams((int)halfColWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            rightColumn.setLayoutParams(rightColumnParams);

        }
        else  {
            // *** Left - Middle - Right ***
            // Piece together the center portion
            int eachSpacing = (int)Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
            // For example, a 1920 px wide screen with 32 px padding leaves 1856 px for the three
            // columns.
            int colWidth = DisplayMgr.getInstance().getScreenW() - (eachSpacing * 2);
            // 1856 * 0.3 = 556.8, which becomes 556 px for the left and middle columns after the
            // int casts.
            double oneThirdColWidth = colWidth * 0.3;

            // Top - Bar
            // Middle: Left - Middle - Right
            //   Left: Poster
            //   Middle: Metadata
            //   Right: Button(s)
            // *** Left ***
            LinearLayout.LayoutParams leftColumnParams = new LinearLayout.LayoutParams((int)oneThirdColWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            leftColumn.setLayoutParams(leftColumnParams);
            // The poster width matches the left column, and its height follows the poster aspect
            // in the same way as the portrait branch.
            LinearLayout.LayoutParams posterImageParams = new LinearLayout.LayoutParams((int)oneThirdColWidth, (int)(oneThirdColWidth /  DisplayMgr.getInstance().getDimensions().poster.aspect));
            posterImage.setLayoutParams(posterImageParams);

            // *** Middle ***
            middleColumn.setVisibility(View.VISIBLE);
            // This column is hidden in portrait, so it must be made visible again here when the
            // orientation is landscape.
            LinearLayout.LayoutParams centerLeftColumnParams = new LinearLayout.LayoutParams((int)oneThirdColWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            middleColumn.setLayoutParams(centerLeftColumnParams);

            // *** Right ***
            LinearLayout.LayoutParams rightColumnParams = new LinearLayout.LayoutParams((int) (colWidth * 0.4), ViewGroup.LayoutParams.MATCH_PARENT);
            // 0.3 + 0.3 + 0.4 covers the full colWidth. With 1856 px this column gets 742 px, so
            // rounding leaves up to a few spare pixels.
            rightColumn.setLayoutParams(rightColumnParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both singletons are cached once per fragment instance, and onViewCreated,
        // refreshVideoButtons and the click handlers reuse them.
        dataStore = DataStore.getInstance();
        componentFactory = ComponentFactory.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.layout_movie_details, container, false);
        Helper.setAppBackground(v);

        // Grab references
        containerLayout = (LinearLayout)v.findViewById(R.id.llContainer);
        // With splitting off, a second finger cannot send touches to a different child at the same
        // time, so two buttons in this container cannot be pressed together.
        containerLayout.setMotionEventSplittingEnabled(false);

        return v;
    }

    @Override
    public void onDetach() {
        // The flag is set before the handler is cleared, so a tick that still runs sees it and
        // returns without calling updateDownloadStatus or reposting.
        isDetached = true;
        handler.removeMessages(0);
        handler = null;

        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The refresh loop is posted again when the view is recreated.
        handler.removeCallbacks(refreshRunnable);
        // onDestroyView runs before onDetach in the fragment lifecycle, so the handler is still
        // non-null when removeCallbacks is called.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click-in-progress reset also runs at the end of onViewCreated, so returning to this
        // screen clears it as well.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    // *************************************************************************
    //                              View Section
    // *************************************************************************
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The active episode must already be set in the data store; asset.id is read on the next
        // use, so a null episode fails at once.
        asset = dataStore.getActiveEpisode();

        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The active asset id is recorded before any child component is built for this asset.
        dataStore.setActiveAssetId(asset.id);
        ComponentFactory compFactory = ComponentFactory.getInstance();

        // The title bar gets an empty title and only a back icon; the asset name is shown in the
        // top section instead.
        Helper.configureTitleBar(getActivity(), view, "", new Menu.Icon[]{ Menu.Icon.IC_BACK });

        // Grab references
        LinearLayout topLayout = (LinearLayout)view.findViewById(R.id.llTop);
        // Column roles depend on orientation. In portrait the poster goes right, metadata left and
        // actions in the bottom bar. In landscape the poster goes left, metadata in the middle and
        // actions on the right.
        LinearLayout centerLayout = (LinearLayout)view.findViewById(R.id.llCenter);
        leftColumn = (LinearLayout)view.findViewById(R.id.llCenterLeft);
        middleColumn = (LinearLayout)view.findViewById(R.id.llCenterMiddle);
        rightColumn = (LinearLayout)view.findViewById(R.id.llCenterRight);
        LinearLayout bottomLayout = (LinearLayout)view.findViewById(R.id.llBottom);
        LinearLayout posterImageLayout, digitalInfoLayout, callToActionLayout;

        // Adjust layouts based on orientation
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            posterImageLayout = (LinearLayout) view.findViewById(R.id.llCenterRight);
            digitalInfoLayout = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            callToActionLayout = (LinearLayout) view.findViewById(R.id.llBottom);
        } else {
            posterImageLayout = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            digitalInfoLayout = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
            callToActionLayout = (LinearLayout) view.findViewById(R.id.llCenterRight);
        }

        // Piece together the poster image
        String posterUrl = "";
        // Scans every image whose template equals the configured poster template for a size with
        // the configured scale. When more than one matches, the last match wins. With no match
        // posterUrl stays empty and that is what reaches the image loader.
        if (!Helper.isNullOrEmpty(asset.images)) {
            for (Image image : asset.images) {
                if (image.template.contentEquals(DisplayMgr.getInstance().getDimensions().poster.tmpl)) {
                    for (Size size : image.sizes) {
                        if (size.scale.contentEquals(DisplayMgr.getInstance().getDimensions().poster.size)) {
                            posterUrl = size.url;
                        }
                    }
                }
            }
        }
        // The parent is passed so the template's layout params are resolved, but the view is
        // attached by hand on the next line.
        posterImage = (ImageView)vi.inflate(R.layout.tmpl_poster, posterImageLayout, false);
        posterImageLayout.addView(posterImage);

        // These 1400 px sizes hold only until constructLayout runs at the end of onViewCreated and
        // replaces the poster's layout params.
        posterImage.getLayoutParams().width = 1400;
        posterImage.getLayoutParams().height = 1400;
        posterImage.setAdjustViewBounds(true);

        // Finally set image
        ImageLoader.placeImgFromUrl(posterImage, posterUrl);



        // *** Piece together the top section ***
        // Tempalte - Title
        LinearLayout paramLayout = (LinearLayout)vi.inflate(R.layout.tmpl_text_body_title, topLayout, false);
        // The title template is inflated into topLayout so the asset name appears above the
        // columns.
        TextViewBodyTitle txtTitle = (TextViewBodyTitle)paramLayout.findViewById(R.id.txtBodyTitle);
        txtTitle.setText(asset.name);

        topLayout.addView(paramLayout);

        // *** Piece together cetner sections ***

        // Hide the YouTube player
        View youTubeButton = ((YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.youtube_fragment)).getView();
        // The YouTube player fragment is declared in layout_movie_details; its view is hidden, and
        // this line fails if the layout lacks that fragment.
        youTubeButton.setVisibility(View.GONE);

        // Year - Duration
        String strDetails = "";
        // The separator is added only when both parts exist. For example, year 2019 with duration
        // 5400 gives "2019 . 90" followed by the localized minutes suffix.
        if (asset.year > 0) {
            strDetails += asset.year;
            if (asset.duration > 0) {
                strDetails += " . ";
            }
        }

        if (asset.duration > 0) {
            // Integer division by 60, so 5400 gives 90 and any value below 60 gives 0.
            strDetails += (asset.duration / 60) + " " + dataStore.findResourceString("_min_");
        }

        // The row is added only when a year or a duration is present; otherwise no empty detail
        // row appears.
        if (!strDetails.isEmpty()) {
            paramLayout = (LinearLayout)vi.inflate(R.layout.tmpl_asset_detail, digitalInfoLayout, false);

            TextViewBody txtValue = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, null, false);
            txtValue.setText(strDetails);

            paramLayout.addView(txtValue);

            digitalInfoLayout.addView(paramLayout);

        }

        // Persons grouped by role
        if (!Helper.isNullOrEmpty(asset.persons)) {
            // Collects every role, duplicates included, so the set below can reduce them to one
            // row per role.
            ArrayList<String> roles = new ArrayList<>();

            for (Person person : asset.persons) {
                roles.add(person.role);
            }

            /**
             * Construct a HashSet from the ArrayList which would
             * eliminate all duplicate roles
             */
            Set<String> roleSet = new HashSet<>(roles);

            // HashSet iteration order is not defined, so the role rows can appear in any order
            // rather than in the order of asset.persons.
            for (String role : roleSet) {
                paramLayout = (LinearLayout)vi.inflate(R.layout.tmpl_asset_detail, digitalInfoLayout, false);

                TextViewBody txtKey = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, paramLayout, false);
                txtKey.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
                // The resource key is built from the role. For example, role "director" looks up
                // "_directors_".
                txtKey.setText(dataStore.findResourceString("_" + role + "s_"));

                paramLayout.addView(txtKey);

                // Gathers the people with this role in their original order. The list is rebuilt
                // for each role, so names do not leak from one row into the next.
                ArrayList<Person> persons = new ArrayList<>();
                persons.clear();
                for (Person person : asset.persons) {
                    if (person.role.contentEquals(role)) {
                        persons.add(person);
                    }
                }

                for (Person person : persons) {
                    TextViewBody txtValue = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, null, false);
                    txtValue.setText(person.name);

                    paramLayout.addView(txtValue);
                }

                digitalInfoLayout.addView(paramLayout);
            }
        }

        // Genre
        if (!Helper.isNullOrEmpty(asset.genres)) {
            // One Genres row lists every genre name under a single localized heading.
            paramLayout = (LinearLayout)vi.inflate(R.layout.tmpl_asset_detail, digitalInfoLayout, false);

            TextViewBody txtKey = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, paramLayout, false);
            txtKey.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            txtKey.setText(dataStore.findResourceString("_genres_"));

            paramLayout.addView(txtKey);

            for (Genre genre : asset.genres) {
                TextViewBody txtValue = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, null, false);
                txtValue.setText(genre.name);

                paramLayout.addView(txtValue);
            }

            digitalInfoLayout.addView(paramLayout);
        }



        // *** Piece together call to actions ***
        // Video buttons
        detailSection = (LinearLayout)vi.inflate(R.layout.tmpl_detail_section, callToActionLayout, false);
        callToActionLayout.addView(detailSection);

        videoButtons = compFactory.placeVideoButtonRV(detailSection, asset);


        // Keep the download status updated for logged-in users
        if (AuthMgr.isLoggedIn()) {
            updateDownloadStatus();
            handler.post(refreshRunnable);
        }


        // Purchase options only when there are no entitlements
        if (Helper.isNullOrEmpty(asset.entitlements)) {

            // Pay plans
            if (!Helper.isNullOrEmpty(asset.payPlans)) {
                // Purchase options appear only when the asset has no entitlements; pay plans come
                // first and the subscribe button second.
                LinearLayout sectionLayout = (LinearLayout)vi.inflate(R.layout.tmpl_detail_section, callToActionLayout, false);
                callToActionLayout.addView(sectionLayout);

                for (int i = 0; i < asset.payPlans.size(); ++i) {
                    // Each pay plan is stamped with this asset's id before the component gets the
                    // list, so a plan selected there can refer back to the asset.
                    asset.payPlans.get(i).setAssetId(asset.id);
                }

                compFactory.placePayPlanRV(sectionLayout, asset.payPlans);
            }

            // Subscribe (packages)
            if (!Helper.isNullOrEmpty(asset.packages)) {
                // The subscribe button only navigates to the all-packages collection; no purchase
                // happens on this screen.
                LinearLayout sectionLayout = (LinearLayout)vi.inflate(R.layout.tmpl_detail_section, callToActionLayout, false);
                callToActionLayout.addView(sectionLayout);

                View buttonView = vi.inflate(R.layout.tmpl_button, sectionLayout, false);
                sectionLayout.addView(buttonView);

                MaterialItem material = new MaterialItem(buttonView, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Subscribe_Now_"), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigate to subscriptions
                        CollectionMgr.getInstance().navigateToCollection(dataStore.getAllPackagesCollection());
                    }
                });
                Helper.constructMaterialView(getActivity(), material);
            }
        }

        // Share
        LinearLayout sectionLayout = (LinearLayout)vi.inflate(R.layout.tmpl_detail_section, callToActionLayout, false);
        // The share button is added for every user, logged in or not.
        callToActionLayout.addView(sectionLayout);

        View buttonView = vi.inflate(R.layout.tmpl_button, sectionLayout, false);
        sectionLayout.addView(buttonView);

        MaterialItem material = new MaterialItem(buttonView, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Share_"), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built when the button is clicked, from the server URI, the language,
                // "/search/", the asset id and the slug.
                String shareUrl = DeodApiClient.getServerUri()
                        + "" + DeodApiClient.getLanguage()
                        + "/search/" + asset.id + "/" + asset.slug;

                Helper.sendLinkToShareOptions(getActivity(), shareUrl);
            }
        });
        Helper.constructMaterialView(getActivity(), material);

        // Is user logged in?
        if (AuthMgr.isLoggedIn()) {
            // My Playlist
            sectionLayout = (LinearLayout)vi.inflate(R.layout.tmpl_detail_section, callToActionLayout, false);
            // The playlist and favorites buttons exist only for logged-in users, since both call
            // account containers.
            callToActionLayout.addView(sectionLayout);

            buttonView = vi.inflate(R.layout.tmpl_button, sectionLayout, false);
            sectionLayout.addView(buttonView);

            material = new MaterialItem(buttonView, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Add_To_My_Playlist_"), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the user's "playlists" containers first. Only when that succeeds does
                    // it switch to the add-to-playlist screen with this asset; on failure the
                    // click does nothing.
                    AccountMgr.getInstance().getContainers(new ArrayList<String>() {{
                        add("playlists");
                    }}, new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void OnTaskCompleted(boolean success) {
                            if (!success) {
                                return;
                            }

                            ScreenMgr.getInstance().change(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, asset, false);
                        }
                    });
                }
            });
            Helper.constructMaterialView(getActivity(), material);

            // My Favorite
            sectionLayout = (LinearLayout)vi.inflate(R.layout.tmpl_detail_section, callToActionLayout, false);
            callToActionLayout.addView(sectionLayout);

            buttonView = vi.inflate(R.layout.tmpl_button, sectionLayout, false);
            sectionLayout.addView(buttonView);

            material = new MaterialItem(buttonView, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Add_To_My_Favorites_"), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the asset id to the "favorites" container, and a toast confirms
                    // success.
                    AccountMgr.getInstance().addToContainer("favorites", asset.id, new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void OnTaskCompleted(boolean success) {
                            // getActivity() is null once the fragment has detached, so the toast
                            // is skipped if the callback arrives after the user has left.
                            if (!success || getActivity() == null) {
                                return;
                            }

                            Toast.makeText(getActivity(), dataStore.findResourceString("_msg_add_to_favorites_success_"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            Helper.constructMaterialView(getActivity(), material);
        }


        // *** Piece together bottom section ***
        // Template - Storyline
        if (!Helper.isNullOrEmpty(asset.summaryLong)) {
            // The params come from the metadata column's template, but the storyline row is added
            // to bottomLayout, so it sits below the columns in both orientations.
            LinearLayout otherDetailsLayout = (LinearLayout)vi.inflate(R.layout.tmpl_asset_detail, digitalInfoLayout, false);

            TextViewBody txtKey = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, otherDetailsLayout, false);
            txtKey.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            txtKey.setText(dataStore.findResourceString("_storyline_"));

            otherDetailsLayout.addView(txtKey);

            TextViewBody txtValue = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, null, false);
            txtValue.setText(asset.summaryLong);

            otherDetailsLayout.addView(txtValue);

            bottomLayout.addView(otherDetailsLayout);
        }

        // Parental Rating
        if (asset.rating != null) {
            // The rating row is shown whenever a rating object exists and displays only its code.
            LinearLayout otherDetailsLayout = (LinearLayout)vi.inflate(R.layout.tmpl_asset_detail, digitalInfoLayout, false);

            TextViewBody txtKey = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, otherDetailsLayout, false);
            txtKey.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            txtKey.setText(dataStore.findResourceString("_parental_rating_"));

            otherDetailsLayout.addView(txtKey);

            TextViewBody txtValue = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, null, false);
            txtValue.setText(asset.rating.code);

            otherDetailsLayout.addView(txtValue);

            bottomLayout.addView(otherDetailsLayout);
        }

        // Advisories
        if (!Helper.isNullOrEmpty(asset.advisories)) {
            // Each advisory is shown as its code in parentheses followed by its name, for example
            // "(V) Violence".
            LinearLayout otherDetailsLayout = (LinearLayout)vi.inflate(R.layout.tmpl_asset_detail, digitalInfoLayout, false);

            TextViewBody txtKey = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, otherDetailsLayout, false);
            txtKey.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            txtKey.setText(dataStore.findResourceString("_advisories_"));

            otherDetailsLayout.addView(txtKey);

            for (Advisory advisory : asset.advisories) {
                TextViewBody txtValue = (TextViewBody)vi.inflate(R.layout.tmpl_text_body, null, false);
                txtValue.setText("(" + advisory.code + ") " + advisory.name);

                otherDetailsLayout.addView(txtValue);
            }

            bottomLayout.addView(otherDetailsLayout);
        }

        // Clears the click-in-progress state once every button exists, so navigation from this
        // screen can start.
        ScreenMgr.getInstance().resetClickInProgress();

        // Must run after the columns and the poster are assigned above, because constructLayout
        // sets their layout params.
        constructLayout();

        // The analytics screen name joins the asset type and name with a colon, for example
        // "episode:Pilot".
        Helper.gaSendScreenName(getActivity(), asset.type + ":" + asset.name);
    }


    /**
     * Removing all views first keeps the old buttons from staying next to the rebuilt ones; the
     * field then points at the new list.
     */
    private void refreshVideoButtons() {
        detailSection.removeAllViews();
        videoButtons = componentFactory.placeVideoButtonRV(detailSection, asset);
    }

    /**
     * Called at once from onViewCreated and then by each refreshRunnable tick. It first checks
     * whether the button types still match the downloaded count, then labels each button that has
     * downloadable videos.
     */
    private void updateDownloadStatus() {
        // The service client answers the download count, the download lookups and the playback
        // check below.
        DeodService client = DeodServiceClient.getInstance().getClient();

        // Any button of the cancel/remove type marks this set of buttons as built for an asset
        // that already has a download.
        boolean hasRented = false;
        for (VideoButton videoButton : videoButtons) {
            if (videoButton.getType() == Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE) {
                hasRented = true;
            }
        }

        for (VideoButton videoButton : videoButtons) {
            // The shared scratch fields are pointed at this button's views before they are
            // updated.
            materialItem = videoButton.material;

            TextViewBody txtFirst = (TextViewBody) materialItem.rlParent.findViewById(R.id.txtFirst);
            txtSecond = (TextViewBody) materialItem.rlParent.findViewById(R.id.txtSecond);
            txtThird = (TextViewBody) materialItem.rlParent.findViewById(R.id.txtThird);
            imgRightArrow = (ImageView) materialItem.rlParent.findViewById(R.id.imgRightArrow);

            // Rebuild the buttons when the downloaded state no longer matches them
            boolean isDownload = (client.getDownloadedVideoCountByAssetId(AuthMgr.getCurrentUser(), asset.id) > 0);
            // The count is compared with hasRented. A count above zero with no cancel/remove
            // button, or a zero count with one, means the buttons are stale, so they are rebuilt.
            if (isDownload) {
                if (!hasRented) {
                    refreshVideoButtons();
                    // The break is needed because the loop still walks the old list, whose views
                    // were just removed; the next tick labels the new buttons.
                    break;
                }
            }
            else {
                if (hasRented) {
                    refreshVideoButtons();
                    break;
                }
            }

            // Buttons with no downloadable videos keep their labels untouched.
            if (videoButton.getDownloadableAssetVideos().size() > 0) {
                HSSDownload download = null;
                ScheduledDownload scheduledDownload = null;
                AssetVideo assetVideo = null;
                // Stops at the first video that has either an HSS download or a scheduled
                // download. If none has either, assetVideo ends as the last video and both lookups
                // are null.
                for (AssetVideo assetVideo1 : videoButton.getDownloadableAssetVideos()) {
                    assetVideo = assetVideo1;
                    download = client.getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), assetVideo);
                    scheduledDownload = UserDataMgr.getInstance().getScheduledDownloadByUserAndVideoData(getActivity(), AuthMgr.getCurrentUser(), assetVideo);
                    if (download != null || scheduledDownload != null) {
                        break;
                    }
                }
                if (download != null) {
                    // The download's extra is read as DownloadableVideoData so its video role can
                    // be compared with the video found above.
                    final DownloadableVideoData downloadableVideoData = (DownloadableVideoData) download.getSerializableExtra();

                    // When the roles differ this returns from the whole method, so no later button
                    // is updated on this pass.
                    if (!downloadableVideoData.assetVideo.videoRole.contentEquals(assetVideo.videoRole)) {
                        return;
                    }

                    // Any error takes priority over the state, so a failed download shows the
                    // failed label whatever its state is.
                    if (download.getError() == null) {
                        // Each branch needs a specific state and status pair. A pair that matches
                        // none of them leaves the labels as they were on the previous tick.
                        if (download.getState() == HSSDownloadState.DONE &&
                                download.getStatus() == HSSDownloadStatus.STATUS_FINISHED) {
                            txtSecond.setText(dataStore.findResourceString("_Downloaded_"));
                            txtSecond.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                            txtSecond.setVisibility(View.VISIBLE);
                            // The percent text is reset even though it is hidden, so stale
                            // progress cannot show if the view is made visible later.
                            txtThird.setText("0%");
                            txtThird.setVisibility(View.GONE);
                            imgRightArrow.setVisibility(View.VISIBLE);
                        } else if (download.getState() == HSSDownloadState.RUNNING &&
                                download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                            txtSecond.setText(dataStore.findResourceString("_Downloading_"));
                            txtSecond.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                            txtSecond.setVisibility(View.VISIBLE);
                            // The percent is cast to int, so it is truncated: 42.9 shows as "42%".
                            txtThird.setText((int) download.getPercentComplete() + "%");
                            txtThird.setVisibility(View.VISIBLE);
                            imgRightArrow.setVisibility(View.VISIBLE);

                            // Update DialogDownloadWatchOptions
                            if (DialogDownloadWatchOptions.getInstance().getDialog() != null) {
                                // The open dialog is refreshed only when it is of type 0, was not
                                // yet playable, and the client now reports that this download can
                                // play while it is still downloading. Once it is playable the
                                // condition fails, so update is not called every tick.
                                if (DialogDownloadWatchOptions.getInstance().getDialogType() == 0 &&
                                    !DialogDownloadWatchOptions.getInstance().getCanPlayable() &&
                                    client.canPlayableWhileHSSDownloading(download)) {
                                    DialogDownloadWatchOptions.getInstance().update();
                                }
                            }

                        } else if (download.getState() == HSSDownloadState.WAITING &&
                                download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                            // A download in the waiting state with a downloading status shows its
                            // progress so far with a waiting label.
                            txtSecond.setText(dataStore.findResourceString("_Waiting_"));
                            txtSecond.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                            txtSecond.setVisibility(View.VISIBLE);
                            txtThird.setText((int) download.getPercentComplete() + "%");
                            txtThird.setVisibility(View.VISIBLE);
                            imgRightArrow.setVisibility(View.VISIBLE);
                        } else if (download.getState() == HSSDownloadState.PAUSED) {
                            txtSecond.setText(dataStore.findResourceString("_Paused_Download_"));
                            txtSecond.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                            txtSecond.setVisibility(View.VISIBLE);
                            txtThird.setText((int) download.getPercentComplete() + "%");
                            txtThird.setVisibility(View.GONE);
                            imgRightArrow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Progress is hidden on failure, and the arrow stays visible as in every
                        // other labelled state.
                        txtSecond.setText(dataStore.findResourceString("_Failed_Download_"));
                        txtSecond.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                        txtSecond.setVisibility(View.VISIBLE);
                        txtThird.setVisibility(View.GONE);
                        imgRightArrow.setVisibility(View.VISIBLE);
                    }
                }
                else if (scheduledDownload != null) {
                    // A scheduled download with no HSS download shows the scheduled label, and its
                    // progress is reset and hidden.
                    txtSecond.setText(dataStore.findResourceString("_Scheduled_Download_"));
                    txtSecond.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                    txtSecond.setVisibility(View.VISIBLE);
                    txtThird.setText("0%");
                    txtThird.setVisibility(View.GONE);
                    imgRightArrow.setVisibility(View.VISIBLE);
                }
                else {
                    // Nothing has been started for any of this button's videos, so it shows the
                    // downloadable label.
                    txtSecond.setText(dataStore.findResourceString("_Downloadable_"));
                    txtSecond.setTextColor(UIConfigMgr.getInstance().getColors().accentText);
                    // This second call replaces the colour above, so the label ends up in the
                    // accent colour at 40% alpha.
                    txtSecond.setTextColor(Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().accentText, 0.4f));
                    txtSecond.setVisibility(View.VISIBLE);
                    txtThird.setText("0%");
                    txtThird.setVisibility(View.GONE);
                    imgRightArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
