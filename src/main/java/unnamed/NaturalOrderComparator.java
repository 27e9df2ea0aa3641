/*
 * Comparator that orders values by their own compareTo. reversed() returns the shared
 * ReverseOrderComparator rather than wrapping this one.
 */
package unnamed;

import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

public final class NaturalOrderComparator implements java.util.Comparator {
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    public int compare(Comparable<Object> a, Comparable<Object> b) {
        // Both arguments are checked before compareTo is called, so a null fails here instead of
        // inside compareTo.
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }

    @Override
    public int compare(Object first, Object second) {
        // The casts throw ClassCastException for any argument that is not Comparable.
        return compare((Comparable) first, (Comparable) second);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return (Comparator<Comparable<Object>>) (Comparator) ReverseOrderComparator.INSTANCE;
    }
}
