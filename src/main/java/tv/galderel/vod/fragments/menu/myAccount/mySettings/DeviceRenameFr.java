/*
 * Shows a screen for renaming the current device: a text field pre-filled with the device's name,
 * and a save button. onCreateView inflates the layout and stores the button container.
 * onViewCreated then fills in the title, the field and the button, so it depends on that container
 * already being set. On save, a changed name goes through AccountMgr. On success the stored
 * current device is updated, the devices list fragment is flagged to refresh, the keyboard is
 * hidden and the screen is popped off the back stack.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class DeviceRenameFr extends BaseFragment {
    private static final String TAG = DeviceRenameFr.class.getSimpleName();

    /**
     * Shared data singleton, fetched in onCreate before any view callback reads it.
     */
    DataStore dataStore;

    /**
     * The onCreateView parameter has the same name as this field, so that method writes
     * this.container to reach the field.
     */
    LinearLayout container;
    RelativeLayout btnContainer;

    public static DeviceRenameFr newInstance() {
        return new DeviceRenameFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view;
        // attachToRoot is false, so the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.layout_my_acc_device_rename, container, false);
        Helper.setAppBackground(view);

        this.container = (LinearLayout) view.findViewById(R.id.llContainer);
        // With splitting off, a multi-touch gesture is not split across two children, so two
        // controls cannot be pressed by separate fingers at once.
        this.container.setMotionEventSplittingEnabled(false);

        btnContainer = (RelativeLayout) view.findViewById(R.id.rlBtnContainer);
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
        // The title comes from DataStore resources and is uppercased with the default locale.
        String title = dataStore.findResourceString("_msg_title_Change_Device_Name_").toUpperCase();
        Helper.configureTitleBar(
                getActivity(),
                view,
                title,
                new Menu.Icon[] {Menu.Icon.IC_BACK});

        final EditTextFormField field = Helper.stylizeStdEditText(getActivity(), view, "DeviceName", "_device_name_");
        // A current device must exist here. Its name both seeds the field and serves as the
        // baseline the save button compares against.
        final Device currentDevice = dataStore.getCurrentDevice();
        field.setText(currentDevice.name);

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The template takes btnContainer only for its layout params and is then added by hand on
        // the next line.
        RelativeLayout btnIncl = (RelativeLayout) li.inflate(R.layout.tmpl_button_no_deco, this.btnContainer, false);
        this.btnContainer.addView(btnIncl);

        MaterialItem btnModel = new MaterialItem(
                btnIncl,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.findResourceString("_Save_").toUpperCase(),
                "",
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving an unchanged name does nothing and the screen stays open. For
                        // example, a field reading "Living Room" on a device already named "Living
                        // Room" sends no request and does not navigate.
                        if(!field.getText().toString().contentEquals(currentDevice.name)) {
                            // The new name is set on the device object before the request and the
                            // previous name is restored when success is false.
                            final String previousName = currentDevice.name;
                            currentDevice.name = field.getText().toString();
                            AccountMgr.getInstance().changeDeviceName(currentDevice, new AccountMgr.OnTaskCompleted() {
                                @Override
                                public void OnTaskCompleted(boolean success) {
                                    if(success) {
                                        // The stored copy is replaced first. Then the devices list
                                        // fragment, looked up by its class name as tag, gets its
                                        // data update flag set. The cast requires that fragment to
                                        // still be held by the fragment manager under that tag.
                                        dataStore.updateCurrentDevice(currentDevice);
                                        ((BaseFragment)getActivity().getSupportFragmentManager().findFragmentByTag(DevicesFr.class.getName())).setDataUpdateFlag();
                                        // The keyboard is hidden and focus cleared before the
                                        // screen is popped.
                                        Helper.hideSoftKeyboard(getActivity(), field);
                                        field.clearFocus();
                                        ScreenMgr.getInstance().popBackStack();
                                    } else {
                                        currentDevice.name = previousName;
                                    }
                                }
                            });
                        }
                    }
                });

        Helper.constructMaterialView(getActivity(), btnModel);

        constructLayout();
    }

    @Override
    public void constructLayout() {
    }
}
