/*
 * Wraps an Android Dialog around an inflated layout with a title, a message, an edit field and two
 * text buttons, and colors both buttons from the UI color settings. A caller constructs it, fills
 * parts through the setters, and then either calls err, which fills and shows the dialog, or shows
 * getDialog itself. The message, edit field and buttons become visible only when a setter is given
 * something to show, so parts that are never set keep the visibility the layout gives them. The
 * back key and every cancel reset the ScreenMgr click-in-progress flag.
 */
package tv.galderel.vod.components.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * This class helps to build and show the dialog.
 */
public class CustomAlertDialog {


    /**
     * Created once in the constructor and shared by every setter, err and the key and cancel
     * listeners.
     */
    private Dialog dialog;



    private TextViewBodyTitle title;
    private TextViewBody content, negativeButton, positiveButton;
    private EditTextFormField etContent;

    private Activity activity;



    /**
     * An IllegalStateException thrown partway is only printed, so any view field assigned after
     * that point stays null.
     */
    public CustomAlertDialog(Activity activity) {
        try {
            this.activity = activity;
            this.dialog = new Dialog(this.activity);

            // Android requires window features to be requested before content is set, so this runs
            // before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back resets the click flag, cancels the dialog and returns true so the
                    // default back handling does not also run. Other keys return false and keep
                    // their normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ScreenMgr.getInstance().resetClickInProgress();
                        // The qualified field is needed here because the listener's own parameter
                        // is also named dialog.
                        CustomAlertDialog.this.dialog.cancel();
                        return true;
                    } else
                        return false;
                }
            });
            LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent because the dialog only receives this view later, through
            // setContentView.
            LinearLayout linearLayoutRoot = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_custom_dialog, null);

            Helper.setAppBackground(linearLayoutRoot);

            // Minimum width is 90% of the screen width, truncated to pixels. For example, 1080 px
            // gives 972.
            linearLayoutRoot.setMinimumWidth((int) (DisplayMgr.getInstance().getScreenW() * 0.9F));

            title = linearLayoutRoot.findViewById(R.id.txtDlgTitle);
            content = linearLayoutRoot.findViewById(R.id.txtDlgMessage);
            negativeButton = linearLayoutRoot.findViewById(R.id.txtBtnNegative);
            positiveButton = linearLayoutRoot.findViewById(R.id.txtBtnPositive);
            etContent = linearLayoutRoot.findViewById(R.id.etContent);

            UIColors uiColors = UIConfigMgr.getInstance().getColors();

            // A ColorStateList uses the first state set that matches, so pressed must come first.
            // The empty set matches every other state, which gives accent while pressed and
            // backTextBody otherwise.
            negativeButton.setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            uiColors.accent,
                            uiColors.backTextBody
                    }
            ));
            positiveButton.setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            uiColors.accent,
                            uiColors.backTextBody
                    }
            ));

            dialog.setContentView(linearLayoutRoot);
            // Covers every cancel, including the ones from the err button handlers, so the click
            // flag is reset however the dialog closes.
            dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    ScreenMgr.getInstance().resetClickInProgress();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * To show error message with dialog by taking message as an argument.
     *
     * @param msg     : Message to be shown
     * @param onClick : OnClick Event
     */
    public void err(String msg, DialogInterface.OnClickListener onClick) throws Resources.NotFoundException {

        try {
            // err takes the title and button text from resource strings by key and shows the
            // dialog at once. A null or empty msg leaves the message area as it was.
            DataStore dataStore = DataStore.getInstance();

            setTitle(dataStore.findResourceString("_Error_"));
            setMessage(msg);
            setNegativeButtonTxt(dataStore.findResourceString("_Ok_"));
            // With no caller listener the OK button only cancels. Otherwise the caller's listener
            // runs first with BUTTON_NEGATIVE and then the dialog is cancelled, so the cancel
            // listener resets the click flag in both cases.
            if (onClick == null) {
                setNegativeOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            } else {
                setNegativeOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.cancel();
                    }
                });
            }


            dialog.show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public Dialog getDialog() {
        return dialog;
    }

    public String getEditTextContent() {
        // Returns the current text even if the field was never made visible.
        return etContent.getText().toString();
    }

    public EditTextFormField getEtContent() {
        return etContent;
    }

    // set app content data
    public void setEditTextContent(String msg) {
        etContent.setText(msg);
        // Places the cursor after the last character so typing continues at the end of the preset
        // text.
        etContent.setSelection(etContent.getText().length());
        etContent.setVisibility(View.VISIBLE);
    }

    // set app content data
    public void setMessage(String msg) {
        // Null or empty text changes nothing, and no setter hides a part once it has been shown.
        if (!Helper.isNullOrEmpty(msg)) {
            content.setText(msg);
            content.setVisibility(View.VISIBLE);
        }
    }
    public void setNegativeButtonTxt(String Txt) {
        if (!Helper.isNullOrEmpty(Txt)) {
            negativeButton.setText(Txt);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setNegativeOnClickListener(View.OnClickListener onClickListener) {
        // The listener is stored as given, so it must cancel or dismiss the dialog itself if the
        // button should close it.
        negativeButton.setOnClickListener(onClickListener);

    }

    public void setPositiveBtnClickListener(View.OnClickListener onClickListener) {
        positiveButton.setOnClickListener(onClickListener);

    }

    public void setPositiveBtnTxt(String Txt) {
        if (!Helper.isNullOrEmpty(Txt)) {
            positiveButton.setText(Txt);
            positiveButton.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String msg) {
        // Unlike the other setters, this sets the text without checking for null or empty.
        title.setText(msg);
    }

}
