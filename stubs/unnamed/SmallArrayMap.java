package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/** Stand-in for the protobuf-lite SmallSortedMap: entries in a sorted array, the rest in an overflow map; only the members the copies in unnamed use. */
public class SmallArrayMap {
    public final List<ComparableMapEntry> entries = new ArrayList<>();
    public final SortedMap<Comparable, Object> overflow = new TreeMap<>();
    public boolean immutable;

    public static List<ComparableMapEntry> entryList(SmallArrayMap map) {
        return map.entries;
    }

    public static SortedMap<Comparable, Object> overflowEntries(SmallArrayMap map) {
        return map.overflow;
    }

    public static void checkMutable(SmallArrayMap map) {
        if (map.immutable) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Unlike protobuf's SmallSortedMap, no overflow entry moves into the freed array slot here.
     */
    public static Object removeEntryAt(SmallArrayMap map, int index) {
        checkMutable(map);
        return map.entries.remove(index).getValue();
    }
}
