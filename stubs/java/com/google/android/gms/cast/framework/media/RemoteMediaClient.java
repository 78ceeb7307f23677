package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Stand-in for Google Cast's RemoteMediaClient (Play services are not served): the stand-in
 * receiver's player. It keeps what it was asked to load, where it starts and whether it plays.
 */
public class RemoteMediaClient {

    private MediaInfo mediaInfo;
    private boolean playing;
    private long streamPosition;

    /** Loads the media on the receiver, playing at once when autoplay is set, from playPosition ms. */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.playing = autoplay;
        this.streamPosition = playPosition;
    }

    /** The media of the last load, or null. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The position the media was loaded at, in milliseconds; the stand-in receiver does not advance. */
    public long getApproximateStreamPosition() {
        return streamPosition;
    }
}
