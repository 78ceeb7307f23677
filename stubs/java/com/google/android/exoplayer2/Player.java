package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer 2.8's Player (the library is not served at that version): the playback
 * states, the listener with the callbacks the app overrides, and the listener base class.
 */
public interface Player {

    /** No media is prepared, or playback was stopped or released. */
    int STATE_IDLE = 1;

    /** The prepared media can be played. */
    int STATE_READY = 3;

    /**
     * Callbacks of a player. Every method has a default that ignores the event, so a listener
     * overrides only what it needs.
     */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        /** Called when playWhenReady or the playback state changes. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }

    /** A listener that ignores every event; subclasses override what they need. */
    abstract class DefaultEventListener implements EventListener {
    }
}
