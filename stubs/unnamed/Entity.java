package unnamed;

/** Stand-in for an ez-vcard binary property (a URL or data); only the members the copies in unnamed use. */
public abstract class Entity extends AbstractElement {
}
