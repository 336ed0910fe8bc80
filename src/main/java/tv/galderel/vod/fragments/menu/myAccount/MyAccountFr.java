/*
 * Builds the account menu from the "my-account" group found under the fixed navigation node of the
 * cached root collection, placing one generic list per child group into a vertical container, and
 * routes each tapped item by its slug. onCreate fetches the DataStore, onCreateView inflates the
 * layout and keeps the container, and onViewCreated sets up the title bar and then calls
 * constructLayout, so both fields are set before any list is built. When the device is offline,
 * only the download settings, downloads and sign-out items proceed. Confirming sign-out saves an
 * offline snapshot without a user, logs out and leaves the screen.
 */
package tv.galderel.vod.fragments.menu.myAccount;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.rvGeneric.GenericAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.ErrorWarningDialogMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.offline.OfflineData;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.Helper;

public class MyAccountFr extends BaseFragment {

    private static final String TAG = MyAccountFr.class.getSimpleName();

    /**
     * Takes no arguments and sets no bundle; the fragment reads everything it needs from
     * singletons.
     */
    public static MyAccountFr newInstance() {
        MyAccountFr myAccountFr = new MyAccountFr();
        return myAccountFr;
    }

    private DataStore dataStore;
    /**
     * Assigned in onCreateView; every generated list is added to it by constructLayout.
     */
    private LinearLayout container;

    @Override
    public void constructLayout() {

        // Clearing first makes a repeated call replace the lists instead of appending a second
        // copy of each.
        container.removeAllViews();
        ComponentFactory componentFactory = ComponentFactory.getInstance();

        // Dispatches on col.slug using exact, case-sensitive comparisons, so col.slug must be
        // non-null; it returns false on every path, and an unknown slug while online does nothing.
        final GenericAdapter.OnItemClickListener onElListener = new GenericAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(Collection col) {

                // Captured as final so the asynchronous profile callback below can still use the
                // item name as the web view title.
                final String webViewTitle = col.name;
                // Offline, only three slugs are honoured; this branch always returns before the
                // online dispatch is reached.
                if (!Connectivity.isConnected(getActivity())) {

                    if (col.slug.contentEquals("download")) {
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS, null, false);
                    } else if (col.slug.contentEquals("downloads")) {
                        // The download filter is reset to the all-downloads key before switching,
                        // so the downloads screen opens with that filter whatever was chosen
                        // earlier.
                        dataStore.setActiveDownloadFilter("_All_Downloads_");
                        ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOADS, null, false);
                    } else if (col.slug.contentEquals("signout")) {
                        showSignOutDialog();
                    } else {
                        // Every other slug, such as "playlist", only shows this error while
                        // offline.
                        ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
                    }
                    return false;
                }

