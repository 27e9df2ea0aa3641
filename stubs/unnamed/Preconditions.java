package unnamed;

/** Stand-in for the position-index check IndexedIterator makes; only the members the copies in unnamed use. */
public final class Preconditions {
    public static int checkPositionIndex(int index, int size, String desc) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(desc + " (" + index + ") must be in [0, " + size + "]");
        }
        return index;
    }
}
