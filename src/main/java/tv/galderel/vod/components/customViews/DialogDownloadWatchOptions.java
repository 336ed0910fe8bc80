/*
 * Full-screen dialog with a transparent background that lists option buttons for an asset.
 * ComponentFactory fills a container with watch/download options, downloadable qualities, or
 * download options for one quality, depending on dialogType. show stores the asset, role, quality
 * and type, builds the Dialog and the cancel button only when none exists, and rebuilds the
 * options on every call. update rebuilds the options in an open dialog from those stored values.
 * Tapping outside the button area or on cancel dismisses the dialog, and every close path resets
 * the ScreenMgr click flag.
 */
package tv.galderel.vod.components.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

public class DialogDownloadWatchOptions{

    /**
     * Set by the constructor, so getInstance returns the most recently constructed object, or null
     * before any is constructed.
     */
    private static DialogDownloadWatchOptions instance;

    private Dialog dialog;

    private View rootView;

    private ComponentFactory componentFactory;

    private Activity activity;

    private Asset asset;

    /**
     * Public, and read again by update, so changing it before update changes which options are
     * placed.
     */
    public String mVideoRole;

    public String mVideoQuality;

    /**
     * 0 places watch/download options, 1 places downloadable qualities and 2 places download
     * options for mVideoQuality. Any other value leaves the option container empty.
     */
    private int dialogType;

    /**
     * Reset to false by every show and set only through setCanPlayable.
     */
    private boolean canPlayable = false;

    private DataStore dataStore;

    public DialogDownloadWatchOptions(){
        instance = this;
    }

    public static DialogDownloadWatchOptions getInstance() {
        return instance;
    }

    public void dismiss() {
        // The click flag is reset first so it clears even if dismissing fails. The dialog is set
        // to null on success and on exception, so the next show builds a fresh Dialog for the
        // activity it is given.
        ScreenMgr.getInstance().resetClickInProgress();
        try {
            if (null != dialog) {
                this.dialog.dismiss();
                this.dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.dialog = null;
        }
    }

    public boolean getCanPlayable(){
        return this.canPlayable;
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public int getDialogType() {
        return this.dialogType;
    }

    public void setCanPlayable() {
        this.canPlayable = true;
    }

    public void show(Activity activity, Asset asset, String videoRole, String videoQuality, int dialogType){
        this.activity = activity;
        this.asset = asset;
        this.mVideoRole = videoRole;
        this.mVideoQuality = videoQuality;
        this.dialogType = dialogType;
        dataStore = DataStore.getInstance();
        componentFactory = ComponentFactory.getInstance();
        canPlayable = false;
        // While a dialog exists, the activity passed in is not used to build a new one, and the
        // root view and cancel button are reused. Everything after this block runs on each show.
        if(null == this.dialog) {
            this.dialog = new Dialog(this.activity);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rootView  = layoutInflater.inflate(R.layout.tmpl_watch_download_options, null);
            // Minimum size equals the full screen, so the outer frame covers the whole window and
            // can catch taps outside the buttons.
            rootView.setMinimumWidth(DisplayMgr.getInstance().getScreenW());
            rootView.setMinimumHeight(DisplayMgr.getInstance().getScreenH());


            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            // Transparent window background, so only the inflated layout is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Cancel Button creation
            LinearLayout llBtnCancel  = rootView.findViewById(R.id.llButtonContainer);
            // The cancel button is nested inside the button container, so the lookup goes through
            // that container.
            llBtnCancel = llBtnCancel.findViewById(R.id.llBtnCancel);
            RelativeLayout vgButtonCancel = llBtnCancel.findViewById(R.id.tmplRlButton);
            // The cancel button text comes from the resource-string key, and its click handler
            // resets the flag and dismisses.
            MaterialItem materialItemCancel = new MaterialItem(vgButtonCancel, MaterialViewType.BUTTON_SECONDARY_NO_DECO, Common.ButtonType.BUTTON_TYPE_DOWNLOAD, dataStore.findResourceString("_CANCEL_"), false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenMgr.getInstance().resetClickInProgress();
                    dismiss();
                }
            });
            Helper.constructMaterialView(activity, materialItemCancel);
        }
        FrameLayout mainLayout = rootView.findViewById(R.id.flDownloadWatchOptions);

        // Taps that reach the full-screen frame, meaning taps outside the button area, close the
        // dialog.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenMgr.getInstance().resetClickInProgress();
                dismiss();
            }
        });

        LinearLayout buttonLayout = rootView.findViewById(R.id.llButtonContainer);

        Helper.setBackgroundAndKeepPadding(buttonLayout, new ColorDrawable(UIConfigMgr.getInstance().getColors().back));

        LinearLayout llOptionsButtons = buttonLayout.findViewById(R.id.llOptionsButtons);

        // A do-nothing listener makes the button area consume taps, so they do not fall through to
        // the frame and dismiss the dialog.
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable onclick in this layout
            }
        });
        // Cleared before the options are placed again, so repeated show or update calls do not add
        // duplicate buttons.
        llOptionsButtons.removeAllViews();

        switch (dialogType) {
            case 0: //watch/download options
                componentFactory.placeWatchDownloadOptions(llOptionsButtons, asset, videoRole);
                break;
            case 1: //quality download options
                componentFactory.placeDownloadableQualities(llOptionsButtons, asset, videoRole);
                break;
            case 2: //hierarchy download options
                componentFactory.placeDownloadOptions(llOptionsButtons, asset, videoRole, videoQuality);
                break;
        }

        // Sets the same reused root view as content on each show.
        dialog.setContentView(rootView);
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ScreenMgr.getInstance().resetClickInProgress();
            }
        });
        dialog.show();
        // Clears the click flag once the dialog is on screen, so later taps are not blocked by the
        // one that opened it.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    public void update(){
        // Does nothing when no dialog exists, for example after dismiss. Otherwise it rebuilds the
        // options with the stored asset, role, quality and type, without showing the dialog again.
        if (null != this.dialog) {
            LinearLayout buttonLayout = rootView.findViewById(R.id.llButtonContainer);

            Helper.setBackgroundAndKeepPadding(buttonLayout, new ColorDrawable(UIConfigMgr.getInstance().getColors().back));

            LinearLayout llOptionsButtons = buttonLayout.findViewById(R.id.llOptionsButtons);

            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //disable onclick in this layout
                }
            });
            llOptionsButtons.removeAllViews();
            switch (dialogType) {
                case 0: //watch/download options
                    componentFactory.placeWatchDownloadOptions(llOptionsButtons, asset, this.mVideoRole);
                    break;
                case 1: //quality download options
                    componentFactory.placeDownloadableQualities(llOptionsButtons, this.asset, this.mVideoRole);
                    break;
                case 2: //hierarchy download options
                    componentFactory.placeDownloadOptions(llOptionsButtons, this.asset, mVideoRole, mVideoQuality);
                    break;
            }
        }
    }
}
