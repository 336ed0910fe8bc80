package com.cytavex;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSApplication;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;
import tv.galderel.vod.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's request stack and licence check, against a stub server on this machine.
 * (Outside com.cytavex.hss, whose clock Robolectric's instrumentation fakes.)
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private StubServer server;
    private String base;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        base = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServerAndAgent() throws Exception {
        server.stop();
        Field instance = HSSAgent.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void initializeRefusesEveryKeyWithTheReasonTheAlertReads() {
        HSSApplication app = (HSSApplication) RuntimeEnvironment.getApplication();
        assertFalse(HSSAgent.initialize(app, app.getHSSParams(), app.getHSSSecurityHandler(), "LICENSE-KEY".getBytes()));
        assertEquals(-1, HSSAgent.getInitializeFailedReason());
        assertFalse(HSSAgent.isInitialized());
    }

    @Test
    public void everyRegisteredListenerHearsARequestsStates() throws Exception {
        AppHost.initializeSdk();
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        RequestManager manager = RequestManager.getInstance();
        manager.registerStateChangeListener(new IRequestStateChangeListener() {
            public void onRequestStarted(int requestId, String url) {
                heard.add("1 started " + requestId);
            }

            public void onRequestComplete(int requestId, byte[] response, String url, Header[] headers) {
                heard.add("1 complete " + requestId + " " + new String(response).contains("Countries"));
            }

            public void onRequestError(int requestId, RequestErrors error, String url, byte[] response, Header[] headers) {
                heard.add("1 error " + requestId);
            }
        });
        manager.registerStateChangeListener(new IRequestStateChangeListener2() {
            public void onRequestStarted(int requestId, String url) {
                heard.add("2 started " + requestId);
            }

            public void onRequestComplete(int requestId, byte[] response, String contentType, Header[] headers, Request request) {
                heard.add("2 complete " + requestId);
            }

            public void onRequestError(int requestId, RequestErrors error, String message, byte[] response, Header[] headers, Request request) {
                heard.add("2 error " + requestId);
            }
        });
        int ok = manager.addRequest("tenants", base + "tenants.json", Request.HTTP_GET_REQUEST, null);
        waitUntil(heard, 4);
        int missing = manager.addRequest("missing", base + "no/such/path", Request.HTTP_GET_REQUEST, null);
        waitUntil(heard, 8);
        assertEquals(8, heard.size());
        assertTrue(heard.containsAll(java.util.Arrays.asList("1 started " + ok, "2 started " + ok,
                "1 complete " + ok + " true", "2 complete " + ok, "1 started " + missing, "2 started " + missing,
                "1 error " + missing, "2 error " + missing)));
    }

    private static void waitUntil(List<String> heard, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (heard.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
