package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for Play services' WebImage (not served): the address of a picture the Cast receiver
 * shows.
 */
public final class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
