package unnamed;

import java.nio.charset.Charset;

import okio.ByteString;

public final class BasicAuthHeader {
    public static final BasicAuthHeader INSTANCE = new BasicAuthHeader();

    public static final String basicAuth(String username, String password, Charset charset) {
        NullChecks.checkNotNullParameter(username, "username");
        NullChecks.checkNotNullParameter(password, "password");
        NullChecks.checkNotNullParameter(charset, "charset");
        // Username and password are joined with one colon, then encoded with the caller's charset.
        // A username containing a colon makes the split ambiguous.
        return "Basic " + ByteString.Companion.encodeString(username + ":" + password, charset).a();
    }
}
