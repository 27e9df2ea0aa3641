package unnamed;

/** Stand-in for the type ParserProvider provides; only the members the copies in unnamed use. */
public class ProvidedType {
}
