package saschpe.exoplayer2.ext.icy;

import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * Stand-in for the ICY (SHOUTcast metadata) extension of ExoPlayer 2, IcyHttpDataSource (not
 * served): it opens a station's stream with its factory's client, asking for ICY metadata, and
 * tells the metadata listener the stream title of the first metadata block. It plays no audio.
 */
public final class IcyHttpDataSource {

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private final OkHttpClient client;
    private final String userAgent;
    private final IcyMetadataListener icyMetadataListener;

    IcyHttpDataSource(OkHttpClient client, String userAgent, IcyMetadataListener icyMetadataListener) {
        this.client = client;
        this.userAgent = userAgent;
        this.icyMetadataListener = icyMetadataListener;
    }

    /** The stand-in's own form of open: reads the stream up to its first ICY metadata block. */
    public void open(Uri uri) throws IOException {
        Request request = new Request.Builder().url(uri.toString())
                .header("User-Agent", userAgent).header("Icy-MetaData", "1").build();
        try (Response response = client.newCall(request).execute()) {
            String metaInterval = response.header("icy-metaint");
            if (metaInterval == null || icyMetadataListener == null) {
                return;
            }
            BufferedSource stream = response.body().source();
            stream.skip(Integer.parseInt(metaInterval));
            String metadata = stream.readString((stream.readByte() & 0xff) * 16L, StandardCharsets.UTF_8);
            Matcher matcher = STREAM_TITLE.matcher(metadata);
            if (matcher.find()) {
                icyMetadataListener.onIcyMetaData(new IcyMetadata(matcher.group(1)));
            }
        }
    }

    /** Hears the ICY response headers of a station. */
    public interface IcyHeadersListener {
    }

    /** Hears the in-stream ICY metadata of a station. */
    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    /** One in-stream ICY metadata block: the title of what the station plays now. */
    public static final class IcyMetadata {

        private final String streamTitle;

        public IcyMetadata(String streamTitle) {
            this.streamTitle = streamTitle;
        }

        public String getStreamTitle() {
            return streamTitle;
        }
    }
}
