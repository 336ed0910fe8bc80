// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouter. No route is ever discovered:
// a route exists only once a test selects one with selectRoute, which tells the callbacks that
// the previous route, if any, was unselected and the new one selected.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter instance;

    private final List<Callback> callbacks = new ArrayList<>();
    private RouteInfo selectedRoute;

    private MediaRouter() {}

    public static MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /** The selector and flags only matter for discovery, and nothing is discovered. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void selectRoute(RouteInfo route) {
        RouteInfo previous = selectedRoute;
        selectedRoute = route;
        for (Callback callback : new ArrayList<>(callbacks)) {
            if (previous != null) {
                callback.onRouteUnselected(this, previous);
            }
            callback.onRouteSelected(this, route);
        }
    }

    public abstract static class Callback {

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    /** A route: its name and the extras its provider attached (a Cast device, for Cast routes). */
    public static class RouteInfo {

        private final String name;
        private final Bundle extras;

        public RouteInfo(String name, Bundle extras) {
            this.name = name;
            this.extras = extras;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
