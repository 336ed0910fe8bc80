/*
 * Lets the user view and change download settings: download only on Wi-Fi, scheduled download with
 * daily start and end hours, and delete all downloads. onCreateView stores rootView and the delete
 * button container. onViewCreated sets the title and then calls constructLayout, which reads the
 * current DownloadSettings from DataStore and binds the rows, so it needs onCreateView to have
 * run. Each switch change writes its flag into DataStore, persists it through UserDataMgr and
 * updates the ON/OFF text; the Wi-Fi switch also passes the new flag to the service client.
 * Tapping the start or end hour row changes ScreenMgr to the matching screen type.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;

public class DownloadSettingsFr extends BaseFragment {
    private static final String TAG = DownloadSettingsFr.class.getSimpleName();

    /**
     * Set in onCreate. constructLayout and both switch listeners read and write settings through
     * it.
     */
    private DataStore dataStore;

    /**
     * Kept from onCreateView because constructLayout looks up all its rows in this view.
     */
    private View rootView;
    private LinearLayout container;

    /**
     * Text beside each switch. The listeners rewrite it to the _ON_ or _OFF_ resource whenever the
     * switch flips.
     */
    private TextViewBody onlyOnWifiValue;
    private TextViewBody schDownloadValue;

    private SwitchButton onlyOnWifiSwitch;
    private SwitchButton schDownloadSwitch;

    /**
     * Set in onCreateView; constructLayout adds the delete-all button into it.
     */
    private RelativeLayout deleteAllBtnContainer;

    static String getLogTag() {
        return TAG;
    }

    public static DownloadSettingsFr newInstance() {
        return new DownloadSettingsFr();
    }

    @Override
    public void constructLayout() {
        LayoutInflater li = getActivity().getLayoutInflater();

        ComponentFactory templates = ComponentFactory.getInstance();
        UIColors colors = UIConfigMgr.getInstance().getColors();
        // Read once for the initial texts, switch states and row visibility. The listeners fetch
        // the settings again from DataStore on each change instead of holding this object.
        DownloadSettings downloadSettings = this.dataStore.getCurrentDownloadSettings();

        // One rounded drawable is the background of all four rows: a border in the form-field text
        // color over the form-field fill.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Const.getCornerRadiusInPx());
        shape.setStroke(Const.getBorderWidthInPx(), colors.formFieldText);
        shape.setColor(colors.formField);


        LinearLayout llOnlyOnWifi = (LinearLayout) rootView.findViewById(R.id.llOnlyOnWifi);
        Helper.setBackgroundAndKeepPadding(llOnlyOnWifi, shape);
        TextViewLabel lblOnlyOnWifi = (TextViewLabel) llOnlyOnWifi.findViewById(R.id.lblOnlyOnWifi);
        lblOnlyOnWifi.setText(dataStore.findResourceString("_only_on_wifi_"));
        onlyOnWifiValue = (TextViewBody) llOnlyOnWifi.findViewById(R.id.txtOnlyOnWifi);
        // The label mirrors the stored flag: true shows the _ON_ resource, false the _OFF_ one.
        if(downloadSettings.onlyOnWifi) onlyOnWifiValue.setText(dataStore.findResourceString("_ON_"));
        else onlyOnWifiValue.setText(dataStore.findResourceString("_OFF_"));

        LinearLayout llSchDownload = (LinearLayout) rootView.findViewById(R.id.llSchDownload);
        Helper.setBackgroundAndKeepPadding(llSchDownload, shape);
        TextViewLabel lblSchDownload = (TextViewLabel) llSchDownload.findViewById(R.id.lblSchDownload);
        lblSchDownload.setText(dataStore.findResourceString("_scheduled_download_"));
        schDownloadValue = (TextViewBody) llSchDownload.findViewById(R.id.txtSchDownload);
        if(downloadSettings.schDownload) schDownloadValue.setText(dataStore.findResourceString("_ON_"));
        else schDownloadValue.setText(dataStore.findResourceString("_OFF_"));

        // Final because the scheduled download switch listener below shows and hides this row and
        // the end-time row.
        final RelativeLayout rlSchDownloadStartTime = (RelativeLayout) rootView.findViewById(R.id.rlSchDownloadStartTime);
        ImageView imgSchDownloadStartTimeDownArrow = (ImageView) rlSchDownloadStartTime.findViewById(R.id.imgSchDownloadStartTimeDownArrow);
        Helper.placeDownArrow(getActivity(), imgSchDownloadStartTimeDownArrow, UIConfigMgr.getInstance().getColors().formFieldText);
        LinearLayout llSchDownloadStartTime = (LinearLayout) rootView.findViewById(R.id.llSchDownloadStartTime);
        Helper.setBackgroundAndKeepPadding(llSchDownloadStartTime, shape);
        TextViewLabel lblSchDownloadStarTime = (TextViewLabel) llSchDownloadStartTime.findViewById(R.id.lblSchDownloadStarTime);
        lblSchDownloadStarTime.setText(dataStore.findResourceString("_scheduled_download_daily_start_time_"));
        TextViewBody txtSchDownloadStarTime = (TextViewBody) llSchDownloadStartTime.findViewById(R.id.txtSchDownloadStarTime);
        // The stored hour must be an integral value for %02d. It is padded to two digits and given
        // :00, so 7 shows as 07:00 and 22 as 22:00.
        txtSchDownloadStarTime.setText(String.format("%02d", downloadSettings.schDownloadStartTime) + ":00");

        final RelativeLayout rlSchDownloadEndTime = (RelativeLayout) rootView.findViewById(R.id.rlSchDownloadEndTime);
        ImageView imgSchDownloadEndTimeDownArrow = (ImageView) rlSchDownloadEndTime.findViewById(R.id.imgSchDownloadEndTimeDownArrow);
        Helper.placeDownArrow(getActivity(), imgSchDownloadEndTimeDownArrow, UIConfigMgr.getInstance().getColors().formFieldText);
        LinearLayout llSchDownloadEndTime = (LinearLayout) rootView.findViewById(R.id.llSchDownloadEndTime);
        Helper.setBackgroundAndKeepPadding(llSchDownloadEndTime, shape);
        TextViewLabel lblSchDownloadEndTime = (TextViewLabel) llSchDownloadEndTime.findViewById(R.id.lblSchDownloadEndTime);
        lblSchDownloadEndTime.setText(dataStore.findResourceString("_scheduled_download_daily_end_time_"));
        TextViewBody txtSchDownloadEndTime = (TextViewBody) llSchDownloadEndTime.findViewById(R.id.txtSchDownloadEndTime);
        txtSchDownloadEndTime.setText(String.format("%02d", downloadSettings.schDownloadEndTime) + ":00");

        rlSchDownloadStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ScreenMgr's click-in-progress flag stops a second quick tap from changing the
                // screen twice. The flag is set before change is called, so a tap arriving
                // meanwhile is ignored.
                if(!ScreenMgr.getInstance().isClickInProgress()) {
                    ScreenMgr.getInstance().setClickInProgress();
                    getLogTag();
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_SCH_DOWNLOAD_START_TIME, null, false);
                }
            }
        });

        // Same guard as the start-time row, but changes to the end-time screen type.
        rlSchDownloadEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ScreenMgr.getInstance().isClickInProgress()) {
                    ScreenMgr.getInstance().setClickInProgress();
                    getLogTag();
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_SCH_DOWNLOAD_END_TIME, null, false);
                }
            }
        });

        // The switch is built from the stored flag, and only then is the listener attached.
        onlyOnWifiSwitch = Helper.constructSwitchButton(getActivity(), rootView, "OnlyOnWifi", downloadSettings.onlyOnWifi);
        onlyOnWifiSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                // DataStore is updated before UserDataMgr and the service client are called,
                // because both read the settings back from DataStore rather than from this local
                // object. For example, turning the switch off persists onlyOnWifi false and passes
                // false to changeHSSConstraints.
                DownloadSettings downloadSettings = dataStore.getCurrentDownloadSettings();
                downloadSettings.onlyOnWifi = value;
                onlyOnWifiValue.setText(value ? dataStore.findResourceString("_ON_") : dataStore.findResourceString("_OFF_"));
                dataStore.setCurrentDownloadSettings(downloadSettings);
                UserDataMgr.getInstance().setDownloadSettings(getActivity(), dataStore.getCurrentDownloadSettings());
                DeodServiceClient.getInstance().getClient().changeHSSConstraints(dataStore.getCurrentDownloadSettings().onlyOnWifi);
            }
        });

        // The start and end rows are visible only while scheduled download is on. The switch
        // listener below applies the same rule on each change.
        if(!downloadSettings.schDownload) {
            rlSchDownloadStartTime.setVisibility(View.GONE);
            rlSchDownloadEndTime.setVisibility(View.GONE);
        } else {
            rlSchDownloadStartTime.setVisibility(View.VISIBLE);
            rlSchDownloadEndTime.setVisibility(View.VISIBLE);
        }

        schDownloadSwitch = Helper.constructSwitchButton(getActivity(), rootView, "SchDownload", downloadSettings.schDownload);
        schDownloadSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                // Same order as the Wi-Fi listener: set the flag, update the text and rows, store
                // in DataStore, then persist. The service client is not told about this flag.
                DownloadSettings downloadSettings = dataStore.getCurrentDownloadSettings();
                downloadSettings.schDownload = value;
                schDownloadValue.setText(value ? dataStore.findResourceString("_ON_") : dataStore.findResourceString("_OFF_"));
                if(!value) {
                    rlSchDownloadStartTime.setVisibility(View.GONE);
                    rlSchDownloadEndTime.setVisibility(View.GONE);
                } else {
                    rlSchDownloadStartTime.setVisibility(View.VISIBLE);
                    rlSchDownloadEndTime.setVisibility(View.VISIBLE);
                }
                dataStore.setCurrentDownloadSettings(downloadSettings);
                UserDataMgr.getInstance().setDownloadSettings(getActivity(), dataStore.getCurrentDownloadSettings());
            }
        });

        // Inflated against deleteAllBtnContainer for layout params, then added by hand, the same
        // way DeviceRenameFr builds its save button.
        RelativeLayout btnDeleteAll = (RelativeLayout) li.inflate(R.layout.tmpl_button_no_deco, this.deleteAllBtnContainer, false);
        this.deleteAllBtnContainer.addView(btnDeleteAll);
        MaterialItem tmp = new MaterialItem(
                btnDeleteAll,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.findResourceString("_Delete_All_Downloads_").toUpperCase(),
                "",
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getLogTag();
                        // A new confirmation dialog is built on every tap, with title, message and
                        // Yes/No texts taken from DataStore resources.
                        final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                        dialog.setTitle(dataStore.findResourceString("_msg_title_warning_"));
                        dialog.setMessage(dataStore.findResourceString("_msg_confirm_to_delete_all_download_"));
                        dialog.setPositiveBtnTxt(dataStore.findResourceString("_Yes_"));
                        dialog.setNegativeButtonTxt(dataStore.findResourceString("_No_"));
                        final Dialog androidDialog = dialog.getDialog();
                        // The back key closes the dialog without deleting anything.
                        androidDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    androidDialog.dismiss();
                                }
                                // Only the back key is consumed; other keys reach the buttons.
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        });
                        dialog.setPositiveBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Deletion happens only on Yes. The dialog closes first, then the
                                // current user from AuthMgr is passed to the service client.
                                androidDialog.dismiss();
                                DeodServiceClient.getInstance().getClient().deleteAllHSSDownloads(AuthMgr.getCurrentUser());
                            }
                        });
                        dialog.setNegativeOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // No closes the dialog and leaves downloads untouched.
                                androidDialog.dismiss();
                            }
                        });
                        androidDialog.show();
                    }
                });
        Helper.constructMaterialView(getActivity(), tmp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onViewCreated, because constructLayout reads dataStore.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // rootView must be stored here: constructLayout, called from onViewCreated after this
        // returns, finds every row through it.
        rootView = inflater.inflate(R.layout.layout_my_acc_download_settings, container, false);
        Helper.setAppBackground(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        RelativeLayout btnContainerSave = (RelativeLayout) rootView.findViewById(R.id.rlSaveBtn);
        // constructLayout later inflates the delete-all button into this container.
        deleteAllBtnContainer = (RelativeLayout) rootView.findViewById(R.id.rlDeleteAllDownloadsBtn);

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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title is the name of the nav collection whose link is download, uppercased with the
        // default locale.
        String downloadSettingsLabel = dataStore.findCollectionNameInRootTree("nav", "link", "download").toUpperCase();
        Helper.configureTitleBar(
                getActivity(),
                view,
                downloadSettingsLabel,
                new Menu.Icon[]{Menu.Icon.IC_BACK});

        // Runs after the title bar is configured, once rootView and deleteAllBtnContainer have
        // been set by onCreateView.
        constructLayout();
    }
}
