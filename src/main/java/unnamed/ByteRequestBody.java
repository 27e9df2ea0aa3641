/*
 * Abstract request body that reports a content type and length and writes itself to an okio sink.
 * By default it is neither streaming nor single-use, so it can be written more than once. The
 * Companion builds ByteArrayRequestBody instances from byte arrays after a range check, and
 * createWithDefaults fills in omitted arguments according to a bit mask.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;
import java.io.IOException;

public abstract class ByteRequestBody {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public boolean isStreamingBody() {
        return false;
    }

    public boolean isSingleUseBody() {
        return false;
    }

    public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract void writeTo(BufferedSink sink) throws IOException;


    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}

        /**
         * Util.checkOffsetAndCount rejects an offset and byteCount that do not fit inside the
         * array, so the returned body cannot write past its end; the array itself is passed on
         * uncopied.
         */
        public final ByteRequestBody create(byte[] $this$toRequestBody, MediaType contentType, int offset, int byteCount) {
            Intrinsics.checkNotNullParameter($this$toRequestBody, "$this$toRequestBody");
            Util.checkOffsetAndCount($this$toRequestBody.length, offset, byteCount);
            return new ByteArrayRequestBody($this$toRequestBody, contentType, byteCount, offset);
        }

        // Arguments whose bit is set in mask take their default value
        public static ByteRequestBody createWithDefaults(ByteRequestBody.Companion companion, byte[] bytes, MediaType contentType, int offset, int byteCount, int mask, Object marker) {
            // Example: mask 6 keeps contentType but uses offset 0 and byteCount bytes.length,
            // giving a body over the whole array; mask 0 uses every argument as given.
            return companion.create(bytes, (mask & 1) != 0 ? null : contentType, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? bytes.length : byteCount);
        }

    }
}
