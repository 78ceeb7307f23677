package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's TransferListener (the library is not served at that version): the
 * type the data source factories take the bandwidth meter as. Nothing is transferred here.
 */
public interface TransferListener {
}
