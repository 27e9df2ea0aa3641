package unnamed;

public final class ByteArrayRequestBody extends ByteRequestBody {

    public final int offset;
    public final int length;
    public final ContentType contentType;
    public final byte[] bytes;

    public ByteArrayRequestBody(byte[] $bytes, ContentType contentType, int contentLength, int offset) {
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
    public ContentType contentType() {
        return this.contentType;
    }

    @Override
    public void writeTo(ByteSink out) {
        NullChecks.requireNonNullArgument(out, "sink");
        out.write(this.bytes, this.offset, this.length);
    }
}
