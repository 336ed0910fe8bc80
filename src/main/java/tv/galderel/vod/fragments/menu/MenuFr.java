/*
 * Builds the popup menu sheet: the close and debug icons, the navigation entries and the login or
 * logout button. onViewCreated does all the work. It tints the background and sets up the icons,
 * then shows either the login row or the logout row according to AuthMgr. It counts active
 * partners across all tenant countries, then collects MenuItems from the nav/fixed and
 * nav/mobile-menu collections in that order and binds them to a MenuAdapter. The adapter's
 * listener routes by screen type or by URL. Logout persists the cached data with a null user as
 * JSON in shared preferences before clearing reminders, logging out and going home.
 */
package tv.galderel.vod.fragments.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mikepenz.iconics.IconicsDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.customViews.TextViewMenu;
import tv.galderel.vod.components.rvMenu.MenuAdapter;
import tv.galderel.vod.components.rvMenu.MenuItem;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.collection.CollectionStructure;
import tv.galderel.vod.data.models.offline.OfflineData;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.DeodIcon;
import tv.galderel.vod.utilities.Helper;

/**
 * This fragment is shown as a menu sheet popup.
 * It contains the close and debug buttons, the menu entries and the login/logout buttons.
 */

public class MenuFr extends BaseFragment {
    private static final String TAG = MenuFr.class.getSimpleName();

    private DataStore dataStore;

    /**
     * Sets the overscroll mode by reflection rather than a direct call, so any View can be passed
     * in.
     */
    public static void disableOverscroll(View recyclerView) {

        final String OVER_SCROLL_NEVER = "OVER_SCROLL_NEVER";
        final String SET_OVER_SCROLL_MODE_METHOD = "setOverScrollMode";

        Class clazz = recyclerView.getClass();
        try {
            // getMethod and getField also find public members inherited from View, so a
            // RecyclerView resolves setOverScrollMode(int) and OVER_SCROLL_NEVER through its
            // superclasses.
            Method method = clazz.getMethod(SET_OVER_SCROLL_MODE_METHOD, int.class);
            Field field = clazz.getField(OVER_SCROLL_NEVER);
            // OVER_SCROLL_NEVER is a static field, so the instance passed to get is ignored and
            // the constant's value is returned.
            int value = (Integer)field.get(recyclerView);
            method.invoke(recyclerView, value);
        } catch (Exception e) {
            // the overscroll mode stays unchanged if the reflection fails
        }
    }

    public static MenuFr newInstance(CollectionStructure treeMgr) {
        MenuFr fragment = new MenuFr();
        // The fragment is flagged as a popup, and the CollectionStructure travels as a
        // Serializable under the key "CollectionStructure".
        fragment.setPopUpFlag();

        Bundle bundle = new Bundle();
        bundle.putSerializable("CollectionStructure", treeMgr);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init return view
        View view = inflater.inflate(R.layout.layout_top_menu, container, false);

        final RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.rlContainer);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // set translucent primary color to the fragment's background
        UIColors colors = UIConfigMgr.getInstance().getColors();
        // Helper.adjustAlpha derives the translucent background from the primary color and
        // primaryTransparency.
        int translucentPrimary = Helper.adjustAlpha(colors.primary, colors.primaryTransparency);
        Helper.setBackgroundAndKeepPadding(view, new ColorDrawable(translucentPrimary));

