package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's TrackSelection (the library is not served at that version): only
 * the factory type that DefaultTrackSelector takes.
 */
public interface TrackSelection {

    interface Factory {
    }
}
