package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's PlaybackParameters (the library is not served at that version).
 * Only the type that Player.EventListener.onPlaybackParametersChanged names.
 */
public final class PlaybackParameters {
}
