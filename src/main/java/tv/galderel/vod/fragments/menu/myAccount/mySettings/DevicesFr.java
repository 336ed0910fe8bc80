/*
 * Lists the account's devices in a vertical RecyclerView fed from DataStore.getDevices().
 * onCreateView inflates the screen and appends the shared list template. When more than four
 * devices are stored, it also appends a limit message below the list. onViewCreated sets the
 * title, then attaches the layout manager, divider and DeviceAdapter to the list found inside that
 * template. DeviceRenameFr finds this fragment by its class name to set its data update flag after
 * a rename.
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
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvDevice.DeviceAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

public class DevicesFr extends BaseFragment {
    private static final String TAG = DevicesFr.class.getSimpleName();

    /**
     * Set in onCreate; both onCreateView and onViewCreated read devices and strings from it.
     */
    DataStore dataStore;

    LinearLayout container;
    RecyclerView recyclerView;

    static String getLogTag() {
        return TAG;
    }

    public static DevicesFr newInstance() {
        return new DevicesFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.layout_my_acc_devices, container, false);
        Helper.setAppBackground(view);
        this.container = (LinearLayout) view.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);
        // Inflated without a parent, so the template's root layout params only apply once addView
        // places it. The rvCommon list that onViewCreated looks up lives inside this template.
        View incl = inflater.inflate(R.layout.tmpl_rv_common, null);
        this.container.addView(incl);
        
        // The limit note appears only past four devices. With 5 stored it is added after the list;
        // with 4 or fewer it is not.
        if (this.dataStore.getDevices().size() > 4) {
			// Here container is the onCreateView parameter, not the field. It only supplies layout
			// params, and the label is then added to this.container.
			TextViewBody labelLimit = (TextViewBody) inflater.inflate(R.layout.tmpl_text_view_body, container, false);
			labelLimit.setText(this.dataStore.findResourceString("_msg_Device_Limit_"));
			labelLimit.setCustomFont(getActivity(), "MONTSERRAT_SEMI_BOLD");

			// getDimension returns pixels as a float, and the cast drops the fraction, so 32.5
			// becomes 32.
			int padding = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);
			labelLimit.setPadding(padding, padding, padding, padding);
			this.container.addView(labelLimit);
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
        String title = dataStore.findCollectionNameInRootTree("nav", "link", "devices").toUpperCase();
        Helper.configureTitleBar(
                getActivity(),
                view,
                title,
                new Menu.Icon[] {Menu.Icon.IC_BACK});

        this.recyclerView = (RecyclerView) view.findViewById(R.id.rvCommon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false);
        this.recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that its own size does not depend on adapter content, so item
        // changes do not force a relayout of the list's parent.
        this.recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list does not pass scroll events to an enclosing
        // scrolling parent.
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setMotionEventSplittingEnabled(false);
        this.recyclerView.setFocusable(false);
        Helper.setDividerDecoration(getActivity(), recyclerView);

        // The adapter receives the same list from getDevices that decided whether the limit note
        // was shown.
        DeviceAdapter deviceAdapter = new DeviceAdapter(
                getActivity(),
                dataStore.getDevices(),
                new DeviceAdapter.OnItemClickListener() {
                    @Override
                    public boolean onListItemClick(Device item) {
                        getLogTag();
                        String message = "onItemClick: " + item.name;
                        // The callback returns false for every device.
                        return false;
                    }
                }
        );

        this.recyclerView.setAdapter(deviceAdapter);
    }

    @Override
    public void constructLayout() {
    }
}
