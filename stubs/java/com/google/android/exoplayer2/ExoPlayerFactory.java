package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Stand-in for ExoPlayer 2.8's ExoPlayerFactory (the library is not served at that version).
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** A new idle player; the stand-in needs neither the context nor the track selector. */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
