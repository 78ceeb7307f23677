/*
 * Creates instances only through the static build factory, since the constructor is private. build
 * stores the context and stream address, clears the canceled flag and derives a user agent from
 * the app name resource.
 */
package com.vellatro.kugotv.exo;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.util.Util;
import com.vellatro.kugotv.R;

public final class HlsRenderer {

    private Handler handler;
    private Context context;
    private String hlsUrl;
    private String userAgent;
    private boolean canceled;

    private HlsRenderer() {
    }

    public static HlsRenderer build(Context context, String hlsUrl) {
        HlsRenderer renderer = new HlsRenderer();
        renderer.context = context;
        renderer.hlsUrl = hlsUrl;
        renderer.canceled = false;
        // Util.getUserAgent combines the given app name with platform and library version details.
        renderer.userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        new HlsPlaylistParser();
        return renderer;
    }
}
