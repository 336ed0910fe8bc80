/*
 * Application class that configures an HSS playback and download agent and routes its DRM license
 * requests through RequestManager. attachBaseContext wraps the context with LocaleHelper using
 * "en" and installs MultiDex. The overrides supply download and log settings, a security handler
 * and, outside release builds, a license read from assets. After onHSSInitialized the nested
 * handler becomes the license delegate: it sends each request through RequestManager, maps the
 * request id to the agent id, and on completion or error hands the response, or null, back to
 * HSSAgent. On failure the reason is kept in public fields.
 */
package tv.galderel.vod.hssPlayer;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSApplication;
import com.cytavex.hss.HSSLicenseAcquisitionDeledate;
import com.cytavex.hss.HSSParams;
import com.cytavex.hss.handlers.HSSSecurityHandler;
import com.cytavex.hss.views.HSSPlayerView;
import com.cytavex.tools.requests.RQMLog;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.LocaleHelper;

public class DeodApplication extends HSSApplication {
    private static final String logTag = DeodApplication.class.getSimpleName();

    /**
     * Defaults to false; it is only stored and read through setRootStatus and getRootStatus.
     */
    private boolean rootStatus = false;
    static String getLogTag() {
        return logTag;
    }

    private FirebaseAnalytics analytics;
    @Override
    protected void attachBaseContext(Context base) {
        // The locale-wrapped context is passed to super, so it becomes the application's base
        // context. MultiDex.install runs after that call because it needs the base context
        // attached.
        super.attachBaseContext( LocaleHelper.onAttach(base, "en") );
        MultiDex.install(this);
    }

