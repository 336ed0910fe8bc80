// Stand-in for the Google Cast SDK's com.google.android.gms.cast.Cast: only the interface for
// messages from the receiver on a custom namespace.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {}

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
