package unnamed;

/** Stand-in for the schema provider interface ParserProvider implements; only the members the copies in unnamed use. */
public interface SchemaProvider<T> {
}
