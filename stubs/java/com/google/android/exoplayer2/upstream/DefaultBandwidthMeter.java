package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter (the library is not served at that version).
 * Nothing is transferred through the stand-in data sources, so there is nothing to measure.
 */
public final class DefaultBandwidthMeter implements TransferListener {
}
