// Stand-in for the Google Cast framework's SessionManager. No device is discovered, so there is no
// session until a test starts one with startSession; its listeners then hear
// onSessionStarting and onSessionStarted, and it becomes the current session. endCurrentSession
// disconnects it; its listeners hear onSessionEnding and onSessionEnded, and no session is current.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {

    private final List<SessionManagerListener<? extends Session>> listeners = new ArrayList<>();
    private final List<Class<? extends Session>> listenerSessionClasses = new ArrayList<>();
    private CastSession currentCastSession;

    SessionManager() {}

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add(listener);
        listenerSessionClasses.add(sessionClass);
    }

    /** Null while no session is connected. */
    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }

    public CastSession startSession(CastDevice castDevice) {
        CastSession session = new CastSession(castDevice);
        for (SessionManagerListener<CastSession> listener : castSessionListeners()) {
            listener.onSessionStarting(session);
        }
        session.setConnected(true);
        currentCastSession = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> listener : castSessionListeners()) {
            listener.onSessionStarted(session, sessionId);
        }
        return session;
    }

    /** stopCasting only matters to a receiver, and there is none. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentCastSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : castSessionListeners()) {
            listener.onSessionEnding(session);
        }
        session.setConnected(false);
        currentCastSession = null;
        for (SessionManagerListener<CastSession> listener : castSessionListeners()) {
            listener.onSessionEnded(session, 0);
        }
    }

    /** The listeners registered for a session class that a CastSession is. */
    @SuppressWarnings("unchecked")
    private List<SessionManagerListener<CastSession>> castSessionListeners() {
        List<SessionManagerListener<CastSession>> result = new ArrayList<>();
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerSessionClasses.get(i).isAssignableFrom(CastSession.class)) {
                result.add((SessionManagerListener<CastSession>) listeners.get(i));
            }
        }
        return result;
    }
}