    /**
     * synchronized makes the lazy creation happen only once across threads; every later call
     * returns the same instance.
     */
    synchronized public FirebaseAnalytics getDefaultTracker() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }

        return analytics;
    }

    public String getHSSDeviceId() {
        String deviceid = "";
        // If HSSAgent throws IllegalStateException here, the exception is swallowed and the method
        // returns an empty string, so callers never see it.
        try {
            deviceid = HSSAgent.getInstance().getDeviceId();
        } catch (IllegalStateException e) {
        }
        return deviceid;
    }

    @Override
    public HSSParams getHSSParams() {
        HSSParams hssParams = new HSSParams();
        hssParams.autoDeleteExpired = true; // delete expired downloads
        hssParams.pauseDownloadsWhenPlaying = true;// pause downloads when playing videos
        hssParams.downloadLibsRightAway = false;
        hssParams.autoSelectSaveLocation = true;// automatically choose the best save path available.
        // Besides the per-line notes, downloadLibsRightAway is set to false, and the object is
        // created fresh on every call.
        hssParams.maxSimultaneousDownloads = 2; // 2 downloads at most
        hssParams.hssLogsEnabled = true;    // enable HSS logs
        hssParams.playerLogsEnabled = true; // enable player logs
        return hssParams;
    }

    @Override
    public HSSSecurityHandler getHSSSecurityHandler() {
        // initialize runs on every call before the shared instance is returned.
        SampleHSSSecurityHandler.initialize(this);
        return SampleHSSSecurityHandler.getInstance();
    }

    @Override
    public byte[] getLicense() {
        // Release builds fall through and return null. Other builds read application_demo.key from
        // the assets.
        if (Helper.isRelease()) {
            ; // No license for release builds
        } else {
            try {
                InputStream is = getAssets().open("application_demo.key");
                // The buffer is sized by available() and filled by one read call. On IOException
                // the stack trace is printed and null is returned.
                byte[] licData = new byte[is.available()];
                is.read(licData);
                is.close();
                return licData;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean getRootStatus() { return rootStatus; }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHSSInitializeFailed(int reason) {
        Log.e(DeodApplication.getLogTag(), "could not initialize because of reason " + reason);
        // The failure is recorded in the public fields below for other code to check, and the
        // reason is also logged.
        HSSInitializationFailed = true;
        HSSInitializationFailedReason = reason;
    }

    @Override
    public void onHSSInitialized() {
        // From here on the custom handler supplies license requests. Its first instance() call
        // also registers it as a RequestManager state listener.
        HSSAgent.setLicenseAcquisitionDelegate(HSSCustomLicenseRequestHandler.instance());

        // define minimum level or log to show
        RQMLog.setLogLevel(100);
    }


    public void setRootStatus(boolean rs) { rootStatus = rs; }

    /**
     * Public fields, 0 and false by default, written only in onHSSInitializeFailed.
     */
    public int HSSInitializationFailedReason = 0;
    public boolean HSSInitializationFailed = false;

    /**
     * Singleton that joins two sides: as the HSSAgent license delegate it receives license
     * requests, and as a RequestManager listener it receives their results. pendingRequests links
     * the two.
     */
    public static class HSSCustomLicenseRequestHandler implements HSSLicenseAcquisitionDeledate, IRequestStateChangeListener {
        private static HSSCustomLicenseRequestHandler sharedInstance;

        // this map is to keep track of pending requests.
        // keys are request ids, values are the agent ids
        private HashMap<Integer, Integer> pendingRequests = new HashMap<Integer, Integer>();

        // player view whose current item headers are merged into license requests
        private HSSPlayerView playerView;

        // reference to the request manager singleton
        private RequestManager requestManager = null;


        /**
         * Registers itself once, at creation, so RequestManager reports request results to
         * onRequestComplete and onRequestError.
         */
        private HSSCustomLicenseRequestHandler() {
            requestManager = RequestManager.getInstance();
            requestManager.registerStateChangeListener(this);
        }

        /**
         * Creates the handler on the first call and returns that same object on every later call.
         */
        public static HSSCustomLicenseRequestHandler instance() {
            if (sharedInstance == null) {
                sharedInstance = new HSSCustomLicenseRequestHandler();
            }
            return sharedInstance;
        }

        /**
         * Forwards one license request and always returns true, even when forwarding throws. The
         * lock is held through addRequest, so a completion delivered on another thread waits in
         * onRequestComplete until the request-to-agent mapping has been stored.
         */
        @Override
        public boolean onHSSShouldSendLicenseRequest(int agentId, int scheme, byte[] challenge,
                                                     byte[] assetId,
                                                     String hint,
                                                     String certificateUrl,
                                                     Map<String, String> headersMap) {
            try {
                //  keep track of pending requests by using an hash table
                // this will be useful when we handle the completion handler
                synchronized (pendingRequests) {
                    // Going by the message texts, scheme 0 is a plain challenge, 1 is Widevine
                    // provisioning and 2 is a Widevine license request. Each branch only builds a
                    // message string.
                    if (scheme == 0) {
                        DeodApplication.getLogTag();
                        String message = "challenge url is " + certificateUrl;
                        DeodApplication.getLogTag();
                        String message2 = "challenge is " + new String(challenge);
                    } else if (scheme == 1) {
                        DeodApplication.getLogTag();
                        String message = "widevine provisioning request, url: " + certificateUrl;
                    } else if (scheme == 2) {
                        DeodApplication.getLogTag();
                        String message = "widevine license request, url: " + certificateUrl +
                                ", payload size: " + challenge.length;
                    }


                    // The agent may pass null headers; an empty map is used instead so the merge
                    // and the copy below still work.
                    if (headersMap == null) {
                        headersMap = new HashMap<String, String>();
                    }

                    // merge headers of the current url, for example authentication ones
                    if (playerView != null && playerView.getPlaylist().getCurrentItem() != null
                            && playerView.getPlaylist().getCurrentItem().url() != null
                            && playerView.getPlaylist().getCurrentItem().url().equals(hint)) {
                        // Headers are merged only when the current playlist item's URL equals
                        // hint, and the item's values overwrite keys already present. For example,
                        // {"A":"1"} merged with item headers {"A":"2","Auth":"x"} gives
                        // {"A":"2","Auth":"x"}.
                        headersMap.putAll(playerView.getPlaylist().getCurrentItem().allHeaders());
                    }


                    // Forwarding the license request to the request manager.
                    int rqId = requestManager.addRequest(
                            "license", certificateUrl, 1,
                            challenge, 0, new HashMap<String, String>(headersMap));
                    // Keep track of the pending requests

                    pendingRequests.put(rqId, agentId);
                }
            } catch (Exception e) {
                // If anything above throws, the request is not tracked, no response will reach the
                // agent through this handler, and true is still returned.
                e.printStackTrace();
                DeodApplication.getLogTag();
                e.getMessage();
            }

            return true;
        }

        @Override
        public void onRequestStarted(int requestId, String url) {
        }

        /**
         * The listener receives every RequestManager request. Ids missing from the map leave
         * agentId at -1 and are ignored. remove hands each response to its agent at most once; for
         * example, request 7 mapped to agent 3 passes its response to agent 3 and drops the entry.
         */
        @Override
        public void onRequestComplete(int requestId, byte[] response, String url, Header[] responseHeaders) {
            // retrieving agent id corresponding to the completed request
            int agentId = -1;
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(requestId)) {
                    agentId = pendingRequests.remove(Integer.valueOf(requestId)).intValue();
                }
            }

            // process the response
            if (agentId >= 0) {
                DeodApplication.getLogTag();
                new StringBuilder()
                        .append("result payload size is ")
                        .append(response != null ? response.length : 0).toString();
                try {
                    // A null response makes this String constructor throw. The catch absorbs it,
                    // and the null response is still passed to the agent below.
                    String resultString = new String(response);
                    DeodApplication.getLogTag();
                    String message = "result string is is " + resultString;
                } catch (Exception e) {
                    DeodApplication.getLogTag();
                    e.getMessage();
                }

                HSSAgent.processLicenseResponse(agentId, response);
            }
        }

        /**
         * Uses the same lookup as on success. On error the agent always receives null instead of
         * the server body, after the headers and body are turned into strings.
         */
        @Override
        public void onRequestError(int requestId, RequestErrors error, String url, byte[] response, Header[] responseHeaders) {
            // retrieving agent id corresponding to the completed request
            int agentId = -1;
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(requestId)) {
                    agentId = pendingRequests.remove(Integer.valueOf(requestId)).intValue();
                }
            }
            if (agentId >= 0) {
                DeodApplication.getLogTag();
                if (responseHeaders != null) {
                    for (Header header : responseHeaders) {
                        DeodApplication.getLogTag();
                        String message = "\\t" + header.getName() + ": " + header.getValue();
                    }
                }

                if (response != null) {
                    DeodApplication.getLogTag();
                    String resultString = new String(response);
                }

                HSSAgent.processLicenseResponse(agentId, null);
            }
        }

        /**
         * Sets the view whose current item headers are merged into license requests; with null, no
         * headers are merged.
         */
        public void setPlayerView(HSSPlayerView playerView) {
            this.playerView = playerView;
        }
    }
}
