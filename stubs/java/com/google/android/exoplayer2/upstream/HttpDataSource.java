package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's HttpDataSource (the library is not served at that version): the
 * factory type of the HTTP data sources.
 */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
