package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's MappingTrackSelector (the library is not served at that version):
 * the type the app keeps its track selector as.
 */
public abstract class MappingTrackSelector {
}