                // Most online items hand off to an AccountMgr fetch and do not switch screens from
                // this listener.
                if (col.slug.contentEquals("playlist")) {
                    AccountMgr.getInstance().getPlaylist();
                } else if (col.slug.contentEquals("rented-owned")) {
                    AccountMgr.getInstance().getRentedOwned();
                } else if (col.slug.contentEquals("downloads")) {
                    dataStore.setActiveDownloadFilter("_All_Downloads_");
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOADS, null, false);
                } else if (col.slug.contentEquals("active-packages")) {
                    AccountMgr.getInstance().getSubscriptions();
                } else if (col.slug.contentEquals("payment-history")) {
                    AccountMgr.getInstance().getTransactions();
                } else if (col.slug.contentEquals("my-operators-data")) {
                    AccountMgr.getInstance().getOperatorData();
                } else if (col.slug.contentEquals("edit-profile")) {
                    AccountMgr.getInstance().getProfile();
                } else if (col.slug.contentEquals("edit-cobi-profile")) {
                    // The web view opens only when the callback reports success; on failure
                    // nothing happens here and the title captured above is unused.
                    AccountMgr.getInstance().getCOBIProfile(new AccountMgr.OnGetCobiProfileCompleted() {
                        @Override
                        public void completed(boolean success, String url) {
                            if (success) {
                                WebViewData vd = new WebViewData(webViewTitle, url);
                                ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, vd, false);
                            }
                        }
                    });


                } else if (col.slug.contentEquals("change-password")) {
                    // This item and "payment-method" pass the tapped Collection itself as the
                    // screen data.
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_CHANGE_PASSWORD, col, false);
                } else if (col.slug.contentEquals("parental-control")) {
                    AccountMgr.getInstance().getRatings();
                } else if (col.slug.contentEquals("devices")) {
                    AccountMgr.getInstance().getDevices();
                } else if (col.slug.contentEquals("payment-method")) {
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_PAYMENT_METHOD, col, false);
                } else if (col.slug.contentEquals("download")) {
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS, null, false);
                } else if (col.slug.contentEquals("signout")) {
                    showSignOutDialog();
                }

                return false;
            }
        };

        // Starts as a new empty Collection, and stays that way if no matching node is found.
        Collection myAccount = new Collection();
        Collection root = dataStore.getRootCollection();

        // get my account collection of elements from root collection
        for (Collection c : root.childs) {
            if (c.type.contentEquals("nav") && c.slug.contentEquals("fixed")) {
                for (Collection fc : c.childs) {
                    if (fc.type.contentEquals("gen") && fc.slug.contentEquals("my-account")) {
                        myAccount = fc;
                        break;
                    }
                }
            }
        }

        // Each child group becomes one generic list, and all lists share the same click listener.
        for (Collection f : myAccount.childs) {
            componentFactory.placeGenericRV(container, f, onElListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreate runs before onViewCreated, where constructLayout first reads
        // it.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.layout_my_account, container, false);

        Helper.setAppBackground(root);
        this.container = (LinearLayout) root.findViewById(R.id.llContainer);
        // With splitting disabled, a multi-touch gesture goes to a single child, so two items in
        // different lists cannot be tapped at once.
        this.container.setMotionEventSplittingEnabled(false);

        return root;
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
        // No title text and only a close icon; constructLayout follows because the container
        // exists only once the view is created.
        Helper.configureTitleBar(getActivity(), view, null, new Menu.Icon[]{ Menu.Icon.IC_CLOSE });
        constructLayout();
    }

    /**
     * Shows a yes/no confirmation whose texts all come from resource strings; "No" just cancels
     * the dialog.
     */
    private void showSignOutDialog() throws Resources.NotFoundException {

        DataStore dataStore = DataStore.getInstance();
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
        customAlertDialog.setTitle(dataStore.findResourceString("_msg_title_Signout_"));
        customAlertDialog.setMessage(dataStore.findResourceString("_msg_Signout_"));
        customAlertDialog.setNegativeButtonTxt(dataStore.findResourceString("_No_"));
        customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Yes_"));

        final Dialog dialog = customAlertDialog.getDialog();
        customAlertDialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

                Context context = getActivity();
                // The snapshot is stored under "OfflineData" in the private "tv.galderel.vod"
                // preferences.
                SharedPreferences sharedPref = context.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = sharedPref.edit();

                DataStore dataStore = DataStore.getInstance();
                // The snapshot keeps settings, resource strings and the root collection, and sets
                // user to null so the stored data carries no signed-in user.
                OfflineData offlineData = new OfflineData();
                offlineData.appSettings = dataStore.getApplicationSettings();
                offlineData.resourceStrings = dataStore.getResourceStrings();
                offlineData.rootCollection = dataStore.getRootCollection();
                offlineData.user = null;

                Gson gson = new Gson();
                String jsonData = gson.toJson(offlineData);
                // commit writes synchronously, so the snapshot is stored before logout runs.
                prefsEditor.putString("OfflineData", jsonData).commit();

                AuthMgr.getInstance().logout();
                // Popping the back stack leaves the account screen after logout.
                ScreenMgr.getInstance().popBackStack();
            }
        });

        dialog.show();
    }

}
