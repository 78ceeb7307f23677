/*
 * Overrides four player callbacks: state change, position discontinuity, error and track change.
 * Each one only forwards to the library's default listener, so this class is a single place to add
 * handling for those events.
 */
package com.vellatro.kugotv.exo;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerEventListener extends Player.DefaultEventListener {

    public PlayerEventListener() {
    }

    /**
     * Every override calls super, so any handling added here keeps the base class behaviour.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        super.onPlayerError(error);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        super.onTracksChanged(trackGroups, trackSelections);
    }
}
