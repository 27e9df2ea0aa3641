package unnamed;

/** Stand-in for the type parameter of an ez-vcard Note; only the members the copies in unnamed use. */
public class NoteType {
}
