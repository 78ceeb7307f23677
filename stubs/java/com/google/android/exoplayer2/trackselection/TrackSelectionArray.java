package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's TrackSelectionArray (the library is not served at that version).
 * Only the type that Player.EventListener.onTracksChanged names.
 */
public final class TrackSelectionArray {
}
