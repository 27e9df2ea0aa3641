/*
 * Creates transports only for encodings in its supported set. Each transport shares the factory's
 * context and encoder, and takes the caller's name, encoding and transformer.
 */
package unnamed;

import java.util.Set;

public final class EncodingTransportFactory implements TransportFactory {
    public final Set<Encoding> supportedEncodings;
    public final TransportContext transportContext;
    public final TransportEncoder transportEncoder;

    public EncodingTransportFactory(Set<Encoding> supportedEncodings, TransportContext transportContext, TransportEncoder transportEncoder) {
        this.supportedEncodings = supportedEncodings;
        this.transportContext = transportContext;
        this.transportEncoder = transportEncoder;
    }

    @Override
    public <T> Transport<T> create(String name, Class<T> clazz, Encoding encoding, Transformer<T, byte[]> transformer) {
        // An encoding outside the set ends in IllegalArgumentException, and its message lists the
        // supported encodings.
        if (this.supportedEncodings.contains(encoding)) {
            return new TransportImpl<>(this.transportContext, name, encoding, transformer, this.transportEncoder);
        }

        throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.",
                encoding, this.supportedEncodings));
    }
}
