/*
 * Binds DeodService with BIND_AUTO_CREATE as soon as the client is constructed. When the binding
 * connects, the client stores the service from the LocalBinder and calls the listener with true.
 * getClient returns null before that and again after a disconnect or unbind.
 */
package tv.galderel.vod.data;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds DeodService for one Activity. getInstance() returns the most recently constructed client,
 * which replaces any earlier one, until its Activity is destroyed.
 */
public class DeodServiceClient {
    private static final String logTag = "DeodServiceClient";
    private static DeodServiceClient instance;
    private Activity activity;
    private boolean connected;
    private DeodService service;
    private OnConnectionListener listener;

    public DeodServiceClient(Activity activity, OnConnectionListener listener) {
        instance = this;
        this.activity = activity;
        this.listener = listener;
        this.activity.bindService(new Intent(activity, DeodService.class), this.connection, Context.BIND_AUTO_CREATE);
    }

    public static DeodServiceClient getInstance() {
        return instance;
    }

    /**
     * A disconnect clears the service and the flag but does not call the listener.
     */
    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            connected = true;
            DeodService.LocalBinder binders = (DeodService.LocalBinder) binder;
            service = binders.getServerInstance();
            listener.complete(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            connected = false;
            service = null;
        }
    };

    /** Unbinds the service when the client's Activity is destroyed. */
    public void unbind() {
        activity.unbindService(connection);
        connected = false;
        service = null;
        // Only the current client clears the static slot, so an older client unbinding leaves a
        // newer one reachable.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Returns null until onServiceConnected has run.
     */
    public DeodService getClient() {
        return service;
    }

    public interface OnConnectionListener {
        void complete(boolean connected);
    }
}
