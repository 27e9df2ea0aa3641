package unnamed;

public abstract class ByteRequestBody {
    public static final Companion Companion = new Companion((ConstructorMarker)null);

    public boolean isStreamingBody() {
        return false;
    }

    public boolean isSingleUseBody() {
        return false;
    }

    public abstract ContentType contentType();

    public abstract long contentLength();

    public abstract void writeTo(ByteSink sink);


    public static final class Companion {

        public Companion(ConstructorMarker marker) {
            this();
        }

        public Companion() {}

        public final ByteRequestBody create(byte[] $this$toRequestBody, ContentType contentType, int offset, int byteCount) {
            NullChecks.requireNonNullArgument($this$toRequestBody, "$this$toRequestBody");
            Bounds.checkRange($this$toRequestBody.length, offset, byteCount);
            return new ByteArrayRequestBody($this$toRequestBody, contentType, byteCount, offset);
        }

        // Arguments whose bit is set in mask take their default value
        public static ByteRequestBody createWithDefaults(ByteRequestBody.Companion companion, byte[] bytes, ContentType contentType, int offset, int byteCount, int mask, Object marker) {
            return companion.create(bytes, (mask & 1) != 0 ? null : contentType, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? bytes.length : byteCount);
        }

    }
}
