package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvOperatorData.OperatorDataAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

/**
 * Shows the operator data list, or a message in its place when the data store holds no operator
 * data.
 */
public class OperatorDataFr extends BaseFragment {

    private static final String tag = OperatorDataFr.class.getSimpleName();

    /* ---------------------
     * Variable Declarations
     * -------------------- */

    // data store instance
    DataStore dataStore;

    LinearLayout container;
    OperatorDataAdapter adapter;

    /* ---------------------------
     * Static methods and instance
     * ------------------------- */

    public static OperatorDataFr newInstance() {
        return new OperatorDataFr();
    }

    /* -----------
     * Constructor
     * ----------- */

    /**
     * Default Required Constructor
     */
    public OperatorDataFr() {
        /* NA */
    }

    /* ----------------------------------
     * Setup the Fragment onCreate Methods
     * ---------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per fragment instance. Both view callbacks test operator data through this
        // reference, so it must be set before onCreateView.
        this.dataStore = DataStore.getInstance();
    
    }

    @Override
    public View  onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // inflate the main layout
        View mainView = inflater.inflate(R.layout.layout_my_acc_operator_data, container, false);

        // change the background image
        Helper.setAppBackground(mainView);

        /** ui components */
        this.container = mainView.findViewById( R.id.odContainer );
        // Only one child of the container gets a given touch stream, so two rows cannot be pressed
        // at the same time.
        this.container.setMotionEventSplittingEnabled(false);

        /*
         * handle error
         */
        if (this.dataStore.getOperatorData().isEmpty()) {
            // construct the textview for error message
            TextViewBody tv = (TextViewBody) inflater.inflate(R.layout.tmpl_text_view_body, container, false);

            // set the message
            tv.setText( this.dataStore.findResourceString("_no_operator_data_found_") );

            // apply montserrat semi bold medium
            tv.setCustomFont ( this.getActivity(), "MONTSERRAT_SEMI_BOLD" );

            // apply generic padding
            int stdPadding4X = (int) this.getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            tv.setPadding(stdPadding4X, stdPadding4X, stdPadding4X, stdPadding4X);

            // add it to the container
            this.container.addView (tv);
        }

        // return the main view
        return mainView;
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

    /** construct all the layout components */
    @Override
    public void constructLayout () {

    }


    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {

        /** construct the page title */
        String pageTitle = this.dataStore.findCollectionNameInRootTree( "nav", "link", "my-operators-data" );

        // add to the title bar
        Menu.Icon[] icons = {Menu.Icon.IC_BACK};
        // The title is upper-cased without a null check, so the "my-operators-data" nav link must
        // resolve to a name.
        Helper.configureTitleBar(getActivity(), mainView, pageTitle.toUpperCase(), icons);

        /*
         * handle success
         */
        if (!this.dataStore.getOperatorData().isEmpty()) {

            // construct the adapter
            if (this.adapter == null) {
                // Built once per fragment instance. A view recreated later, for example after a
                // back-stack return, reuses this adapter and the data it was given. The message in
                // onCreateView and the list here use opposite empty tests on the same value, so
                // only one of them is placed unless the data changes between the two calls.
                this.adapter = new OperatorDataAdapter (
                        this.getActivity(),
                        this.dataStore.getplaylistTotalCount(),
                        this.dataStore.getOperatorData()
                );
            }

            // render recycler view
            AccountMgr.getInstance().placeOperatorDataRV(
                    this.getActivity(),
                    this.container,
                    this.adapter
            );
        }
    }

}
