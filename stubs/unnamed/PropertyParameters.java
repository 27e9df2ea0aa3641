package unnamed;

/** Stand-in for the ez-vcard parameters of a property; only the members the copies in unnamed use. */
public class PropertyParameters {
}
