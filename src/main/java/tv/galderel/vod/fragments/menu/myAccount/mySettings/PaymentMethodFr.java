/*
 * onCreate fetches the DataStore singleton, onCreateView inflates the layout and keeps its
 * LinearLayout container, and onViewCreated, running after both, sets the title bar and adds one
 * row per PaymentMethod value to that container.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Locale;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * List of the payment methods, the active one highlighted. Tapping one makes it the active payment
 * method in DataStore and goes back.
 */
public class PaymentMethodFr extends BaseFragment {

    public static PaymentMethodFr newInstance() { return new PaymentMethodFr();  }

    DataStore dataStore;

    LinearLayout containerLayout;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override public View onCreateView (LayoutInflater layoutInflater,
                                        ViewGroup parent,
                                        Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        View rootView = layoutInflater.inflate(R.layout.layout_my_acc_payment_method, parent, false);

        Helper.setAppBackground(rootView);

        containerLayout = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // With splitting off, a second finger cannot start its own touch on another row, so two
        // rows cannot be tapped at once.
        containerLayout.setMotionEventSplittingEnabled(false);

        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title comes from the navigation tree entry whose link is "payment-method".
        String title = dataStore.findCollectionNameInRootTree("nav", "link", "payment-method").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title,
                new Menu.Icon[] { Menu.Icon.IC_BACK});

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // One row per method below the title bar, labelled by the resource string "_<method>_" in lower case, e.g.
        // "_credit_card_".
        for (final DataStore.PaymentMethod paymentMethod : DataStore.PaymentMethod.values()) {
            // Inflated against the container for its layout params but not attached, so the next
            // line adds it exactly once.
            View row = inflater.inflate(R.layout.tmpl_genre_list_item, containerLayout, false);
            containerLayout.addView(row);

            // Enum constants are single instances, so == marks exactly the active method's row;
            // every other row gets the plain style.
            MaterialViewType type = (paymentMethod == DataStore.getActivePaymentMethod())
                    ? MaterialViewType.GENERIC_LIST_ITEM_ACTIVE
                    : MaterialViewType.GENERIC_LIST_ITEM;
            String text = dataStore.findResourceString("_" + paymentMethod.name().toLowerCase(Locale.US) + "_");
            // paymentMethod is final, so each anonymous listener captures its own row's value.
            MaterialItem item = new MaterialItem(row, type, text, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before popping, so any screen shown after the pop already reads
                            // the new method.
                            DataStore.setActivePaymentMethod(paymentMethod);

                            ScreenMgr.getInstance().popBackStack();
                        }
                    });
            Helper.constructMaterialView(getActivity(), item);
        }
    }
}
