package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.8's TrackGroupArray (the library is not served at that version).
 * Only the type that Player.EventListener.onTracksChanged names.
 */
public final class TrackGroupArray {
}
