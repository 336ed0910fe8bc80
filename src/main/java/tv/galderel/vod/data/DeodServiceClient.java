package tv.galderel.vod.data;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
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
        this.activity.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        this.activity.bindService(new Intent(activity, DeodService.class), this.connection, Context.BIND_AUTO_CREATE);
    }

    public static DeodServiceClient getInstance() {
        return instance;
    }

    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            connected = true;
            DeodService.LocalBinder binders = (DeodService.LocalBinder) binder;
            service = binders.getServerInstance();
            // The listener hears only of connection, never of disconnection. getClient() is null
            // before this runs and after a disconnect.
            listener.complete(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            connected = false;
            service = null;
        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a != activity) {
                return;
            }
            a.getApplication().unregisterActivityLifecycleCallbacks(this);
            a.unbindService(connection);
            connected = false;
            service = null;
            if (instance == DeodServiceClient.this) {
                instance = null;
            }
        }
    };

    public DeodService getClient() {
        return service;
    }

    public interface OnConnectionListener {
        void complete(boolean connected);
    }
}
