package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/** Stand-in for an ez-vcard property holding one text value; only the members the copies in unnamed use. */
public class TextElement extends AbstractElement {
    public final String value;

    public TextElement(String value) {
        this.value = value;
    }

    @Override
    public Map<String, Object> toMap() {
        return Collections.singletonMap("value", value);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(value, ((TextElement) obj).value);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(value);
    }
}
