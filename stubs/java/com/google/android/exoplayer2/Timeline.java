package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's Timeline (the library is not served at that version).
 * Only the type that Player.EventListener.onTimelineChanged names.
 */
public abstract class Timeline {
}
