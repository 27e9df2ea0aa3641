/*
 * Reads an exchange document's text and runs SAX handlers over it: one checks the root element,
 * one imports colour samples, one imports projects. hasProject keeps its handler in
 * projectHandler, so hasDataChanges and isProjectUpdate report only on the last hasProject call
 * and return false before any. Unreadable or malformed input is logged and turned into null or
 * false rather than thrown.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Imports an exchange document (root renritoExchangeDocument): its colour samples through
 * ExchangeDocumentHandler2, its projects through ExchangeDocumentHandler. Projects the user
 * already has with another modification date are staged, and kept in app.projectSelection for the
 * update screen.
 */
public class ProjectImporter {

    /**
     * Handler of the last hasProject call; null until then, replaced on each call.
     */
    public ExchangeDocumentHandler projectHandler;

    /** The file's text, or null when it can't be read. */
    public static String readFileContent(File file) {
        try {
            // Decodes the whole file as UTF-8 in one read; an IOException, such as a missing file,
            // is logged and gives null, which the other methods treat as false.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.log(6, "ProjectImporter", "Unable to read " + file, e);
            return null;
        }
    }

    /**
     * Parses the text with a fresh SAX parser into the given handler; true when parsing finished,
     * false for any exception, including one thrown by the handler.
     */
    public static boolean parse(String content, DefaultHandler handler) {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(content)), handler);
            return true;
        } catch (Exception e) {
            Logger.log(6, "ProjectImporter", "Unable to parse the exchange document", e);
            return false;
        }
    }

    /** True for a well-formed document whose root element is renritoExchangeDocument. */
    public boolean isValidImport(String content, String extension) {
        // A one-slot array, because the anonymous handler can only write to an effectively final
        // local; it keeps the first element's name, which is the root.
        final String[] root = new String[1];
        boolean parsed = content != null && parse(content, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                if (root[0] == null) {
                    root[0] = qName;
                }
            }
        });
        return parsed && "renritoExchangeDocument".equals(root[0]);
    }

    /** Imports the document's colour samples; true when new ones were added. */
    public boolean hasColorSample(String content) {
        ExchangeDocumentHandler2 handler = new ExchangeDocumentHandler2();
        return content != null && parse(content, handler) && handler.hasSamples();
    }

    /** Imports the document's projects; true when any was added or staged for an update. */
    public boolean hasProject(String content) {
        // A new handler per call, so projects from an earlier document don't carry into this
        // result.
        projectHandler = new ExchangeDocumentHandler();
        if (content == null || !parse(content, projectHandler)) {
            return false;
        }
        if (projectHandler.hasSharedProjects()) {
            // Staged updates are published on the application object only when there are some;
            // otherwise projectSelection keeps its earlier value.
            ColorcatchApplication.getInstance().projectSelection = projectHandler.getSharedProjects();
        }
        return projectHandler.hasAnyProjects();
    }

    public boolean hasDataChanges() {
        return projectHandler != null && projectHandler.hasSharedProjects();
    }

    public boolean isProjectUpdate() {
        return projectHandler != null && projectHandler.isSharing();
    }
}
