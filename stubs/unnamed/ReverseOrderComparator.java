package unnamed;

import java.util.Comparator;

/** Stand-in for the reverse natural-order comparator of the Kotlin standard library (not public there); only the members the copies in unnamed use. */
public final class ReverseOrderComparator implements Comparator<Comparable<Object>> {
    public static final ReverseOrderComparator INSTANCE = new ReverseOrderComparator();

    @Override
    public int compare(Comparable<Object> a, Comparable<Object> b) {
        return b.compareTo(a);
    }
}
