package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ez-vcard Note property: a text and its types; only the members the copies in unnamed use. */
public class Note extends TextElement {
    public final List<NoteType> types = new ArrayList<>();

    public Note(String value) {
        super(value);
    }

    public List<NoteType> getTypes() {
        return types;
    }
}
