/*
 * Builds the detail screen for the show that DataStore holds as active: poster, title, a year and
 * duration line, people grouped by role, genres, storyline, rating, advisories, subscribe and
 * share buttons, and a tabbed pager of seasons. onCreate caches the DataStore singleton and
 * onCreateView inflates the layout. onViewCreated then reads the active show, fills the rows and
 * columns, and picks which column holds the poster, the details and the actions based on screen
 * orientation. It ends by calling constructLayout, which sizes the columns and the poster from the
 * screen width, so it needs the column and poster fields that onViewCreated assigns. Two static
 * helpers build the selected and unselected text colors and backgrounds for the season tabs.
 */
package tv.galderel.vod.fragments.asset;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomTextView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.components.rvSeason.SeasonPagerAdapter;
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
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/**
 * The fields below are filled in lifecycle order: dataStore in onCreate, container in
 * onCreateView, and the columns, poster and asset in onViewCreated.
 */
public class ShowAssetFr extends BaseFragment {
  private static final String logTag = ShowAssetFr.class.getSimpleName();

  private DataStore dataStore;
  private LinearLayout container;
  /**
   * leftColumn, middleColumn, rightColumn and poster stay null until onViewCreated runs, and
   * constructLayout dereferences all of them.
   */
  private LinearLayout leftColumn;
  private LinearLayout middleColumn;
  private LinearLayout rightColumn;
  private ImageView poster;
  /**
   * The click listener for the share button also reads this field when it builds the link.
   */
  private Asset asset;

  static String getLogTag() { return logTag; }

  /**
   * The bottom-bar flag is set before the fragment is returned, so it is in place before any
   * lifecycle callback runs.
   */
  public static ShowAssetFr newInstance() {
    ShowAssetFr showAssetFr = new ShowAssetFr();
    showAssetFr.setLoginSignupBottomBarFlag();

    return showAssetFr;
  }

