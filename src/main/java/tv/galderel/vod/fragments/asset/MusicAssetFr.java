/*
 * Builds the detail screen for the music asset that DataStore marks as active. onCreate fetches
 * the DataStore, onCreateView inflates the shared details layout, and onViewCreated reads the
 * asset, fills the title bar, poster, metadata sections and action buttons, then calls
 * constructLayout to size the columns. Screen orientation decides which containers act as the
 * three content columns: portrait puts the poster in the right-center column, the metadata in the
 * left one and the buttons in the bottom row, while landscape uses the left, middle and right
 * columns. constructLayout depends on the column fields and posterView, which are only assigned
 * inside onViewCreated, so it must run after them.
 */
package tv.galderel.vod.fragments.asset;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Advisory;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Person;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class MusicAssetFr extends BaseFragment {
    private static final String TAG = ShowAssetFr.class.getSimpleName();

    static String getLogTag() {
        return TAG;
    }

    /**
     * Creating the fragment through this factory rather than the constructor ensures
     * setLoginSignupBottomBarFlag is applied to every instance.
     */
    public static MusicAssetFr newInstance() {
        MusicAssetFr fragment = new MusicAssetFr();
        fragment.setLoginSignupBottomBarFlag();
        return fragment;
    }

    //==============================================================================================
    @Override
    public void constructLayout() {
        // Widths come from the screen width less padding on both sides. Portrait example: padding
        // 16, screen 1080 gives w 1048, so the poster is 524 wide and, with a poster aspect of
        // 0.667, about 785 tall. Landscape example: screen 1920 gives w 1888, so the left and
        // middle columns are each (int) 566.4 = 566 and the right column is (int) 755.2 = 755,
        // which splits w roughly 30/30/40.
        int w;
        int padding;
        int posterW, posterH;
        LinearLayout.LayoutParams lp;
        double leftColumnRelativeWidth = 0.3;

        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Adding 0.5 before floor rounds the pixel dimension to the nearest integer instead of
            // truncating it.
            padding = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
            w = DisplayMgr.getInstance().getScreenW() - 2 * padding;
            posterW = (int) (w * 0.50);
            // The poster aspect is treated as width over height, so dividing the width by it
            // yields the height.
            posterH = (int) ((w * 0.50) / DisplayMgr.getInstance().getDimensions().poster.aspect);

            // Portrait has no middle column, so the left and right columns each take posterW, half
            // of w.
            middleColumn.setVisibility(View.GONE);

            // Config left column
            lp = new LinearLayout.LayoutParams(posterW, LinearLayout.LayoutParams.MATCH_PARENT);
            leftColumn.setLayoutParams(lp);

            // Config poster
            lp = new LinearLayout.LayoutParams(posterW, posterH);
            posterView.setLayoutParams(lp);

            // Configure right column.
            lp = new LinearLayout.LayoutParams(posterW, LinearLayout.LayoutParams.MATCH_PARENT);
            rightColumn.setLayoutParams(lp);

        } else {
            padding = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
            w = DisplayMgr.getInstance().getScreenW() - 2 * padding;
            posterW = (int) (w * leftColumnRelativeWidth);
            posterH = (int) ((w * leftColumnRelativeWidth) / DisplayMgr.getInstance().getDimensions().poster.aspect);

            // Config left column
            lp = new LinearLayout.LayoutParams(posterW, LinearLayout.LayoutParams.MATCH_PARENT);
            leftColumn.setLayoutParams(lp);

            // Config poster
            lp = new LinearLayout.LayoutParams(posterW, posterH);
            posterView.setLayoutParams(lp);

            // The middle column can be hidden from an earlier portrait pass, so it is made visible
            // again before it is sized.
            middleColumn.setVisibility(View.VISIBLE);

            lp = new LinearLayout.LayoutParams(posterW, LinearLayout.LayoutParams.MATCH_PARENT);
            middleColumn.setLayoutParams(lp);

            // The right column gets the remaining 40% of the usable width.
            lp = new LinearLayout.LayoutParams((int) (w * (0.40)), LinearLayout.LayoutParams.MATCH_PARENT);
            rightColumn.setLayoutParams(lp);
        }
    }

    //==============================================================================================
    private LinearLayout leftColumn;
    /**
     * Together with leftColumn and rightColumn, this container is looked up in onViewCreated and
     * resized by constructLayout, whatever role orientation gives it.
     */
    private LinearLayout middleColumn;
    private LinearLayout rightColumn;
    /**
     * Inflated into whichever column holds the poster; constructLayout replaces its layout params
     * with the computed poster size.
     */
    private ImageView posterView;

    private DataStore dataStore;
    private LinearLayout container;
    /**
     * The active music asset is read once per view creation and also captured by the share,
     * playlist and favorites click handlers.
     */
    private Asset asset;

    //==============================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    //==============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.layout_show_details, container, false);

        Helper.setAppBackground(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // Turning off motion event splitting keeps touches from being delivered to two child views
        // at the same time.
        this.container.setMotionEventSplittingEnabled(false);

        return rootView;
    }

    //==============================================================================================
    @Override
    public void onDetach() {
        super.onDetach();
    }

    //==============================================================================================
    @Override
    public void onResume() {
        super.onResume();

        // ScreenMgr's click-in-progress state is cleared on every resume, as it also is at the end
        // of onViewCreated.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    //==============================================================================================
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The asset is dereferenced immediately, so getActiveMusic must already hold a non-null
        // music asset when this view is created.
        asset = dataStore.getActiveMusic();
        dataStore.setActiveAssetId(asset.id);
        String title = dataStore.findResourceString("_MUSIC_").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK});

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ComponentFactory.getInstance();

        TextViewBody txtView;
        LinearLayout llSection;

        LinearLayout llTop = (LinearLayout) view.findViewById(R.id.llTop);
        LinearLayout llCenter = (LinearLayout) view.findViewById(R.id.llCenter);
        leftColumn = (LinearLayout) view.findViewById(R.id.llCenterLeft);
        middleColumn = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
        rightColumn = (LinearLayout) view.findViewById(R.id.llCenterRight);

        LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.llBottom);

        LinearLayout column1;
        LinearLayout column2;
        LinearLayout column3;

        // Determine layout configuration:
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            column1 = (LinearLayout) view.findViewById(R.id.llCenterRight);
            column2 = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            column3 = (LinearLayout) view.findViewById(R.id.llBottom);
        } else {
            column1 = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            column2 = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
            column3 = (LinearLayout) view.findViewById(R.id.llCenterRight);
        }

        // Load image
        String posterURL = "";

        if (!Helper.isNullOrEmpty(asset.images)) {
            for (Image im : asset.images) {
                if (im.template.contentEquals(DisplayMgr.getInstance().getDimensions().poster.tmpl)) {
                    for (Size sz : im.sizes) {
                        if (sz.scale.contentEquals(DisplayMgr.getInstance().getDimensions().poster.size))
                            posterURL = sz.url;
                    }
                }
            }
        }

        posterView = (ImageView) inflater.inflate(R.layout.tmpl_poster, column1, false);
        column1.addView(posterView);
        ImageLoader.placeImgFromUrl(posterView, posterURL);

        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.tmpl_text_body_title, llTop, false);
        TextViewBodyTitle textViewBodyTitle = (TextViewBodyTitle) v.findViewById(R.id.txtBodyTitle);
        textViewBodyTitle.setText(asset.name);
        llTop.addView(v);

        // Builds the year and duration line. Example: year 2019 and duration 245 give "2019 . 4 "
        // followed by the localized minute label, because the integer division truncates. A year
        // alone gives "2019" without the separator, and with neither value the section is skipped.
        String cast = "";

        if (asset.year > 0) {
            cast = cast + asset.year;
            if (asset.duration > 0)
                cast += " . ";
        }

        if (asset.duration > 0) {
            cast += asset.duration / 60 + " " + dataStore.findResourceString("_min_");
        }

        if (!cast.isEmpty()) {
            llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, column2, false);
            txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
            txtView.setText(cast);
            llSection.addView(txtView);
            column2.addView(llSection);
        }

        // Persons are grouped by role. The HashSet removes duplicate roles, so each role gets one
        // section, but the section order follows the set's iteration order, not the input order.
        // Within a section, names keep their order in asset.persons.
        if (!Helper.isNullOrEmpty(asset.persons)) {
            ArrayList<String> roleList = new ArrayList<>();

            for (Person p : asset.persons) {
                roleList.add(p.role);
            }

            Set<String> roleSet = new HashSet<>(roleList);

            for (String s : roleSet) {
                llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, column2, false);
                txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llSection, false);
                txtView.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
                // The header string key is built from the role, for example role "artist" looks up
                // "_artists_".
                txtView.setText(dataStore.findResourceString("_" + s + "s_"));
                llSection.addView(txtView);

                ArrayList<Person> customPersonList = new ArrayList<>();
                customPersonList.clear();

                for (Person p : asset.persons) {
                    if (p.role.contentEquals(s)) {
                        customPersonList.add(p);
                    }
                }

                for (Person p : customPersonList) {
                    txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
                    txtView.setText(p.name);
                    llSection.addView(txtView);
                }

                column2.addView(llSection);
            }
        }

        // One section lists every genre name under a single localized header.
        if (!Helper.isNullOrEmpty(asset.genres)) {
            llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, column2, false);
            txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llSection, false);
            txtView.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            txtView.setText(dataStore.findResourceString("_genres_"));
            llSection.addView(txtView);

            for (Genre g : asset.genres) {
                txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
                txtView.setText(g.name);
                llSection.addView(txtView);
            }

            column2.addView(llSection);
        }

        // The subscribe button appears only when the asset has no entitlements (null or empty) and
        // opens the collection of all packages.
        if (Helper.isNullOrEmpty(asset.entitlements)) {
            llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, column3, false);
            column3.addView(llSection);
            View button = inflater.inflate(R.layout.tmpl_button, llSection, false);
            llSection.addView(button);
            MaterialItem item = new MaterialItem(button, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Subscribe_Now_"), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CollectionMgr.getInstance().navigateToCollection(dataStore.getAllPackagesCollection());
                }
            });
            Helper.constructMaterialView(getActivity(), item);
        }

        // Share is always shown. Its URL is assembled at click time as server URI + language +
        // "/search/" + id + "/" + slug; for example, language "en", id 42 and slug "song" give the
        // server URI followed by "en/search/42/song".
        llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, column3, false);
        column3.addView(llSection);
        View button = inflater.inflate(R.layout.tmpl_button, llSection, false);
        llSection.addView(button);
        MaterialItem item = new MaterialItem(button, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Share_"), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareUrl = DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/search/" + asset.id + "/" + asset.slug;
                Helper.sendLinkToShareOptions(getActivity(), shareUrl);
            }
        });
        Helper.constructMaterialView(getActivity(), item);

        // Playlist and favorites buttons are added only when AuthMgr reports a signed-in user at
        // view creation time.
        if (AuthMgr.isLoggedIn()) {
            llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, column3, false);
            column3.addView(llSection);
            button = inflater.inflate(R.layout.tmpl_button, llSection, false);
            llSection.addView(button);
            item = new MaterialItem(button, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Add_To_My_Playlist_"), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playlists container is fetched first, and the fragment moves to the
                    // add-to-playlist screen with this asset only when that fetch succeeds. A
                    // failed fetch leaves the screen unchanged.
                    AccountMgr.getInstance().getContainers(new ArrayList<String>() {{
                        add("playlists");
                    }}, new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void OnTaskCompleted(boolean successful) {
                            if (successful) {
                                ScreenMgr.getInstance().change(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, asset, false);
                            }
                        }
                    });
                }
            });
            Helper.constructMaterialView(getActivity(), item);

            llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, column3, false);
            column3.addView(llSection);
            button = inflater.inflate(R.layout.tmpl_button, llSection, false);
            llSection.addView(button);
            item = new MaterialItem(button, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Add_To_My_Favorites_"), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountMgr.getInstance().addToContainer("favorites", asset.id, new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void OnTaskCompleted(boolean successful) {
                            // The callback can arrive after the fragment has lost its activity, so
                            // the toast is shown only when one is still attached and the add
                            // succeeded.
                            if (successful && getActivity() != null) {
                                final Toast toast = Toast.makeText(getActivity(), dataStore.findResourceString("_msg_add_to_favorites_success_"), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            });
            Helper.constructMaterialView(getActivity(), item);
        }

        // The storyline, rating and advisory sections take column2 as the inflation parent for
        // their layout params but are added to llBottom. In portrait llBottom is also the button
        // column, so these sections appear after the buttons.
        if (!Helper.isNullOrEmpty(asset.summaryLong)) {
            llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, column2, false);
            txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llSection, false);
            txtView.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            txtView.setText(dataStore.findResourceString("_storyline_"));
            llSection.addView(txtView);

            txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
            txtView.setText(asset.summaryLong);
            llSection.addView(txtView);

            llBottom.addView(llSection);
        }

        if (asset.rating != null) {
            llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, column2, false);
            txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llSection, false);
            txtView.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            txtView.setText(dataStore.findResourceString("_parental_rating_"));
            llSection.addView(txtView);

            txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
            // Only the rating's code is displayed under the parental rating header.
            txtView.setText(asset.rating.code);

            llSection.addView(txtView);

            llBottom.addView(llSection);
        }

        if (!Helper.isNullOrEmpty(asset.advisories)) {
            llSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, column2, false);
            txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, llSection, false);
            txtView.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            txtView.setText(dataStore.findResourceString("_advisories_"));
            llSection.addView(txtView);

            for (Advisory a : asset.advisories) {
                txtView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
                // Each advisory shows as its code in parentheses followed by its name, for example
                // "(V) Violence".
                txtView.setText("(" + a.code + ") " + a.name);
                llSection.addView(txtView);
            }

            llBottom.addView(llSection);
        }

        // constructLayout runs last because it needs the column fields and posterView that this
        // method has just assigned.
        ScreenMgr.getInstance().resetClickInProgress();
        constructLayout();

        // The analytics screen name is the asset type and name joined by a colon.
        Helper.gaSendScreenName(getActivity(), asset.type + ":" + asset.name);
    }
}
