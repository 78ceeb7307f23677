package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's SessionManagerListener (Play services are not served): hears a
 * session start and end.
 */
public interface SessionManagerListener<T> {

    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