  @Override
  public void constructLayout() {
    // In portrait the content width is split into two equal halves and the middle column is
    // hidden. In landscape it is split 30/30/40. Example: screen 1920 px wide with 48 px padding
    // gives content 1824, left and middle 547 (from 547.2), right 729 (from 729.6). The int casts
    // truncate, so the columns can total a few pixels less than the content width.
    if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
      // Adding 0.5 before Math.floor rounds the padding dimension to the nearest pixel. The
      // padding is subtracted twice, once for each side.
      int containerPadding = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
      int contentWidth = DisplayMgr.getInstance().getScreenW() - (2 * containerPadding);
      double leftColExactWidth = contentWidth * 0.5;
      int leftColWidth = (int) leftColExactWidth;

      // onViewCreated puts nothing in the middle column in portrait: details go left and the
      // poster goes right. GONE therefore removes it from the width calculation.
      middleColumn.setVisibility(View.GONE);

      LinearLayout.LayoutParams leftColParams = new LinearLayout.LayoutParams(leftColWidth, LinearLayout.LayoutParams.MATCH_PARENT);
      leftColumn.setLayoutParams(leftColParams);

      // The height uses the unrounded width divided by the configured poster aspect. Example:
      // width 492 with aspect 0.5 gives height 984. This replaces the 1400×1400 params set in
      // onViewCreated.
      LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(leftColWidth, (int)(leftColExactWidth / DisplayMgr.getInstance().getDimensions().poster.aspect));
      poster.setLayoutParams(posterParams);

      // In portrait the right column holds the poster and gets the same width as the left,
      // matching the poster width just computed.
      LinearLayout.LayoutParams rightColParams = new LinearLayout.LayoutParams(leftColWidth, LinearLayout.LayoutParams.MATCH_PARENT);
      rightColumn.setLayoutParams(rightColParams);
    } else {
      int containerPadding = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
      int contentWidth = DisplayMgr.getInstance().getScreenW() - (2 * containerPadding);
      double leftColExactWidth = contentWidth * 0.30;
      int leftColWidth = (int) leftColExactWidth;
      int rightColWidth = (int)(contentWidth * 0.40);

      LinearLayout.LayoutParams leftColParams = new LinearLayout.LayoutParams(leftColWidth, LinearLayout.LayoutParams.MATCH_PARENT);
      leftColumn.setLayoutParams(leftColParams);

      LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(leftColWidth, (int)(leftColExactWidth / DisplayMgr.getInstance().getDimensions().poster.aspect));
      poster.setLayoutParams(posterParams);

      // In landscape the middle column holds the details and is sized like the left column.
      middleColumn.setVisibility(View.VISIBLE);
      LinearLayout.LayoutParams middleColParams = new LinearLayout.LayoutParams(leftColWidth, LinearLayout.LayoutParams.MATCH_PARENT);
      middleColumn.setLayoutParams(middleColParams);

      // The widest column, 40% of the content, goes on the right, which holds the action buttons
      // in landscape.
      LinearLayout.LayoutParams rightColParams = new LinearLayout.LayoutParams(rightColWidth, LinearLayout.LayoutParams.MATCH_PARENT);
      rightColumn.setLayoutParams(rightColParams);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Cached here because onViewCreated and the button listeners all read from it.
    dataStore = DataStore.getInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is not attached here (false), because the fragment manager adds the returned view
    // itself.
    View view = inflater.inflate(R.layout.layout_show_details, container, false);
    Helper.setAppBackground(view);

    this.container = (LinearLayout) view.findViewById(R.id.llContainer);
    // Disabling motion-event splitting keeps touches going to one child at a time, so two buttons
    // cannot be pressed at the same time.
    this.container.setMotionEventSplittingEnabled(false);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Clears ScreenMgr's click-in-progress state each time the screen resumes, so its controls can
    // react again after returning here.
    ScreenMgr.getInstance().resetClickInProgress();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The active show must already be set in DataStore when this view is created, because every
    // section below reads from it directly.
    asset = dataStore.getActiveShow();

    String strTitleBarLabel = dataStore.findResourceString("_SHOW_").toUpperCase();
    Helper.configureTitleBar(getActivity(), view, strTitleBarLabel, new Menu.Icon[] {Menu.Icon.IC_BACK});

    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    ComponentFactory.getInstance();

    LinearLayout topRow = (LinearLayout) view.findViewById(R.id.llTop);
    LinearLayout centerRow = (LinearLayout) view.findViewById(R.id.llCenter);
    leftColumn = (LinearLayout) view.findViewById(R.id.llCenterLeft);
    middleColumn = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
    rightColumn = (LinearLayout) view.findViewById(R.id.llCenterRight);
    LinearLayout bottomRow = (LinearLayout) view.findViewById(R.id.llBottom);

    LinearLayout posterLayout = null;
    LinearLayout detailsLayout = null;
    LinearLayout actionsLayout = null;

    // This mapping has to agree with constructLayout. In portrait: poster in the right column,
    // details in the left column, actions in the bottom row. In landscape: poster left, details
    // middle, actions right.
    if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
      posterLayout = (LinearLayout) view.findViewById(R.id.llCenterRight);
      detailsLayout = (LinearLayout) view.findViewById(R.id.llCenterLeft);
      actionsLayout = (LinearLayout) view.findViewById(R.id.llBottom);
    } else {
      posterLayout = (LinearLayout) view.findViewById(R.id.llCenterLeft);
      detailsLayout = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
      actionsLayout = (LinearLayout) view.findViewById(R.id.llCenterRight);
    }

    TextView textView = null;
    View viewItem = null;

    // Poster
    String imageUrl = "";

    // Scans every image and every size for the configured poster template and size scale. If
    // several match, the last one wins. If none match, the empty string is passed to the loader.
    if (!Helper.isNullOrEmpty(asset.images)) {
      for (Image image : asset.images) {
        if (image.template.contentEquals(DisplayMgr.getInstance().getDimensions().poster.tmpl)) {
          for (Size size : image.sizes) {
            if (size.scale.contentEquals(DisplayMgr.getInstance().getDimensions().poster.size)) {
              imageUrl = size.url;
            }
          }
        }
      }
    }

