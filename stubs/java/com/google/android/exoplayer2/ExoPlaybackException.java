package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's ExoPlaybackException (the library is not served at that version).
 * Only the type that Player.EventListener.onPlayerError names; the stand-in player never fails.
 */
public final class ExoPlaybackException extends Exception {
}