        // create the close button at the top of the sheet
        {
            RelativeLayout rlImgClose = (RelativeLayout)view.findViewById(R.id.rlImgClose);
            ImageView imgClose = (ImageView)rlImgClose.findViewById(R.id.imgClose);

            // A StateListDrawable uses the first state set that matches, so the pressed entry is
            // added first. The empty state set matches every state and must come last, or the
            // accent color would never show.
            StateListDrawable sl = new StateListDrawable();
            IconicsDrawable btnCloseAct = new IconicsDrawable(getActivity())
                    .icon(DeodIcon.Icon.gmd_exit)
                    .color(UIConfigMgr.getInstance().getColors().primaryAccent)
                    .sizePx(getResources().getDimensionPixelSize(R.dimen.iconFontDp));
            sl.addState(new int[] { android.R.attr.state_pressed }, btnCloseAct);
            IconicsDrawable btnClose = new IconicsDrawable(getActivity())
                    .icon(DeodIcon.Icon.gmd_exit)
                    .color(UIConfigMgr.getInstance().getColors().primaryText)
                    .sizePx(getResources().getDimensionPixelSize(R.dimen.iconFontDp));
            sl.addState(new int[] { }, btnClose);
            imgClose.setImageDrawable(sl);

            rlImgClose.setVisibility(View.VISIBLE);

            rlImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // close the keyboard if it was open.
                    Helper.hideSoftKeyboard(getActivity(), view);
                    // Popping the back stack closes this popup sheet.
                    ScreenMgr.getInstance().popBackStack();
                }
            });

            // In a non-release build with a privileged user, showDebugInfoIcon runs twice. The
            // second call only sets the same drawable and listener again.
            if(!Helper.isRelease()) {
                // activate the debug information icon.
                showDebugInfoIcon(view);
            }

            if(AuthMgr.isLoggedIn()) {
                // check if the logged-in user has the privilege to view the debug info.
                if(dataStore.isDebugInfoEnabledForUser(AuthMgr.getCurrentUsername())) {
                    showDebugInfoIcon(view);
                }
            }
        }

        // hide or show the login button depending on login status.
        LinearLayout llLoginSignup = (LinearLayout)view.findViewById(R.id.llLoginSignup);
        LinearLayout llLogout = (LinearLayout)view.findViewById(R.id.llLogout);
        // Exactly one of the login and logout rows is visible, depending on whether a user is
        // logged in.
        if(AuthMgr.isLoggedIn()) {
            llLoginSignup.setVisibility(View.GONE);
            llLogout.setVisibility(View.VISIBLE);
        }
        else {
            llLoginSignup.setVisibility(View.VISIBLE);
            llLogout.setVisibility(View.GONE);
        }

        // check if we have multiple active partners
        int activePartners = 0;
        // Every partner of every tenant country is checked, and a match needs the exact,
        // case-sensitive status "Active". For example, two countries with one Active partner each
        // give a count of 2, which enables the setup entry below.
        Iterator<Country> iteratorC = TenantMgr.getInstance().getCountries().iterator();
        Iterator<Partner> iteratorP = null;
        Country country;
        Partner partner;
        while (iteratorC.hasNext()) {
            country = iteratorC.next();
            iteratorP = country.partners.iterator();
            while (iteratorP.hasNext()) {
                partner = iteratorP.next();
                if (partner.status.contentEquals("Active")) {
                    activePartners++;
                }
            }
        }

        // add the fixed navigations to the beginning.
        ArrayList<MenuItem> menuItemList = new ArrayList<>();
        // The fixed entries come first: search when a link/search child exists, then my-account
        // only for a logged-in user. If nav/fixed is missing, neither entry is added.
        Collection collection1 = dataStore.findCollectionByTypeAndSlugInRootTree("nav", "fixed");
        if(collection1 != null) {
            {
                Collection collection2 = dataStore.findCollectionByTypeAndSlug(collection1, "link", "search");
                if (collection2 != null) {
                    // The search entry gets an empty label and only a screen type.
                    menuItemList.add(new MenuItem("", ScreenMgr.Type.SEARCH));
                }
            }
            if(AuthMgr.isLoggedIn()) {
                Collection collection2 = dataStore.findCollectionByTypeAndSlug(collection1, "gen", "my-account");
                if (collection2 != null) {
                    menuItemList.add(new MenuItem(collection2.name.toUpperCase(), ScreenMgr.Type.MY_ACCOUNT));
                }
            }
        }

        // add the items of the mobile menu.
        Collection collection;
        // The mobile-menu children are added after the fixed entries and keep their order from the
        // collection tree.
        collection1 = dataStore.findCollectionByTypeAndSlugInRootTree("nav", "mobile-menu");
        if(collection1 != null) {
            Iterator<Collection>iterator = collection1.childs.iterator();
            while(iterator.hasNext()) {
                collection = iterator.next();
                // special cases: packages, about, setup
                if(collection.slug.contentEquals("packages")) {
                    menuItemList.add(new MenuItem(collection.name.toUpperCase(), ScreenMgr.Type.PACKAGES));
                }
                else if(collection.slug.contentEquals("about")) {
                    menuItemList.add(new MenuItem(collection.name.toUpperCase(), ScreenMgr.Type.ABOUT));
                }
                else if(collection.slug.contentEquals("setup")) {
                    // Setup is listed only with more than one active partner, so a count of 0 or 1
                    // hides it.
                    if(activePartners > 1) {
                        menuItemList.add(new MenuItem(collection.name.toUpperCase(), ScreenMgr.Type.SETUP));
                    }
                }
                // default case
                else {
                    menuItemList.add(new MenuItem(collection.name.toUpperCase(), collection.locationSlug));
                }
            }
        }


        final RecyclerView menuList = (RecyclerView)view.findViewById(R.id.rvCommon);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        menuList.setHasFixedSize(true);
        menuList.setNestedScrollingEnabled(false);
        menuList.setMotionEventSplittingEnabled(false);
        menuList.setFocusable(false);

        // The list is turned off for overscroll through the reflection helper above.
        disableOverscroll(menuList);

        // an empty divider between the menu items
        ShapeDrawable shape = new ShapeDrawable();
        // A zero intrinsic height makes DividerItemDecoration reserve no space between items, so
        // the divider is invisible and takes no room.
        shape.setIntrinsicWidth(0);
        shape.setIntrinsicHeight(0);
        ShapeDrawable shape2 = new ShapeDrawable();
        shape2.getPaint().setColor(Color.TRANSPARENT);
        final int orientation = LinearLayoutManager.VERTICAL;
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(menuList.getContext(), orientation);
        dividerItemDecoration.setDrawable(shape);
        menuList.addItemDecoration(dividerItemDecoration);


        MenuAdapter.OnItemClickListener listener;
        listener = new MenuAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(final MenuItem item) {
                // An item without a URL is routed by its screen type; one with a URL goes to
                // internal content.
                if(Helper.isNullOrEmpty(item.getUrl())) {
                    // If the screen under this popup already has the chosen type, closing the
                    // popup is enough to show it.
                    if (ScreenMgr.getInstance().getPreviousBackStackItem().screenType == item.getScreenType()) {
                        ScreenMgr.getInstance().popBackStack();
                    } else {
                        if (item.getScreenType() == ScreenMgr.Type.PACKAGES) {
                            // For packages, the popup is closed first and then CollectionMgr
                            // navigates to the all-packages collection.
                            ScreenMgr.getInstance().popBackStack();
                            CollectionMgr.getInstance().navigateToCollection(dataStore.getAllPackagesCollection());
                        } else {
                            // Other screen types are opened directly, without popping the menu
                            // first.
                            ScreenMgr.getInstance().change(item.getScreenType(), null, true);
                        }
                    }
                }
                else {
                    // The popup is closed before the internal content is opened.
                    ScreenMgr.getInstance().popBackStack();
                    ComponentFactory.getInstance().navigateToInternalContent(item.getUrl());
                }
                return false;
            }
        };

        MenuAdapter adapter = null;
        adapter = new MenuAdapter(getActivity(), menuItemList, listener);
        menuList.setAdapter(adapter);

        // Both buttons are looked up as TextViewMenu and held as plain TextView.
        TextView txtBtnLogin = (TextViewMenu)view.findViewById(R.id.txtBtnLogin);
        TextView txtBtnLogout = (TextViewMenu)view.findViewById(R.id.txtBtnLogout);
        txtBtnLogin.setText(DataStore.getInstance().findResourceString("_LOGIN_"));
        txtBtnLogout.setText(DataStore.getInstance().findResourceString("_LOGOUT_"));

        txtBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed before the login screen is opened.
                ScreenMgr.getInstance().popBackStack();
                ScreenMgr.getInstance().change(ScreenMgr.Type.LOGIN, null, false);
            }
        });

        txtBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // store the offline data without the user info
                SharedPreferences sharedPref = getActivity().getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                OfflineData data = new OfflineData();
                DataStore dataStore = DataStore.getInstance();
                data.appSettings    = dataStore.getApplicationSettings();
                data.resourceStrings= dataStore.getResourceStrings();
                data.rootCollection = dataStore.getRootCollection();
                // a null user signals that they're logged out.
                data.user           = null;
                // commit() writes synchronously. Gson omits null fields by default, so the stored
                // JSON carries no user entry at all.
                editor.putString("OfflineData", new Gson().toJson(data)).commit();

                // remove all reminders.
                UserDataMgr.getInstance().removeReminders(getActivity());

                AuthMgr.getInstance().logout();

                // refresh the screens that were made while the user was logged in.
                ScreenMgr.getInstance().refreshBackStackAfterSuccessLogin();

                // After logging out and refreshing the back stack, the app changes to the home
                // screen.
                ScreenMgr.getInstance().change(ScreenMgr.Type.HOME, null, false);
            }
        });

        constructLayout();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Works on the fragment's root view and repeats the close icon's pattern: an accent icon while
     * pressed and a primary-text icon otherwise.
     */
    public void showDebugInfoIcon(View view) {
        RelativeLayout rlImgDebug = (RelativeLayout)view.findViewById(R.id.rlImgDebug);
        ImageView imgDebug = (ImageView)rlImgDebug.findViewById(R.id.imgDebug);

        StateListDrawable sl = new StateListDrawable();
        IconicsDrawable btnDebugAct = new IconicsDrawable(getActivity())
                .icon(DeodIcon.Icon.gmd_debug)
                .color(UIConfigMgr.getInstance().getColors().primaryAccent)
                .sizePx(getActivity().getResources().getDimensionPixelSize(R.dimen.iconFontDp));
        // The pressed state is added before the empty catch-all state set so that it can match.
        sl.addState(new int[] { android.R.attr.state_pressed }, btnDebugAct);
        IconicsDrawable btnDebug = new IconicsDrawable(getActivity())
                .icon(DeodIcon.Icon.gmd_debug)
                .color(UIConfigMgr.getInstance().getColors().primaryText)
                .sizePx(getActivity().getResources().getDimensionPixelSize(R.dimen.iconFontDp));
        sl.addState(new int[] { }, btnDebug);
        imgDebug.setImageDrawable(sl);

        rlImgDebug.setVisibility(View.VISIBLE);

        rlImgDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the debug screen, passing true as the third argument of change,
                // which the close button's popBackStack path does not use.
                ScreenMgr.getInstance().change(ScreenMgr.Type.DEBUG, null, true);
            }
        });
    }

    /**
     * Empty here, so onViewCreated alone builds the menu.
     */
    @Override
    public void constructLayout() {

    }
}
