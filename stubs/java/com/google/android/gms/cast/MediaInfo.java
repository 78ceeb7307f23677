package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's MediaInfo (Play services are not served): the address of the media
 * the receiver plays, made by its Builder. The stand-in receiver shows no type or metadata, so the
 * Builder keeps neither.
 */
public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    /** The media's URL. */
    public String getContentId() {
        return contentId;
    }

    public static final class Builder {

        private final String contentId;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(contentId);
        }
    }
}
