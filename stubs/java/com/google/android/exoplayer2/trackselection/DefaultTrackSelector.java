package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's DefaultTrackSelector (the library is not served at that version):
 * it keeps the track selection factory; the stand-in player selects no tracks.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
