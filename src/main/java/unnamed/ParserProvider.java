/*
 * Declares a SchemaProvider for ProvidedType and adds no members of its own.
 */
package unnamed;

public final class ParserProvider implements SchemaProvider<ProvidedType>{
}
