/*
 * Opens and closes the root element of an exchange XML document around content that other code
 * writes. createSerializer has to come first and returns the serializer with the root tag open.
 * Callers write their elements into it, then call finish with the same writer.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.Writer;

import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Writes the envelope of the exchange files: the renritoExchangeDocument root element, whose
 * content the projects and samples write themselves.
 */
public final class XmlHelper {

    private XmlHelper() {
    }

    /** Prefix of the ids this device gives to projects and photos. */
    public static String getDevicePrefix() {
        // The UUID from StringChecks.getDeviceId, so every call returns the same value until the
        // app's data is cleared.
        return StringChecks.getDeviceId(ColorcatchApplication.getAppContext());
    }

    public static XmlSerializer createSerializer(Writer writer, String summary, String notes) {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            // Declares UTF-8 and standalone="yes"; the writer itself has to encode UTF-8 for the
            // declaration to hold.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "renritoExchangeDocument");
            // A null summary or null notes become empty attributes; the attributes are always
            // present.
            serializer.attribute("", "summary", StringChecks.nullToEmpty(summary));
            serializer.attribute("", "notes", StringChecks.nullToEmpty(notes));
        } catch (IOException e) {
            // IOExceptions are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return serializer;
    }

    public static void finish(XmlSerializer serializer, Writer writer) {
        try {
            serializer.endTag("", "renritoExchangeDocument");
            serializer.endDocument();
            // Flushes the writer but doesn't close it; the caller still owns it.
            writer.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
