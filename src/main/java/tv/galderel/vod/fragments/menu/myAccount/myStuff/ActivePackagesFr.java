/*
 * Shows the current user's subscriptions from the shared DataStore as a vertical list, or a
 * localized notice when there are none. onCreateView builds the container and adds a recycler view
 * template. When the list is empty it also adds the notice below that template. onViewCreated then
 * sets the title bar and, only when at least one subscription exists, connects the recycler view
 * to a SubscriptionAdapter. constructLayout sizes the container by screen orientation, so
 * onCreateView must have set container before it runs.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvSubscription.SubscriptionAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Subscription;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class ActivePackagesFr extends BaseFragment {
    private static final String TAG = ActivePackagesFr.class.getSimpleName();

    private DataStore dataStore;
    private RecyclerView recyclerView;

    /**
     * Inner llContainer of the inflated layout; it is set in onCreateView and resized by
     * constructLayout.
     */
    private LinearLayout container;

    public ActivePackagesFr() {
    }

    public static ActivePackagesFr newInstance() {

        return new ActivePackagesFr();
    }


    @Override
    public void constructLayout() {
        // In portrait the container fills its FrameLayout parent and sits at the top. In any other
        // orientation its width comes from DisplayMgr.calculatePopUpW, it keeps full height and it
        // is centered horizontally.
        int screenOrientation = DisplayMgr.getInstance().getScreenOrientation();
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            containerLayoutParams.gravity = Gravity.TOP;
            container.setLayoutParams(containerLayoutParams);
        } else {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    DisplayMgr.getInstance().calculatePopUpW(),
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            container.setLayoutParams(frameLayoutParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView and onViewCreated both read subscriptions through this reference, so it
        // must be set here, before any view is built.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_my_acc_active_packs, container, false);
        Helper.setAppBackground(view);

        this.container = view.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);


        // The template is inflated with a null parent, so the layout attributes on its root are
        // dropped and addView applies LinearLayout's default params instead.
        View recyclerViewView = inflater.inflate(R.layout.tmpl_rv_common, null);
        this.container.addView(recyclerViewView);


        // With an empty list the notice is added after the recycler view; the recycler view stays
        // in place but never gets an adapter in onViewCreated.
        if (dataStore.getSubscriptions().size() == 0) {

            TextViewBody txtMessage = (TextViewBody) inflater.inflate(
                    R.layout.tmpl_text_view_body, container, false);

            String message = dataStore.findResourceString("_msg_activepackages_no_item_");
            txtMessage.setText(message);
            txtMessage.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");

            // getDimension returns a value already scaled to pixels, and the cast truncates it
            // (42.5 becomes 42); the same padding is then applied to all four sides.
            int paddingDp = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);

            txtMessage.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

            this.container.addView(txtMessage);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The title is the nav link named active-packages, upper-cased with the default locale.
        String linkText = dataStore.findCollectionNameInRootTree("nav", "link", "active-packages");
        linkText = linkText.toUpperCase();
        Menu.Icon[] leftIcons = {Menu.Icon.IC_BACK};
        Helper.configureTitleBar(getActivity(), view, linkText, leftIcons);

        // Setup recycler view
        if (dataStore.getSubscriptions().size() > 0) {

            // This repeats the size check from onCreateView, so the recycler view gets a layout
            // manager and an adapter only when there is data to show.
            recyclerView = view.findViewById(R.id.rvCommon);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(linearLayoutManager);

            // With a fixed size and nested scrolling off, adapter changes do not resize the list,
            // and scrolling is left to the enclosing layout.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setMotionEventSplittingEnabled(false);
            recyclerView.setFocusable(false);

            Helper.setDividerDecoration(getActivity(), recyclerView);

            String val = "subscription size: " + dataStore.getSubscriptions().size();


            // The adapter receives the DataStore list directly; its click callback only builds a
            // string and returns false.
            SubscriptionAdapter adapter = new SubscriptionAdapter(getActivity(),
                    dataStore.getSubscriptions(),
                    new SubscriptionAdapter.OnItemClickListener() {
                        @Override
                        public boolean onListItemClick(Subscription subscription) {

                            String val = "onItemClick: " + subscription.assetName;

                            return false;
                        }
                    });

            recyclerView.setAdapter(adapter);
        }
    }
}
