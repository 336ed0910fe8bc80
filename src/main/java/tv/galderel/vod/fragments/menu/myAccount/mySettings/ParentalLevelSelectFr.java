/*
 * Lists DataStore's ratings in a vertical RecyclerView so the user can pick a parental level. A
 * tap stores the rating's code as DataStore's selected parental level code. When the code differs,
 * it also sets the data update flag on the ParentalControlFr registered under that class's full
 * name. Either way it then pops back to the previous screen. Building the view clears ScreenMgr's
 * click-in-progress flag, which ParentalControlFr set when it opened this screen.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvParentalLevels.ParentalLevelAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class ParentalLevelSelectFr extends BaseFragment {

    private static final String TAG = ParentalLevelSelectFr.class.getSimpleName();
    static String getLogTag() {
        return TAG;
    }
    public static ParentalLevelSelectFr newInstance() { return new ParentalLevelSelectFr();  }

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
        View rootView = layoutInflater.inflate(R.layout.layout_my_acc_parental_select, parent, false);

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
        String title = dataStore.findResourceString("_Parental_Levels_").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title,
                new Menu.Icon[] { Menu.Icon.IC_CLOSE});

        RecyclerView rvParentalLevels =
                (RecyclerView)view.findViewById(R.id.rvParentalLevels);

        //To improve performance if we know changes in content would not change layout size of RV.
        rvParentalLevels.setHasFixedSize(true);
        rvParentalLevels.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        Helper.setDividerDecoration(getActivity(), rvParentalLevels);

        // The adapter is given the same ratings list that ParentalControlFr searches when mapping
        // a code to an id.
        rvParentalLevels.setAdapter(new ParentalLevelAdapter(getActivity(), dataStore.getRatings(),
            new ParentalLevelAdapter.OnItemClickListener() {
                @Override
                public boolean onListItemClick(Rating item) {
                    getLogTag();
                    String msg = "onItemClick: " + item.code;
                    // This compares references (!=), so any code object other than the stored one
                    // takes this branch, even when its text is the same.
                    if(dataStore.getSelectedParentalLevelCode() !=
                            item.code) {
                        dataStore.setSelectedParentalLevelCode(item.code);
                        // The cast and the call below need a ParentalControlFr to be registered
                        // under exactly this tag in the activity's support fragment manager.
                        ParentalControlFr parentalControlFr = (ParentalControlFr)getActivity()
                            .getSupportFragmentManager()
                            .findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.ParentalControlFr");
                        parentalControlFr.setDataUpdateFlag();
                    }

                    // Goes back whether or not the code changed, so picking the current level just
                    // closes the list.
                    ScreenMgr.getInstance().popBackStack();

                    return false;
                }
        }));
        // Clears the flag that ParentalControlFr set on its row click, so that row accepts taps
        // again after returning.
        ScreenMgr.getInstance().resetClickInProgress();
    }


}
