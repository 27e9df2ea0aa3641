/*
 * Okio Source base that passes read, close and timeout straight to a wrapped delegate, so
 * subclasses override only the calls they need to observe or change.
 */
package unnamed;

import java.io.IOException;
import okio.Buffer;
import okio.Source;
import okio.Timeout;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards calls to a source
 */
public abstract class ForwardingSource implements Source {
    public final Source delegate;

    public ForwardingSource(Source source) {
        // A null delegate is rejected at construction, so every forwarded call can use it without
        // checks.
        Intrinsics.checkNotNullParameter(source, "delegate");
        this.delegate = source;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        // A null sink throws before the delegate sees the read; byteCount is passed on unchecked.
        Intrinsics.checkNotNullParameter(sink, "sink");
        return this.delegate.read(sink, byteCount);
    }

    public final Source getDelegate() {
        return this.delegate;
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

    @Override
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public String toString() {
        // Prints the runtime subclass name with the delegate's text in parentheses.
        return getClass().getSimpleName() + '(' + this.delegate + ')';
    }
}
