package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's SessionManagerListener (Play services are not served): hears a
 * session start and end. The in-between steps have defaults that ignore them.
 */
public interface SessionManagerListener<T> {

    default void onSessionStarting(T session) {
    }

    void onSessionStarted(T session, String sessionId);

    default void onSessionEnding(T session) {
    }

    void onSessionEnded(T session, int error);
}
