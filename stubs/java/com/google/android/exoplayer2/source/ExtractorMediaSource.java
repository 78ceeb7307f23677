package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.UncheckedIOException;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

/**
 * Stand-in for ExoPlayer 2.8's ExtractorMediaSource (the library is not served at that version):
 * a progressive stream, such as a radio station, read through the factory's data sources.
 */
public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    /**
     * The stand-in's own: what the player's loader does once prepared. A stream read through the ICY
     * extension's factory is opened on a thread of its own, so that its ICY listeners hear it.
     */
    public void startLoading() {
        if (dataSourceFactory instanceof IcyHttpDataSourceFactory) {
            final IcyHttpDataSource dataSource = ((IcyHttpDataSourceFactory) dataSourceFactory).createDataSource();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dataSource.open(uri);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }).start();
        }
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
