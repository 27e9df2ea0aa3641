/*
 * Map entry that orders itself by its key and is tied to an owning SmallArrayMap. equals and
 * hashCode follow the Map.Entry rules, so it equals any Map.Entry with equal key and value,
 * whatever that entry's class. setValue asks the owner to check mutability before changing the
 * value.
 */
package unnamed;

import java.util.Map;

/**
 * Map entry with a comparable key, bound to its owning {@link EntryMap}.
 */
public final class ComparableMapEntry implements Map.Entry, Comparable {
  public final Comparable key;
  public Object value;
  public final SmallArrayMap owner;

  public ComparableMapEntry(SmallArrayMap owner, Comparable key, Object value) {
    this.owner = owner;
    this.key = key;
    this.value = value;
  }

  public final Comparable getComparableKey() {
    return key;
  }

  @Override
  public final Object getKey() {
    return key;
  }

  @Override
  public final Object getValue() {
    return value;
  }

  @Override
  public final int compareTo(Object o) {
    ComparableMapEntry that = (ComparableMapEntry) o;
    // The argument must be a ComparableMapEntry, or the cast throws; a null key here throws
    // NullPointerException.
    return key.compareTo(that.key);
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof Map.Entry) {
      Map.Entry that = (Map.Entry) o;
      return objectsEqual(key, that.getKey()) && objectsEqual(value, that.getValue());
    } else {
      return false;
    }
  }

  public static final boolean objectsEqual(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  @Override
  public final int hashCode() {
    Comparable k = key;
    Object v = value;
    // A null key or value counts as 0, so an entry whose key and value are both null hashes to 0.
    return ((k == null) ? 0 : k.hashCode()) ^ ((v == null) ? 0 : v.hashCode());
  }

  @Override
  public final Object setValue(Object newValue) {
    // The check runs first, so anything it throws leaves the old value in place.
    SmallArrayMap.checkMutable(owner);
    Object result = value;
    value = newValue;
    return result;
  }

  @Override
  public final String toString() {
    String keyString = String.valueOf(key);
    String valueString = String.valueOf(value);
    int keyLength = keyString.length();
    int valueLength = valueString.length();
    // The builder is sized to the exact output length; key "a" and value 1 give "a=1" with
    // capacity 3.
    return new StringBuilder(keyLength + 1 + valueLength).append(keyString).append("=").append(valueString).toString();
  }
}
