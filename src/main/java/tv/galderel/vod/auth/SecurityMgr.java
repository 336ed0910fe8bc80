/*
 * Holds a roaming flag in a static field, so every instance shares it. The static accessor returns
 * whichever instance was constructed most recently.
 */
package tv.galderel.vod.auth;

import android.app.Activity;

public class SecurityMgr {

    private static SecurityMgr instance;

    private static boolean roaming;

    public SecurityMgr(Activity activity) {
        instance = this;
    }

    public static SecurityMgr getInstance() {
        return instance;
    }

    public Boolean isRoaming() {
        return roaming;
    }
    public void setRoamingFlag( Boolean flag ) {
        roaming = flag;
    }
}
