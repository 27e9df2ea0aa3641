/*
 * Holds a data: URI as a lowercased media type plus either raw bytes or text, and converts between
 * that form and the URI string. parse reads the header tokens up to the first comma. A base64
 * payload decodes to bytes, or to text when a charset token is present; any other payload is kept
 * as text. toUriString writes bytes as base64, and writes text either as-is or base64-encoded in a
 * charset the caller names. equals and hashCode use all three fields and compare array contents by
 * value.
 */
package unnamed;

import ezvcard.Messages;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import ezvcard.util.org.apache.commons.codec.binary.Base64;

public final class DataUri {
    /**
     * Set only by the constructor. parse fills it only for a base64 payload with no charset. When
     * it is non-null, toUriString writes it and ignores text.
     */
    public final byte[] data;
    public final String mimeType;
    public final String text;

    public DataUri(String str, byte[] bArr, String str2) {
        // A null media type becomes the empty string, so equals and hashCode can call mimeType
        // methods without a null check. Lowercasing makes "Image/PNG" and "image/png" compare
        // equal.
        this.mimeType = str == null ? "" : str.toLowerCase();
        this.data = bArr;
        this.text = str2;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public byte[] getData() {
        return this.data;
    }

    public static DataUri parse(String str) {
        // The prefix check ignores case, so "DATA:," is accepted. Strings shorter than five
        // characters are rejected before substring can go out of range.
        if (str.length() < 5 || !str.substring(0, 5).equalsIgnoreCase("data:")) {
            throw Messages.INSTANCE.getIllegalArgumentException(18, "data:");
        }
        String mimeType = null;
        String charset = null;
        boolean base64 = false;
        // Start index of the header token being scanned; the first token starts right after the
        // five-character prefix.
        int tokenStart = 5;
        String dataPart = null;
        for (int i = 5; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (charAt == ';') {
                String token = str.substring(tokenStart, i);
                // The first token is always taken as the media type, even when empty. For example
                // "data:;base64,AA==" gives mime "" and still sees the base64 token. Any token
                // other than charset= or base64 is ignored.
                if (mimeType == null) {
                    mimeType = token.toLowerCase();
                } else if (token.toLowerCase().startsWith("charset=")) {
                    // The charset is everything after the first '=', so "charset=UTF-8" gives
                    // "UTF-8".
                    charset = token.substring(token.indexOf(61) + 1);
                } else if ("base64".equalsIgnoreCase(token)) {
                    base64 = true;
                }
                tokenStart = i + 1;
            } else if (charAt == ',') {
                // The first comma ends the header; later commas and semicolons belong to the
                // payload. Example: "data:text/plain;charset=UTF-8;base64,SGk=" gives mime
                // "text/plain", charset "UTF-8", base64 true and payload "SGk=".
                String token = str.substring(tokenStart, i);
                if (mimeType == null) {
                    mimeType = token.toLowerCase();
                } else if (token.toLowerCase().startsWith("charset=")) {
                    charset = token.substring(token.indexOf(61) + 1);
                } else if ("base64".equalsIgnoreCase(token)) {
                    base64 = true;
                }
                // The break stops the scan, so dataPart being non-null also means mimeType was
                // set.
                dataPart = str.substring(i + 1);
                break;
            }
        }
        // Input with no comma, such as "data:text/plain", has no payload and is rejected.
        if (dataPart == null) {
            throw Messages.INSTANCE.getIllegalArgumentException(20);
        }
        byte[] bArr = null;
        // A payload that is not base64 is kept verbatim as text, with no percent-decoding, and any
        // charset token is ignored.
        String text = dataPart;
        if (base64) {
            // Whitespace is removed first so that line-wrapped base64 decodes as one block.
            byte[] decoded = Base64.decodeBase64(dataPart.replaceAll("\\s", ""));
            if (charset != null) {
                try {
                    // With a charset, the decoded bytes become text and bArr stays null. With
                    // "SGk=" and UTF-8 the text is "Hi".
                    text = new String(decoded, charset);
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException(Messages.INSTANCE.getExceptionMessage(43, charset), e);
                }
            } else {
                // Without a charset, the bytes are kept and text is cleared, so exactly one of the
                // two is set.
                bArr = decoded;
                text = null;
            }
        }
        return new DataUri(mimeType, bArr, text);
    }

    /**
     * str is the charset used to encode text. With data present the result is
     * "data:<mime>;base64,<bytes>". With neither data nor text it is "data:<mime>,". With text and
     * a null charset the text is appended raw. With a charset, text "Hi", UTF-8 and mime
     * "text/plain" give "data:text/plain;charset=UTF-8;base64,SGk=".
     */
    public String toUriString(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("data:");
        sb.append(this.mimeType);
        byte[] bArr = this.data;
        if (bArr != null) {
            sb.append(";base64,");
            sb.append(Base64.encodeBase64String(bArr));
        } else {
            String str2 = this.text;
            if (str2 == null) {
                sb.append(',');
            } else if (str == null) {
                sb.append(',');
                sb.append(this.text);
            } else {
                // An unknown charset name becomes an IllegalArgumentException that keeps the
                // original exception as its cause.
                try {
                    byte[] bytes = str2.getBytes(str);
                    sb.append(";charset=");
                    sb.append(str);
                    sb.append(";base64,");
                    sb.append(Base64.encodeBase64String(bytes));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException(Messages.INSTANCE.getExceptionMessage(44, str), e);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Passes a null charset, so text appears verbatim after the comma.
        return toUriString(null);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives 0 for a null array, and a null text also adds 0, so URIs holding
        // only text hash without touching data.
        int hashCode = (((this.mimeType.hashCode() + 31) * 31) + Arrays.hashCode(this.data)) * 31;
        String str = this.text;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so only another DataUri can be equal.
        if (DataUri.class != obj.getClass()) {
            return false;
        }
        DataUri dataUri = (DataUri) obj;
        if (!this.mimeType.equals(dataUri.mimeType)) {
            return false;
        }
        if (!Arrays.equals(this.data, dataUri.data)) {
            return false;
        }
        String str = this.text;
        if (str == null) {
            if (dataUri.text != null) {
                return false;
            }
        } else if (!str.equals(dataUri.text)) {
            return false;
        }
        return true;
    }
}
