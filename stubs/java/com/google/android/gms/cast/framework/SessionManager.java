package com.google.android.gms.cast.framework;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Google Cast's SessionManager (Play services are not served). There is no session
 * until a media-route button starts one with the stand-in receiver; ending it closes it. Each
 * step is told to the listeners.
 */
public class SessionManager {

    private final CopyOnWriteArraySet<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArraySet<>();
    private CastSession currentCastSession;
    private int sessionCount;

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener) {
        listeners.remove(listener);
    }

    /** The session in progress, or null. */
    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }

    /**
     * The stand-in's own: what choosing the receiver in a media-route button's dialog does. It
     * starts a session when none is in progress.
     */
    public void startSession() {
        if (currentCastSession != null) {
            return;
        }
        CastSession session = new CastSession(String.valueOf(++sessionCount));
        currentCastSession = session;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    /** Ends the session in progress, if any; the stand-in receiver stops either way. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentCastSession;
        if (session == null) {
            return;
        }
        currentCastSession = null;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