    viewItem = inflater.inflate(R.layout.tmpl_poster, posterLayout, false);
    this.poster = (ImageView) viewItem;
    // These fixed sizes only apply until constructLayout, called at the end of this method,
    // replaces the poster's layout params.
    this.poster.getLayoutParams().width = 1400;
    this.poster.getLayoutParams().height = 1400;
    // adjustViewBounds lets the ImageView resize to keep the loaded image's aspect ratio.
    this.poster.setAdjustViewBounds(true);
    posterLayout.addView(this.poster);
    ImageLoader.placeImgFromUrl(this.poster, imageUrl);

    // Header
    viewItem = inflater.inflate(R.layout.tmpl_text_body_title, topRow, false);
    // The show name goes alone into the top row, above both columns.
    TextViewBodyTitle tvTitle = (TextViewBodyTitle) viewItem.findViewById(R.id.txtBodyTitle);
    tvTitle.setText(asset.name);
    topRow.addView(viewItem);

    // Details subsection

    String title = "";

    // Builds the year and duration line. Example: year 2015 and duration 5400 give "2015 . 90"
    // followed by the "_min_" string, since integer division by 60 gives 90. With only a year the
    // line is "2015", with only a duration it is "90 …", and with neither the section is skipped.
    if (asset.year > 0) {
      title += asset.year;

      if (asset.duration > 0) {
        title += " . ";
      }
    }

    if (asset.duration > 0) {
      title += (asset.duration / 60) + " " + dataStore.findResourceString("_min_");
    }

    if (!title.isEmpty()) {
      viewItem = inflater.inflate(R.layout.tmpl_asset_detail, detailsLayout, false);
      // Inflated with a null parent, so the text view gets default layout params when added to the
      // section.
      textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
      textView.setText(title);
      ((LinearLayout) viewItem).addView(textView);

      detailsLayout.addView(viewItem);
    }

