package unnamed;

import java.nio.channels.WritableByteChannel;

import okio.ByteString;
import okio.Buffer;
import okio.Sink;

/**
 * A {@linkplain Sink sink} with an accessible buffer and chainable writes.
 */
public interface BufferedByteSink extends Sink, WritableByteChannel {
  /** Returns this sink's internal buffer. */
  Buffer buffer();

  /**
   * Every write returns this sink, and so does emit, so calls can be chained. writeShort and
   * writeByte take an int.
   */
  BufferedByteSink write(ByteString byteString);

  BufferedByteSink write(byte[] source);

  BufferedByteSink write(byte[] source, int offset, int byteCount);

  BufferedByteSink writeUtf8(String string);

  BufferedByteSink writeDecimalLong(long v);

  BufferedByteSink writeLong(long v);

  BufferedByteSink writeInt(int i);

  BufferedByteSink writeShort(int s);

  BufferedByteSink writeByte(int b);

  @Override void flush();

  BufferedByteSink emit();
}
