/*
 * Caches the app's startup data so the app can run without a network, and later brings it back
 * online. storeOfflineData saves a snapshot of DataStore's settings, resource strings and root
 * collection, plus the user when logged in, as one JSON preference, and readOfflineData parses it
 * back. isOfflineDataAvailable loads that snapshot into the shared managers and switches ScreenMgr
 * to offline mode. tryGetOnline chains API setup, the root collection load and token handling
 * through callbacks before it reports a result.
 */
package tv.galderel.vod.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.offline.OfflineData;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;

public class OfflineModeMgr {

    /**
     * Set by the constructor, so getInstance returns null until an OfflineModeMgr has been built,
     * and the most recently built one after that.
     */
    private static OfflineModeMgr instance = null;
    private Activity activity;
    private DataStore dataStore;

    public OfflineModeMgr(Activity activity) {
        instance = this;
        this.activity = activity;
        dataStore = DataStore.getInstance();
    }

    public static OfflineModeMgr getInstance() {
        return instance;
    }

    /**
     * Not a pure check: when a snapshot exists it is applied to DataStore, DisplayMgr,
     * UIConfigMgr, the login status and ScreenMgr before true is returned; with no snapshot
     * nothing changes and false is returned.
     */
    public boolean isOfflineDataAvailable() {
        OfflineData offlineData = readOfflineData();
        if (offlineData != null) {

            DataStore.getInstance().setResourceStrings(offlineData.resourceStrings);
            DataStore.getInstance().setRootCollection(offlineData.rootCollection);
            DisplayMgr.getInstance().setUISettings(offlineData.appSettings);
            UIConfigMgr.getInstance().setUISettings(offlineData.appSettings);

            // A cached user is enough to mark the session as logged in; no token is checked here.
            if (offlineData.user != null) {
                AuthMgr.setLoginStatus(true);
                String userName = "cached username: " + offlineData.user.username;
            }

            String rootCollName = "cached root collection name: " + offlineData.rootCollection.name;
            ScreenMgr.getInstance().setOfflineMode(true);

            return true;
        } else {
            return false;
        }
    }

    public OfflineData readOfflineData() {

        SharedPreferences prefs = activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With no stored entry, the empty default makes Gson return null, which
        // isOfflineDataAvailable treats as no offline data.
        String json = prefs.getString("OfflineData", "");
        OfflineData offlineData = gson.fromJson(json, OfflineData.class);
        return offlineData;
    }

    public void storeOfflineData() {
        SharedPreferences prefs = activity.getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
        DataStore dataStore = DataStore.getInstance();
        SharedPreferences.Editor editor = prefs.edit();
        OfflineData offlineData = new OfflineData();
        offlineData.appSettings = dataStore.getApplicationSettings();
        offlineData.resourceStrings = dataStore.getResourceStrings();
        offlineData.rootCollection = dataStore.getRootCollection();

        // Only a logged-in user is cached, so a snapshot taken after logout restores no login.
        if (AuthMgr.isLoggedIn())
            offlineData.user = AuthMgr.getInstance().getToken().user;

        Gson gson = new Gson();
        String json = gson.toJson(offlineData);
        // commit writes synchronously, so the snapshot is on disk when this method returns.
        editor.putString("OfflineData", json).commit();
    }

    public void tryGetOnline(OnTriedGetOnline onTriedGetOnline) {
        // Try to get online
        ProgressDialogMgr.getInstance().show(dataStore.findResourceString("_Loading_"));
        // Each step starts only inside the previous callback: API init, then the root collection,
        // then offline mode is cleared and tokens are managed, and only then is true reported.
        ApplicationMgr.getInstance().initiateAPI(new ApplicationMgr.OnGetApplication() {
            @Override
            public void complete(boolean success) {
                if (success) {
                    CollectionMgr.getInstance().loadRootCollection(new CollectionMgr.OnCompleteListener() {
                        @Override
                        public void onComplete(Collection root) {
                            ScreenMgr.getInstance().setOfflineMode(false);
                            AuthMgr.getInstance().manageTokens(new AuthMgr.OnTokenInitialized() {
                                @Override
                                public void complete() {
                                    onTriedGetOnline.complete(true);
                                }
                            });
                        }
                    });
                } else {
                    // On API failure the error dialog is shown and false is reported, and the
                    // offline flag is left as it was.
                    ErrorWarningDialogMgr.getInstance().showErrorDialog("The internet connection appears to be offline.");
                    onTriedGetOnline.complete(false);
                }
            }
        });
    }

    public interface OnTriedGetOnline {
        void complete(boolean isOnline);
    }
}
