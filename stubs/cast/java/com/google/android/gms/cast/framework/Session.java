// Stand-in for the Google Cast framework's Session: whether the session is connected.
package com.google.android.gms.cast.framework;

public abstract class Session {

    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
