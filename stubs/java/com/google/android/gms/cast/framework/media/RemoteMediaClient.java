package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Stand-in for Google Cast's RemoteMediaClient (Play services are not served): the stand-in
 * receiver's player. It keeps what it was asked to load.
 */
public class RemoteMediaClient {

    private MediaInfo mediaInfo;

    /** Loads the media on the receiver; the stand-in receiver neither plays nor seeks. */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
    }

    /** The media of the last load, or null. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
