// Stand-in for the Google Cast framework's CastSession: a session with one receiver device. It
// keeps the messages sent on each namespace (readable through getSentMessages) and the callbacks
// registered per namespace; no receiver exists, so a test delivers a receiver's message with
// receiveMessage, which goes to the namespace's callback.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastSession extends Session {

    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> messageReceivedCallbacks = new HashMap<>();
    private final Map<String, List<String>> sentMessages = new HashMap<>();

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /** A null callback removes the namespace's callback. */
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        if (callback == null) {
            messageReceivedCallbacks.remove(namespace);
        } else {
            messageReceivedCallbacks.put(namespace, callback);
        }
    }

    public PendingResult<Status> sendMessage(String namespace, String message) {
        List<String> messages = sentMessages.get(namespace);
        if (messages == null) {
            messages = new ArrayList<>();
            sentMessages.put(namespace, messages);
        }
        messages.add(message);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public List<String> getSentMessages(String namespace) {
        List<String> messages = sentMessages.get(namespace);
        return messages == null ? new ArrayList<String>() : new ArrayList<>(messages);
    }

    public void receiveMessage(String namespace, String message) {
        Cast.MessageReceivedCallback callback = messageReceivedCallbacks.get(namespace);
        if (callback != null) {
            callback.onMessageReceived(castDevice, namespace, message);
        }
    }
}
