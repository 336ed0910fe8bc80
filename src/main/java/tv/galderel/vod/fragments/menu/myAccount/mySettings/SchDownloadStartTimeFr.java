/*
 * Lets the user pick the scheduled download start hour from 24 whole-hour entries, built the same
 * way as the end time list. When the tapped hour differs from the stored start hour, it writes it
 * into DataStore's current DownloadSettings and saves them through UserDataMgr. It then sets the
 * data update flag on the DownloadSettingsFr registered under its full class name. Every tap then
 * pops back to the previous screen.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvSchDownloadTimes.SchDownloadStartTimeAdapter;
import tv.galderel.vod.components.rvSchDownloadTimes.SchDownloadTimeItem;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class SchDownloadStartTimeFr extends BaseFragment {

    private static final String TAG = SchDownloadStartTimeFr.class.getSimpleName();
    static String getLogTag() {
        return TAG;
    }
    public static SchDownloadStartTimeFr newInstance() { return new SchDownloadStartTimeFr();  }

    DataStore dataStore;

    LinearLayout containerLayout;

    //region: --- Lifecycle methods ---
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override public View onCreateView (LayoutInflater layoutInflater,
                                        ViewGroup parent,
                                        Bundle savedInstanceState)
    {
        View rootView =
            layoutInflater.inflate(R.layout.layout_my_acc_sch_download_start_time, parent,
                false);

        Helper.setAppBackground(rootView);

        containerLayout = (LinearLayout) rootView.findViewById(R.id.llContainer);
        containerLayout.setMotionEventSplittingEnabled(false);

        return rootView;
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
    //endregion

    @Override public void constructLayout() {
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Shares its title resource with the end time screen; the layout, the adapter class and
        // the field written are what differ.
        String title = dataStore.findResourceString("_Select_a_time_").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title,
                new Menu.Icon[] { Menu.Icon.IC_CLOSE});

        RecyclerView rvStartTimes =
                (RecyclerView)view.findViewById(R.id.rvStartTimes);

        //To improve performance if we know changes in content would not change layout size of RV.
        rvStartTimes.setHasFixedSize(true);
        rvStartTimes.setLayoutManager(new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL, false));
        Helper.setDividerDecoration(getActivity(), rvStartTimes);

        // Each item's id is its hour 0 to 23 and its text is "HH:00". For example, i = 0 gives
        // "00:00" and i = 13 gives "13:00", so 24 rows in all.
        ArrayList<SchDownloadTimeItem> startTimes = new ArrayList<>();
        for(int i = 0; i < 24; i++) {
            SchDownloadTimeItem item = new SchDownloadTimeItem();
            item.id = i;
            item.text = String.format("%02d", i);
            item.text += ":00";
            startTimes.add(item);
        }

        rvStartTimes.setAdapter(new SchDownloadStartTimeAdapter(getActivity(), startTimes,
        new SchDownloadStartTimeAdapter.OnItemClickListener() {

            @Override
            public boolean onListItemClick(SchDownloadTimeItem item) {
                SchDownloadStartTimeFr.getLogTag();
                String msg = "onItemClick: " + item.text;
                // Compares the stored start hour with the tapped id; equal values skip saving and
                // only close the list.
                DownloadSettings downloadSettings = dataStore.getCurrentDownloadSettings();
                if(downloadSettings.schDownloadStartTime !=
                        item.id) {
                    downloadSettings.schDownloadStartTime = item.id;
                    // The same object fetched above is written back to DataStore, and DataStore's
                    // copy is then persisted, keeping memory and storage in step.
                    dataStore.setCurrentDownloadSettings(downloadSettings);
                    UserDataMgr.getInstance().setDownloadSettings(getActivity(),
                        dataStore.getCurrentDownloadSettings());
                    // This variable holds a DownloadSettingsFr despite its name; a fragment of
                    // that type must be registered under this tag or the cast and call cannot
                    // succeed.
                    DownloadSettingsFr schDownloadEndTimeFr =
                        (DownloadSettingsFr) getActivity()
                            .getSupportFragmentManager()
                            .findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.DownloadSettingsFr");
                    schDownloadEndTimeFr.setDataUpdateFlag();
                }

                // Pops back after every tap, so choosing the current start hour simply closes the
                // screen.
                ScreenMgr.getInstance().popBackStack();

                return false;
            }
        }));
        // Resetting the click flag after the adapter is set lets the screen's list and back
        // navigation respond to taps.
        ScreenMgr.getInstance().resetClickInProgress();
    }
}
