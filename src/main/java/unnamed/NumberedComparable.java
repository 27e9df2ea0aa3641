/*
 * Self-typed Comparable that also exposes a number, a validity flag and a descriptor.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzmr;

public interface NumberedComparable<T extends NumberedComparable<T>> extends Comparable<T> {
   int getNumber();

   boolean isValid();

   zzmr getDescriptor();
}
