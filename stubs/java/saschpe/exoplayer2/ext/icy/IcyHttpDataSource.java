package saschpe.exoplayer2.ext.icy;

/**
 * Stand-in for the ICY (SHOUTcast metadata) extension of ExoPlayer 2, IcyHttpDataSource (not
 * served): only the two listener types the app hands to the factory. The stand-in reads no
 * stream, so it has no headers or metadata to report yet and the listeners declare no callback.
 */
public final class IcyHttpDataSource {

    private IcyHttpDataSource() {
    }

    /** Hears the ICY response headers of a station. */
    public interface IcyHeadersListener {
    }

    /** Hears the in-stream ICY metadata of a station. */
    public interface IcyMetadataListener {
    }
}
