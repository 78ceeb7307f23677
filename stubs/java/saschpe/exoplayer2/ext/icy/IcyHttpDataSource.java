package saschpe.exoplayer2.ext.icy;

/**
 * Stand-in for the ICY (SHOUTcast metadata) extension of ExoPlayer 2, IcyHttpDataSource (not
 * served): only the two listener types the app hands to the factory and the metadata the
 * metadata listener hears. The stand-in reads no stream, so nothing reports headers or metadata
 * on its own; a metadata listener can be handed an IcyMetadata directly.
 */
public final class IcyHttpDataSource {

    private IcyHttpDataSource() {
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
