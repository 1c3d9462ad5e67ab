// Stand-in for the Google Cast framework (play-services-cast-framework): a device with Google Play
// services and a cast receiver cannot be had here. Keeps the current cast session and tells the
// listeners of its start and end. With no receiver present nothing starts a session by itself:
// startSession() and endCurrentSession() stand for the user connecting to a receiver in the cast
// dialog and disconnecting from it.
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {

    private final CastContext castContext;
    private final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Connects to a receiver: the new session becomes the current one and the cast state
     * CONNECTED.
     */
    public void startSession() {
        endCurrentSession(true);
        CastSession session = new CastSession();
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarting(session);
        }
        session.connected = true;
        currentSession = session;
        castContext.setCastState(CastState.CONNECTED);
        String sessionId = "session-" + (++sessionCount);
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    /**
     * Disconnects from the receiver, which stays reachable (cast state NOT_CONNECTED).
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : listeners) {
            listener.onSessionEnding(session);
        }
        if (stopCasting && session.getRemoteMediaClient() != null) {
            session.getRemoteMediaClient().stop();
        }
        session.connected = false;
        currentSession = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
