package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for Play services' WebImage (not served): the address of a picture the Cast receiver
 * shows. The stand-in receiver shows none, so the address is not kept.
 */
public final class WebImage {

    public WebImage(Uri url) {
    }
}
