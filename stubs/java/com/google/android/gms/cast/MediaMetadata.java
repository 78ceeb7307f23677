package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

/**
 * Stand-in for Google Cast's MediaMetadata (Play services are not served): the texts and pictures
 * the receiver shows for the media. The stand-in receiver shows none, so none is kept.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
    }

    public void addImage(WebImage image) {
    }
}
