/*
 * Shows the payment history screen. onCreate takes the DataStore instance, and onCreateView
 * inflates the page and, when the store's total transaction count is zero, places a padded message
 * in the container. onViewCreated then sets a back-arrow title bar and, when the count is above
 * zero, builds the adapter from the store's transactions and passes it with the container to
 * AccountMgr to place the list. A zero count therefore shows only the message and a positive count
 * only the list.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPaymentHistory.PaymentHistoryAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

public class PaymentHistoryFr extends BaseFragment {

    private static final String tag = PaymentHistoryFr.class.getSimpleName();

    /* ---------------------
     * Variable Declarations
     * -------------------- */

    // data store instance
    DataStore dataStore;

    /**
     * Receives either the empty message or, through AccountMgr, the transaction list; onCreateView
     * assigns it before onViewCreated reads it.
     */
    LinearLayout container;
    /**
     * Created on the first onViewCreated that has transactions and kept for the fragment's life,
     * so a recreated view reuses it and the data it was given.
     */
    PaymentHistoryAdapter adapter;

    /* ---------------------------
     * Static methods and instance
     * ------------------------- */

    public static PaymentHistoryFr newInstance() {
        return new PaymentHistoryFr();
    }

    /* -----------
     * Constructor
     * ----------- */

    /**
     * Default Required Constructor
     */
    public PaymentHistoryFr() {
        /* NA */
    }

    /* ----------------------------------
     * Setup the Fragment onCreate Methods
     * ---------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both onCreateView and onViewCreated read dataStore; the fragment lifecycle runs onCreate
        // before either, so it is set in time.
        this.dataStore = DataStore.getInstance();
    
    }

    @Override
    public View  onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // inflate the main layout
        View mainView = inflater.inflate(R.layout.layout_my_acc_payment_history, container, false);

        // change the background image
        Helper.setAppBackground(mainView);

        /** ui components */
        this.container = mainView.findViewById( R.id.llContainer );
        // With splitting off, one touch sequence is not divided among several children of the
        // container.
        this.container.setMotionEventSplittingEnabled(false);

        /*
         * handle error
         */
        if ( this.dataStore.getTotalTransactionCount() == 0) {
            // construct the textview for error message
            TextViewBody tv = (TextViewBody) inflater.inflate(R.layout.tmpl_text_view_body, container, false);

            // set the message
            tv.setText( this.dataStore.findResourceString("_msg_payments_no_item_") );

            // apply montserrat semi bold medium
            tv.setCustomFont ( this.getActivity(), "MONTSERRAT_SEMI_BOLD" );

            // apply generic padding
            int stdPadding4X = (int) this.getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            // getDimension returns pixels as a float and the cast drops the fraction, so 24.75
            // becomes 24 on all four sides.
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

    @Override
    public void constructLayout () {

    }


    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {

        /** construct the page title */
        String pageTitle = this.dataStore.findCollectionNameInRootTree( "nav", "link", "payment-history" );

        // add to the title bar
        Menu.Icon[] icons = {Menu.Icon.IC_BACK};
        // The nav entry's name is shown upper-cased, with only a back icon.
        Helper.configureTitleBar(getActivity(), mainView, pageTitle.toUpperCase(), icons);

        /*
         * handle success
         */
        if (this.dataStore.getTotalTransactionCount() > 0) {

            // construct the adapter
            if (this.adapter == null) {
                // Built once, from the counts and transaction list the store holds at this moment.
                this.adapter = new PaymentHistoryAdapter (
                        this.getActivity(),
                        this.dataStore.getplaylistTotalCount(),
                        this.dataStore.getTransactions()
                );
            }

            // render recycler view
            AccountMgr.getInstance().placeTransactionRV(
                    this.getActivity(),
                    this.container,
                    this.adapter
            );

        }
    }

}
