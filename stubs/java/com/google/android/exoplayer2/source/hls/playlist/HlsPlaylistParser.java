package com.google.android.exoplayer2.source.hls.playlist;

/**
 * Stand-in for ExoPlayer 2.8's HlsPlaylistParser (the library is not served at that version).
 * exo.HlsRenderer only creates one, so only the constructor is here.
 */
public final class HlsPlaylistParser {
}
