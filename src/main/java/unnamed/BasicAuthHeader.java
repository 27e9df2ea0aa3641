/*
 * Builds an HTTP Basic authorization value by joining username and password with a colon, encoding
 * that string in the given charset and Base64-encoding the bytes.
 */
package unnamed;

import java.nio.charset.Charset;

import okio.ByteString;
import kotlin.jvm.internal.Intrinsics;

public final class BasicAuthHeader {
    public static final BasicAuthHeader INSTANCE = new BasicAuthHeader();

    public static final String basicAuth(String username, String password, Charset charset) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(charset, "charset");
        // For example, "user" and "pass" in UTF-8 give "Basic dXNlcjpwYXNz".
        return "Basic " + ByteString.Companion.encodeString(username + ":" + password, charset).base64();
    }
}
