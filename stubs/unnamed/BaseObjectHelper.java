package unnamed;

/** Stand-in for the empty base NullSafeEquality extends; only the members the copies in unnamed use. */
public class BaseObjectHelper {
}
