/*
 * Shows the user's TV program reminders as a vertical list. newInstance stores a Collection in the
 * argument bundle. onCreateView inflates the screen and keeps its llContainer. onViewCreated reads
 * the collection back, sets the title bar and calls constructLayout, which must run after
 * onCreateView because it fills that container. constructLayout inflates the list template, adds a
 * colored divider, binds a ReminderAdapter over the reminders held by UserDataMgr, and reports an
 * analytics screen name derived from the collection's type and slug.
 */
package tv.galderel.vod.fragments.collection.tv;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.rvTVProgramReminders.ReminderAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class TVProgramRemindersFr extends BaseFragment {
    private static final String TAG = TVProgramRemindersFr.class.getSimpleName();

    private RecyclerView    remindersList;

    private LinearLayout    container;
    private Collection      collection;
    private DataStore       dataStore;

    /**
     * The collection travels as a Serializable under the key "Collection", which must match the
     * key read back in onViewCreated.
     */
    public static TVProgramRemindersFr newInstance(Collection collection) {
        TVProgramRemindersFr fragment = new TVProgramRemindersFr();

        fragment.setLoginSignupBottomBarFlag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Collection", collection);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the main layout for the screen
        View view = inflater.inflate(R.layout.layout_collection_live_tv, container, false);
        Helper.setAppBackground(view);


        // get the view container for this fragment
        this.container = (LinearLayout) view.findViewById(R.id.llContainer);
        // With splitting off, a multi-touch gesture is not divided among several children of the
        // container.
        this.container.setMotionEventSplittingEnabled(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get collection from the arguments
        collection = (Collection)getArguments().getSerializable("Collection");

        // The title text comes from the resource key "_Reminders_" and is upper-cased.
        String title = dataStore.findResourceString("_Reminders_").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK});

        constructLayout();
    }

    // builds the reminders list inside the container
    @Override
    public void constructLayout() {
        // Clearing first keeps a repeated constructLayout call from stacking a second list
        // template inside the container.
        this.container.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ComponentFactory cmpFactory = ComponentFactory.getInstance();
        this.container.addView(inflater.inflate(R.layout.tmpl_rv_tv_prg_reminders, null));

        // The lookup goes through the container, so it finds the RecyclerView inside the template
        // that was just added.
        remindersList = (RecyclerView)container.findViewById(R.id.rvReminders);
        remindersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        remindersList.setHasFixedSize(true);
        remindersList.setNestedScrollingEnabled(false);
        remindersList.setMotionEventSplittingEnabled(false);
        remindersList.setFocusable(false);

        // Create a divider line that is squeezed between each element of the vertical list
        GradientDrawable shape = (GradientDrawable) ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.divider_transparent, null)
                .getConstantState()
                .newDrawable()
                .mutate();
        // The drawable was copied with newDrawable().mutate(), so sizing and coloring it here
        // leaves other users of divider_transparent untouched. The height is stdPadding2X
        // converted to pixels and truncated to an int, and it becomes the gap between rows.
        shape.setSize(2, (int)getActivity().getResources().getDimension(R.dimen.stdPadding2X));
        shape.setColor(UIConfigMgr.getInstance().getColors().back);
        // A vertical DividerItemDecoration draws the drawable below each item and reserves its
        // intrinsic height as space.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(remindersList.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(shape);
        remindersList.addItemDecoration(itemDecorator);

        ReminderAdapter.OnItemClickListener itemClickListener = new ReminderAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(final Reminder item) {
                String message = "onItemClick: "+item.channel.name;
                return false;
            }
        };

        // this is the adapter showing the reminders in this screen
        ReminderAdapter reminderAdapter = new ReminderAdapter(UserDataMgr.getInstance().getReminders(getActivity()), itemClickListener);
        // The reminder list is fetched again on every constructLayout call, so a rebuild shows the
        // current reminders.
        remindersList.setAdapter(reminderAdapter);

        // Google Analytics Tracking
        String name = dataStore.findCollectionLocationInRootTree(collection.type, collection.slug);
        // The collection taken from the arguments must be non-null by this point, because its type
        // and slug are dereferenced here.
        Helper.gaSendScreenName(getActivity(), name);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click-in-progress state in ScreenMgr is reset each time this screen returns to the
        // foreground.
        ScreenMgr.getInstance().resetClickInProgress();
    }
}
