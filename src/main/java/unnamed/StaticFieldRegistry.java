package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Finds constants declared as public static fields of type T on T itself. It creates and keeps
 * further instances on demand for values that match no constant.
 */
public abstract class StaticFieldRegistry<T, V> {
	public final Class<T> type;
	public volatile Collection<T> constants = null;
	public Collection<T> createdConstants = null;
	
	public StaticFieldRegistry(Class<T> type) {
		this.type = type;
	}
	
	/**
	 * Find the constant for the given value
	 * 
	 * @param value to find the constant for
	 * @return the constant or null if one could not be found
	 */
	public T find(V value) {
		ensureLoaded();
		for (T instance : this.constants) {
			if (matches(instance, value)) return instance;
		}
		return null;
	}
	
	public final void ensureLoaded() {
		// Double-checked loading. constants is volatile, so a reader that sees it non-null also
		// sees the fully built collection.
		if (this.constants == null) {
			synchronized (this) { // check again
				if (this.constants == null) {
					loadConstants();
				}
			}
		}
	}
	
	public final void loadConstants() {
		Collection<T> newConstants = new ArrayList<>();
		
		for (Field field : this.type.getFields()) {
			if (isConstantField(field)) {
				try {
					// Static fields are read with a null target. Fields holding null are skipped,
					// and any reflection failure aborts loading as a RuntimeException.
					Object constant = field.get(null);
					if (constant != null) newConstants.add(this.type.cast(constant));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		// Must be assigned before constants. findOrCreate locks on createdConstants once find has
		// seen constants as non-null.
		createdConstants = new ArrayList<>(0);
		this.constants = Collections.unmodifiableCollection(newConstants);
	}
	
	public final boolean isConstantField(Field field) {
		int modifiers = field.getModifiers();
		return Modifier.isStatic(modifiers)
				&& Modifier.isPublic(modifiers)
				&& field.getDeclaringClass() == this.type
				&& field.getType() == this.type;
	}
	
	public abstract boolean matches(T constant, V value);
	
	/**
	 * Find the constant for the value or create one
	 * 
	 * @param value to find or create a constant for
	 * @return the constant
	 */
	public T findOrCreate(V value) {
		T constant = find(value);
		if (constant != null) return constant;
		
		// Created values are searched again under the lock, so each value gets only one created
		// instance. find never returns them.
		synchronized (this.createdConstants) {
			for (T c : this.createdConstants) {
				if (matches(c, value)) {
					return c;
				}
			}
			constant = create(value);
			this.createdConstants.add(constant);
			return constant;
		}
	}
	
	public abstract T create(V value);
}
