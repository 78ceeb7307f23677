package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer 2.8's MediaSource (the library is not served at that version). A source
 * here is only the address of the media; getUri is the stand-in's own.
 */
public interface MediaSource {

    Uri getUri();
}
