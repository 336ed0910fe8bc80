/*
 * Shows blocking progress and error dialogs on one Activity, held by the most recently constructed
 * instance that getInstance returns. show and dismiss manage a single ProgressDialog tracked by
 * the dialogShowing flag. showErrorDialog builds a localized alert closed by Back or its button,
 * and showErrorOnUiThread lets other threads request that alert. show, dismiss and showErrorDialog
 * first reset ScreenMgr's click-in-progress state, and show and showErrorDialog also dismiss the
 * ProgressDialogMgr dialog, so the two progress dialogs are not on screen together.
 */
package tv.galderel.vod.data;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.fragments.ScreenMgr;

public class ErrorWarningDialogMgr {

    private static ErrorWarningDialogMgr instance;
    /**
     * Every dialog is built on this Activity, and showErrorOnUiThread posts through its
     * runOnUiThread.
     */
    Activity activity;

    private ProgressDialog progressDialog;
    /**
     * True between a show and the next dismiss; decides whether show creates a dialog or only
     * changes the message.
     */
    private Boolean dialogShowing = false;

    public ErrorWarningDialogMgr(Activity activity){

        instance = this;
        this.activity = activity;
    }

    public static ErrorWarningDialogMgr getInstance() {
        return instance;
    }

    public void dismiss(){

        ScreenMgr.getInstance().resetClickInProgress();

        try {
            final StackTraceElement[] e = new Throwable().fillInStackTrace().getStackTrace();

            String msg = "dismiss: " + e[1].getMethodName();

            // With no dialog showing, dismiss only resets the click state, so it may be called any
            // number of times.
            if(progressDialog != null && dialogShowing) {
                progressDialog.dismiss();

                dialogShowing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String message){

        ProgressDialogMgr.getInstance().dismiss();
        ScreenMgr.getInstance().resetClickInProgress();

        if (!dialogShowing) {
            // Created with an empty title on the stored Activity; like any dialog it has to be
            // shown from the UI thread.
            progressDialog = ProgressDialog.show(activity, "", message);

            dialogShowing = true;
        } else {
            // A second show while one is up reuses it, so only one progress dialog exists at a
            // time.
            progressDialog.setMessage(message);
        }
    }

    public void showErrorDialog(String message) {

        ProgressDialogMgr.getInstance().dismiss();

        ScreenMgr.getInstance().resetClickInProgress();

        try {
            final DataStore dataStore = DataStore.getInstance();

            CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
            // Title and button text come from the DataStore resource strings keyed _Error_ and
            // _Ok_.
            customAlertDialog.setTitle(dataStore.findResourceString("_Error_"));
            customAlertDialog.setMessage(message);
            customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));
            final Dialog alertDialog = customAlertDialog.getDialog();

            alertDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

                        ScreenMgr.getInstance().resetClickInProgress();

                        alertDialog.dismiss();
                    }

                    // Only Back is consumed here; other keys reach the dialog views, so Back or
                    // the button closes the dialog.
                    return keyCode == android.view.KeyEvent.KEYCODE_BACK;
                }
            });

            customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ScreenMgr.getInstance().resetClickInProgress();

                    // cancel on a Dialog also dismisses it, after any cancel listener runs.
                    alertDialog.cancel();
                }
            });

            // Not shown while the Activity is finishing, so no dialog is attached to a closing
            // window; an IllegalStateException while building or showing is only printed.
            if(alertDialog != null && !activity.isFinishing()) {

                alertDialog.show();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void showErrorOnUiThread(String message) {

        // This message key logs the user out instead of showing a dialog; message must be
        // non-null.
        if (message.contentEquals("_invalid_refresh_token_")) {
            AuthMgr.getInstance().logout();
            return;
        }

        // runOnUiThread is called from this new thread, so the Runnable is always queued, and the
        // dialog appears after the caller returns even when the caller is already on the UI
        // thread.
        Thread t = new Thread() {

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(message);
                    }
                });
            }
        };
        t.start();
    }
}
