/*
 * Binds a list of Device records to RecyclerView rows, each showing the device's name, type,
 * registration date and last-login date under localized labels, plus action buttons.
 * onCreateViewHolder inflates the row template and caches the inflater, and onBindViewHolder fills
 * the text and rebuilds the buttons on every bind. Releasing a touch on a row sends the device to
 * the OnItemClickListener given at construction. The rename button stores the device in DataStore
 * and then switches screens, and the remove button asks for confirmation before passing the device
 * id to AccountMgr. The constructor keeps the caller's list itself, so getItemCount always reads
 * its current size.
 */
package tv.galderel.vod.components.rvDevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.DateUtils;
import tv.galderel.vod.utilities.Helper;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    private static final String TAG = "DeviceAdapter";
    /**
     * Created lazily from the first parent's context in onCreateViewHolder and reused for every
     * later holder.
     */
    private LayoutInflater inflater;

    /**
     * Used to inflate the button templates, to build the material buttons and to host the removal
     * confirmation dialog.
     */
    private Activity activity;
    /**
     * Positions passed to onBindViewHolder index straight into this list, so every bound position
     * must exist in it.
     */
    private ArrayList<Device> devices;

    private OnItemClickListener listener;

    /**
     * Stores the three arguments as given; nothing is inflated until the RecyclerView asks for
     * holders.
     */
    public DeviceAdapter(Activity activity, ArrayList<Device> devices, OnItemClickListener listener) {
        this.activity = activity;
        this.devices = devices;
        this.listener = listener;

    }

    /**
     * Caches the row's views by id once per holder, so binding does not search the view tree
     * again.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextViewBody listItemText;

        private TextViewBody deviceTypeLabel;
        private TextViewBody deviceTypeText;
        private TextViewBody deviceNameLabel;
        private TextViewBody deviceNameText;
        private TextViewBody usageStartDateLabel;
        private TextViewBody usageStartDateText;
        private TextViewBody lastLoginDateLabel;
        private TextViewBody lastLoginDateText;

        private LinearLayout renameDeviceLayout;
        private LinearLayout removeDeviceLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            listItemText = (TextViewBody) itemView.findViewById(R.id.txtListItem);

            deviceTypeLabel = (TextViewBody) itemView.findViewById(R.id.lblDeviceType);
            deviceTypeText = (TextViewBody) itemView.findViewById(R.id.txtDeviceType);
            deviceNameLabel = (TextViewBody) itemView.findViewById(R.id.lblDeviceName);
            deviceNameText = (TextViewBody) itemView.findViewById(R.id.txtDeviceName);
            usageStartDateLabel = (TextViewBody) itemView.findViewById(R.id.lblUsageStartDate);
            usageStartDateText = (TextViewBody) itemView.findViewById(R.id.txtUsageStartDate);
            lastLoginDateLabel = (TextViewBody) itemView.findViewById(R.id.lblLastLoginDate);
            lastLoginDateText = (TextViewBody) itemView.findViewById(R.id.txtLastLoginDate);

            renameDeviceLayout = (LinearLayout) itemView.findViewById(R.id.llRenameDevice);
            removeDeviceLayout = (LinearLayout) itemView.findViewById(R.id.llRemoveDevice);
        }

        /**
         * Sets a new touch listener on each bind so that it captures the device now shown; a
         * recycled holder therefore reports its latest device, not the one it was first bound to.
         */
        public void bind(final Device device, final OnItemClickListener listener) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    // Only ACTION_UP reaches the listener; ACTION_DOWN and every other action do
                    // nothing.
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            listener.onListItemClick(device);
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the row's own touch handling
                    // still runs.
                    return false;
                }
            });
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.tmpl_device_list_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        final Device device = devices.get(position);

        holder.bind(device, listener);

        final DataStore dataStore = DataStore.getInstance();

        String logMsg = "device.name: " + device.name;

        // The title is filled and shown only for a non-empty name; a null or empty name hides it.
        if (!Helper.isNullOrEmpty(device.name)) {
            holder.listItemText.setText(device.name);
            holder.listItemText.setVisibility(View.VISIBLE);
        } else {
            holder.listItemText.setText("");
            holder.listItemText.setVisibility(View.GONE);
        }

        String deviceType;

        // Only the exact, case-sensitive strings "pc" and "mobile" are shown as they are; null,
        // empty, "PC" or "tablet" all show the _Device_Unknown_ resource text instead.
        if (!Helper.isNullOrEmpty(device.type)
                && (device.type.contentEquals("pc") || device.type.contentEquals("mobile")))
            deviceType = device.type;
        else
            deviceType = dataStore.findResourceString("_Device_Unknown_");

        holder.deviceTypeLabel.setText(dataStore.findResourceString("_device_"));
        holder.deviceTypeText.setText(deviceType);
        holder.deviceNameLabel.setText(dataStore.findResourceString("_device_name_"));
        holder.deviceNameText.setText(device.name);
        holder.usageStartDateLabel.setText(dataStore.findResourceString("_usage_start_date_"));
        // Both dates pass through DateUtils.formatISO8601DateTime using the raw registrationDate
        // and lastLoginDate fields.
        holder.usageStartDateText.setText(DateUtils.formatISO8601DateTime(device.registrationDate));
        holder.lastLoginDateLabel.setText(dataStore.findResourceString("_last_login_date_"));
        holder.lastLoginDateText.setText(DateUtils.formatISO8601DateTime(device.lastLoginDate));

        // button rename
        LayoutInflater inflater1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout buttonLayout = (RelativeLayout) inflater1.inflate(R.layout.tmpl_button, holder.removeDeviceLayout, false);
        holder.renameDeviceLayout.removeAllViews();
        holder.renameDeviceLayout.addView(buttonLayout);

        // On click the device is stored as DataStore's current device before the screen change, so
        // it is already set when MY_ACC_DEVICE_RENAME is shown.
        MaterialItem material = new MaterialItem(buttonLayout, MaterialViewType.BUTTON_ACCENT, dataStore.findResourceString("_Rename_"), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataStore.setCurrentDevice(device);

                ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DEVICE_RENAME, null, false);
            }
        });

        holder.renameDeviceLayout.setVisibility(View.VISIBLE);
        Helper.constructMaterialView(activity, material);

        // button remove
        if (dataStore.getDevicesDeleteFlag()) {
            buttonLayout = (RelativeLayout) inflater1.inflate(R.layout.tmpl_button, holder.removeDeviceLayout, false);
            holder.removeDeviceLayout.removeAllViews();
            holder.removeDeviceLayout.addView(buttonLayout);

            material = new MaterialItem(buttonLayout, MaterialViewType.BUTTON_SECONDARY, dataStore.findResourceString("_Remove_"), "", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping remove opens a Yes/No dialog: No only cancels it, while Yes cancels
                    // it and then asks AccountMgr to remove the device by id; the adapter's own
                    // list is not changed here.
                    final CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
                    customAlertDialog.setTitle(dataStore.findResourceString("_Remove_Device_"));
                    customAlertDialog.setMessage(dataStore.findResourceString("_msg_Remove_Device_"));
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

                            AccountMgr.getInstance().removeDevice(device.id);
                        }
                    });

                    dialog.show();
                }
            });

            holder.removeDeviceLayout.setVisibility(View.VISIBLE);
            Helper.constructMaterialView(activity, material);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so a change to the list becomes visible once
        // the adapter is notified.
        return devices.size();
    }

    /**
     * Row callback, called on touch release with the bound device; this adapter ignores the
     * boolean it returns.
     */
    public interface OnItemClickListener {
        boolean onListItemClick(Device device);
    }
}
