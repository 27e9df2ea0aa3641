package unnamed;

/** Stand-in for an ez-vcard property type VCard lists (its values are not read); only the members the copies in unnamed use. */
public class RawProperty extends AbstractElement {
}
