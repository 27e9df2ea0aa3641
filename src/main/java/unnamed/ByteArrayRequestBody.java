/*
 * Sends a slice of a byte array as a request body. writeTo copies length bytes, starting at
 * offset, into the sink, and contentLength reports the same length, so the declared size matches
 * what is written.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okio.BufferedSink;
import java.io.IOException;

public final class ByteArrayRequestBody extends ByteRequestBody {

    public final int offset;
    public final int length;
    public final MediaType contentType;
    public final byte[] bytes;

    /**
     * Arguments arrive as (bytes, contentType, length, offset), with length before offset. The
     * array is kept by reference, so any change to it before writeTo shows up in the body.
     */
    public ByteArrayRequestBody(byte[] $bytes, MediaType contentType, int contentLength, int offset) {
        this.bytes = $bytes;
        this.contentType = contentType;
        this.length = contentLength;
        this.offset = offset;
    }

    @Override
    public long contentLength() {
        return this.length;
    }

    @Override
    public MediaType contentType() {
        return this.contentType;
    }

    @Override
    public void writeTo(BufferedSink out) throws IOException {
        // Throws for a null sink before any byte is written.
        Intrinsics.checkNotNullParameter(out, "sink");
        out.write(this.bytes, this.offset, this.length);
    }
}
