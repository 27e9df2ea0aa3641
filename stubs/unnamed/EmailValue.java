package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ez-vcard Email property: an address and its types; only the members the copies in unnamed use. */
public class EmailValue extends TextElement {
    public final List<EmailType> types = new ArrayList<>();

    public EmailValue(String value) {
        super(value);
    }

    public List<EmailType> getTypes() {
        return types;
    }
}
