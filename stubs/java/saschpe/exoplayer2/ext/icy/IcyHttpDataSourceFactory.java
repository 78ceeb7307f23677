/*
 * Builds, through its Builder, a factory holding an OkHttp client, a user agent and ICY listeners;
 * createDataSource hands the client, the user agent and the metadata listener to each new
 * IcyHttpDataSource.
 */
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the ICY extension's IcyHttpDataSourceFactory (not served): an HTTP data source
 * factory that keeps its client, user agent and ICY listeners, made by its Builder, and hands them
 * to the data sources it creates.
 */
public final class IcyHttpDataSourceFactory implements HttpDataSource.Factory {

    private final OkHttpClient client;
    private final String userAgent;
    private final IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
    private final IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

    private IcyHttpDataSourceFactory(Builder builder) {
        client = builder.client;
        userAgent = builder.userAgent;
        icyHeadersListener = builder.icyHeadersListener;
        icyMetadataListener = builder.icyMetadataListener;
    }

    public IcyHttpDataSource createDataSource() {
        return new IcyHttpDataSource(client, userAgent, icyMetadataListener);
    }

    public static final class Builder {

        private final OkHttpClient client;
        private String userAgent;
        private IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
        private IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

        public Builder(OkHttpClient client) {
            this.client = client;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener icyHeadersListener) {
            this.icyHeadersListener = icyHeadersListener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener icyMetadataListener) {
            this.icyMetadataListener = icyMetadataListener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
