/*
 * Keeps one blocking progress dialog for the activity and tracks its visibility in a flag. A
 * repeated show updates the message instead of opening a second dialog, and dismiss does nothing
 * when the flag says nothing is showing.
 */
package tv.galderel.vod.data;

import android.app.Activity;
import android.app.ProgressDialog;

import tv.galderel.vod.utilities.Connectivity;

public class ProgressDialogMgr {

    private static ProgressDialogMgr instance = null;
    private Activity activity;
    private ProgressDialog dialog;
    private Boolean showing = false;

    public ProgressDialogMgr(Activity activity) {
        instance = this;
        this.activity = activity;
    }

    public static ProgressDialogMgr getInstance() {
        return instance;
    }

    public void dismiss() {

        StackTraceElement l = new Throwable().fillInStackTrace().getStackTrace()[1];
        String stacktraceString = "dismiss: " + l.getMethodName();

        if (dialog != null && showing) {
            try {
                dialog.dismiss();
                showing = false;
            } catch (IllegalStateException ex) {
                // If dismiss throws, showing stays true, so the next show only changes the message
                // of the old dialog.
                ex.printStackTrace();
            }
        }
    }

    public void show(String message) {

        try {
            // Nothing is shown while offline, so a later dismiss finds showing false and does
            // nothing.
            if (Connectivity.isConnected(activity)) {
                if (showing == false) {
                    dialog = ProgressDialog.show(activity, "", message);
                    showing = true;
                } else {
                    dialog.setMessage(message);
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }
}
