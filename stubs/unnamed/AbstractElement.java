package unnamed;

import java.util.Collections;
import java.util.Map;

/** Stand-in for ez-vcard VCardProperty as the copies in unnamed name it: equal when of one class, described by toMap(); only the members the copies in unnamed use. */
public abstract class AbstractElement {
    public Map<String, Object> toMap() {
        return Collections.emptyMap();
    }

    @Override
    public boolean equals(Object obj) {
        // Unlike ez-vcard's VCardProperty, group and parameters are not compared.
        return this == obj || (obj != null && getClass() == obj.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + toMap();
    }
}
