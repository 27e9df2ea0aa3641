package unnamed;

import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import java.io.IOException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.http2.Header;
import okio.BufferedSource;

/**
 * Receives the headers, data and resets of HTTP/2 streams.
 */
public interface Http2Listener {
  /**
   * A listener that accepts everything and skips any data it is given.
   */
  Http2Listener NONE = new Defaults.NoOpListener();

  /**
   * Holder of the default listener implementation.
   */
  Defaults DEFAULT = new Defaults(null);

  /**
   * Called with the request headers of a stream.
   */
  boolean onRequestHeaders(int streamId, List<Header> requestHeaders);

  /**
   * Called with the response headers of a stream.
   */
  boolean onResponseHeaders(int streamId, List<Header> responseHeaders, boolean inFinished);

  /**
   * Called with bytes of a stream available in [source].
   */
  boolean onDataFrame(int streamId, BufferedSource source, int byteCount, boolean inFinished) throws IOException;

  /**
   * Called when a stream is reset.
   */
  void onRstStream(int streamId, ErrorCode errorCode);

  /**
   * Holder of the default listener implementation.
   */
  final class Defaults {
    /**
     * The marker argument is ignored; this overload only delegates to the no-argument constructor.
     */
    public Defaults(DefaultConstructorMarker marker) {
      this();
    }

    public Defaults() {}

    /**
     * Listener that accepts every stream and discards its data, keeping nothing per stream.
     */
    public static final class NoOpListener implements Http2Listener {
      /**
       * Accepts the headers.
       */
      @Override public boolean onRequestHeaders(int streamId, List<Header> requestHeaders) {
        Intrinsics.checkNotNullParameter(requestHeaders, "requestHeaders");
        return true;
      }

      /**
       * Accepts the headers.
       */
      @Override public boolean onResponseHeaders(int streamId, List<Header> responseHeaders,
          boolean inFinished) {
        Intrinsics.checkNotNullParameter(responseHeaders, "responseHeaders");
        return true;
      }

      /**
       * Skips the given bytes of the source.
       */
      @Override public boolean onDataFrame(int streamId, BufferedSource source, int byteCount,
          boolean inFinished) throws IOException {
        Intrinsics.checkNotNullParameter(source, "source");
        // Consumes exactly byteCount bytes so the reader stays aligned on the next frame.
        source.skip(byteCount);
        return true;
      }

      /**
       * Does nothing since there's no state to clean up.
       */
      @Override public void onRstStream(int streamId, ErrorCode errorCode) {
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
      }
    }
  }
}
