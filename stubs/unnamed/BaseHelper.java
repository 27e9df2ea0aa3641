package unnamed;

/** Stand-in for the empty base BaseComponent extends; only the members the copies in unnamed use. */
public class BaseHelper {
}