    // Persons subsections, one per distinct role
    if (!Helper.isNullOrEmpty(asset.persons)) {
      // Roles are collected and then de-duplicated through a HashSet. HashSet iteration order is
      // unspecified, so the role sections may not follow the order in which people are listed.
      ArrayList<String> roles = new ArrayList<>();

      for (Person person : asset.persons) {
        roles.add(person.role);
      }

      Set<String> roleSet = new HashSet<>(roles);

      for (String role : roleSet) {
        viewItem = inflater.inflate(R.layout.tmpl_asset_detail, detailsLayout, false);
        textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, ((LinearLayout) viewItem), false);
        ((TextViewBody) textView).setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
        // The heading key is built from the role. For example, role "actor" looks up "_actors_".
        textView.setText(dataStore.findResourceString("_" + role + "s_"));
        ((LinearLayout) viewItem).addView(textView);

        ArrayList<Person> rolePersons = new ArrayList<>();
        rolePersons.clear();

        // Rescans all persons for each role, so each name appears under its own role in the
        // original list order.
        for (Person person : asset.persons) {
          if (person.role.contentEquals(role)) {
            rolePersons.add(person);
          }
        }

        for (Person person : rolePersons) {
          textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
          textView.setText(person.name);
          ((LinearLayout) viewItem).addView(textView);
        }

        detailsLayout.addView(viewItem);
      }
    }

    // Genres subsection
    if (!Helper.isNullOrEmpty(asset.genres)) {
      // All genres share one section: a heading followed by one line per genre name.
      viewItem = inflater.inflate(R.layout.tmpl_asset_detail, detailsLayout, false);
      textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, ((LinearLayout) viewItem), false);
      ((TextViewBody) textView).setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.findResourceString("_genres_"));
      ((LinearLayout) viewItem).addView(textView);

      for (Genre genre : asset.genres) {
        textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
        textView.setText(genre.name);
        ((LinearLayout) viewItem).addView(textView);
      }

      detailsLayout.addView(viewItem);
    }

    // Actions


    if (Helper.isNullOrEmpty(asset.entitlements) && !Helper.isNullOrEmpty(asset.packages)) {
      MaterialItem materialItem = null;
      LinearLayout layout = null;

      layout = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, actionsLayout, false);
      actionsLayout.addView(layout);

      viewItem = inflater.inflate(R.layout.tmpl_button, layout, false);
      layout.addView(viewItem);

      // MaterialItem pairs the inflated button view with its style, label and click listener, and
      // constructMaterialView applies them to the view.
      materialItem = new MaterialItem(viewItem, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Subscribe_Now_"), false, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CollectionMgr.getInstance().navigateToCollection(dataStore.getAllPackagesCollection());
        }
      });

      Helper.constructMaterialView(getActivity(), materialItem);
    }

    // Share
    MaterialItem materialItem = null;
    LinearLayout layout = null;

    // Share is added unconditionally, after the optional subscribe section, so it always sits last
    // in the actions area.
    layout = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, actionsLayout, false);
    actionsLayout.addView(layout);

    viewItem = inflater.inflate(R.layout.tmpl_button, layout, false);
    layout.addView(viewItem);

    materialItem = new MaterialItem(viewItem, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Share_"), false, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The link is assembled at click time from the server URI, language, "/search/", the show
        // id and its slug.
        String sUrl = DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/search/" + asset.id + "/" + asset.slug;

        // Share URL
        Helper.sendLinkToShareOptions(getActivity(), sUrl);
      }
    });

    Helper.constructMaterialView(getActivity(), materialItem);


    // Storyline subsection
    if (!Helper.isNullOrEmpty(asset.summaryLong)) {
      // Inflating against detailsLayout only supplies layout params. The storyline section is
      // actually added to the bottom row.
      viewItem = inflater.inflate(R.layout.tmpl_asset_detail, detailsLayout, false);
      textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, ((LinearLayout) viewItem), false);
      ((TextViewBody) textView).setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.findResourceString("_storyline_"));
      ((LinearLayout) viewItem).addView(textView);

      textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
      textView.setText(asset.summaryLong);
      ((LinearLayout) viewItem).addView(textView);

      bottomRow.addView(viewItem);
    }

    // Parental rating subsection
    if (asset.rating != null) {
      // Only the rating code is shown under the parental-rating heading.
      viewItem = inflater.inflate(R.layout.tmpl_asset_detail, detailsLayout, false);
      textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, ((LinearLayout) viewItem), false);
      ((TextViewBody) textView).setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.findResourceString("_parental_rating_"));
      ((LinearLayout) viewItem).addView(textView);

      textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
      textView.setText(asset.rating.code);
      ((LinearLayout) viewItem).addView(textView);

      bottomRow.addView(viewItem);
    }

    // Advisories subsection
    if (!Helper.isNullOrEmpty(asset.advisories)) {
      viewItem = inflater.inflate(R.layout.tmpl_asset_detail, detailsLayout, false);
      textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, ((LinearLayout) viewItem), false);
      ((TextViewBody) textView).setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.findResourceString("_advisories_"));
      ((LinearLayout) viewItem).addView(textView);

      for (Advisory advisory : asset.advisories) {
        textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
        // Each advisory is shown as "(code) name".
        textView.setText("(" + advisory.code + ") " + advisory.name);
        ((LinearLayout) viewItem).addView(textView);
      }

      bottomRow.addView(viewItem);
    }

    // Childs
    int iChildCount = 0;

    // Only children whose type is "season" become tabs, so iChildCount always equals
    // seasons.size(). If no child is a season, no tab strip is added.
    if (!Helper.isNullOrEmpty(asset.childs)) {

      ArrayList<Asset> seasons = new ArrayList<>();

      for (Asset child : asset.childs) {
        if (child.type.contentEquals("season")) {
          seasons.add(child);
          iChildCount++;
        }
      }

      if (iChildCount > 0) {
        viewItem = inflater.inflate(R.layout.tmpl_tab_layout, bottomRow, false);
        final TabLayout tabLayout = (TabLayout) viewItem.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(UIConfigMgr.getInstance().getColors().accent);

        // The screen density converts dp to pixels. At density 2, 1 dp is 2 px and 0.5 dp is 1 px.
        // At density 1.5 the cast turns 0.75 into 0, so half-dp margins vanish.
        float fScale = Resources.getSystem().getDisplayMetrics().density;

        for (int i = 0; i < iChildCount; i++) {
          CustomTextView customView = (CustomTextView) inflater.inflate(R.layout.custom_tab, null);
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

          int iPadHoriz = 0;
          int iPadVert = 0;

          iPadVert = (int)(1 * fScale);

          // Outer edges get 1 dp and inner edges 0.5 dp, so two neighbouring tabs leave a 1 dp
          // gap, matching the outer edges. With a single season only the first branch runs,
          // leaving its right margin at 0.5 dp.
          if (i == 0) {
            iPadHoriz = (int)(1 * fScale);
            layoutParams.setMargins(iPadHoriz, iPadVert, (int)(0.5 * fScale), iPadVert);
          } else if (i == (iChildCount - 1)) {
            iPadHoriz = (int)(1 * fScale);
            layoutParams.setMargins((int)(0.5 * fScale), iPadVert, iPadHoriz, iPadVert);
          } else {
            iPadHoriz = (int)(0.5 * fScale);
            layoutParams.setMargins(iPadHoriz, iPadVert, iPadHoriz, iPadVert);
          }
          customView.setLayoutParams(layoutParams);
          customView.setText(seasons.get(i).title);
          // Selected tabs use the accent text color on the accent background. Others use the title
          // text color on the plain background.
          customView.setTextColor(createTabTextColor(UIConfigMgr.getInstance().getColors().backTextTitle, UIConfigMgr.getInstance().getColors().accentText));
          customView.setBackground(createTabBackground(UIConfigMgr.getInstance().getColors().back, UIConfigMgr.getInstance().getColors().accent));
          tabLayout.addTab(tabLayout.newTab().setCustomView(customView));
        }

        final ViewPager pager = (ViewPager) viewItem.findViewById(R.id.viewPager);
        // The child fragment manager is used because the season pages are fragments nested inside
        // this one. The adapter gets the same seasons list as the tabs, so tab index and page
        // index match.
        pager.setAdapter(new SeasonPagerAdapter(getChildFragmentManager(), seasons));
        // Syncing runs both ways: swiping a page selects the matching tab, and the listener below
        // moves the pager when a tab is tapped.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
            pager.setCurrentItem(tab.getPosition());
          }

          @Override
          public void onTabUnselected(TabLayout.Tab tab) {

          }

          @Override
          public void onTabReselected(TabLayout.Tab tab) {

          }
        });

        bottomRow.addView(viewItem);
      }
    }

    // Cleared again after the screen is built, so taps on the new buttons are not blocked by the
    // click that opened this screen.
    ScreenMgr.getInstance().resetClickInProgress();

    // Must run after the columns and poster above are assigned, since it sets their sizes.
    constructLayout();

    // The analytics screen name is the show's type and name joined by a colon, for example
    // "show:Name".
    Helper.gaSendScreenName(getActivity(), asset.type + ":" + asset.name);
  }

  // Creates a ColorStateList for the TextView text color
  private static ColorStateList createTabTextColor(int midColor, int highColor) {
    int unchecked[] = new int[] {};
    int checked[] = new int[] {android.R.attr.state_selected};

    // ColorStateList uses the first state set that matches, and an empty set matches every state.
    // The selected entry must therefore come first, or selected tabs would never get highColor.
    int states[][] = new int[][] {
            checked,
            unchecked
    };

    int colors[] = new int[] {
            highColor,
            midColor
    };

    return (new ColorStateList(states, colors));
  }

  // Creates a StateListDrawable for the TabLayout background
  private static StateListDrawable createTabBackground(int midColor, int highColor) {
    StateListDrawable drawable = new StateListDrawable();

    // StateListDrawable also picks the first matching state, so the WILD_CARD fallback has to be
    // added after the selected state.
    drawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(highColor));
    drawable.addState(StateSet.WILD_CARD, new ColorDrawable(midColor));

    return (drawable);
  }
}
