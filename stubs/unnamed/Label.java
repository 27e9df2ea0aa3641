package unnamed;

/** Stand-in for the ez-vcard Label property; only the members the copies in unnamed use. */
public class Label extends TextElement {
    public Label(String value) {
        super(value);
    }
}
