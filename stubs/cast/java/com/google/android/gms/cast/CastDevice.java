// Stand-in for the Google Cast SDK's com.google.android.gms.cast.CastDevice: a receiver device
// known by its friendly name. A media route carries it in its extras; no device is discovered, so
// a test makes one and puts it in a route's extras with putInBundle.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;

public class CastDevice implements Serializable {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /** The device put in the bundle by putInBundle, or null when there is none. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }
        return (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle bundle) {
        bundle.putSerializable(EXTRA_CAST_DEVICE, this);
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
