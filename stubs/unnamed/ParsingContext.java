package unnamed;

/** Stand-in for the ez-vcard parse context; only the members the copies in unnamed use. */
public class ParsingContext {
}
