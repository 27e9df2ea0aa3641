/*
 * List extension adding bulk add, an unmodifiable view, a mutable copy and a modifiability check.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzix;

import java.util.List;

public interface ProtoList<E> extends List<E> {
	void addAllFrom(zzix other);
	
	List<?> asUnmodifiableList();
	
	ProtoList copyMutable();
	
	Object getItem(int index);
	
	boolean isModifiable();
}
