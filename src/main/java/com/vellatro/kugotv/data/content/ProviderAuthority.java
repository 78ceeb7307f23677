/*
 * Supplies the content provider authority as a fixed string through one static getter; the class
 * has no instances.
 */
package com.vellatro.kugotv.data.content;

public final class ProviderAuthority {

    private ProviderAuthority() {
    }

    public static String getAuthority() {
        return "com.gss_media.iptv.provider";
    }
}
