package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's DataSource (the library is not served at that version). The
 * stand-in player reads no media, so a data source factory is only handed on to media sources.
 */
public interface DataSource {

    interface Factory {
    }
}
