package unnamed;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Warning;

/** Stand-in for vinnie VObjectDataListener as VCardReader names it, with its own parse context; only the members the copies in unnamed use. */
public interface ParseListener {
    void onComponentBegin(String name, ParseContext3 context);

    void onComponentEnd(String name, ParseContext3 context);

    void onProperty(VObjectProperty property, ParseContext3 context);

    void onVersion(String value, ParseContext3 context);

    void onWarning(Warning warning, VObjectProperty property, Exception thrown, ParseContext3 context);
}
