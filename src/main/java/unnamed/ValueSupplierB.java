/*
 * Singleton ValueProvider whose get returns ValueProviderB.getValue() on each call.
 */
package unnamed;

public final class ValueSupplierB implements ValueProvider {
    public static final ValueSupplierB INSTANCE = new ValueSupplierB();

    @Override
    public final Object get() {
        FlagCache<Long> flag = FlagRegistry.longFlag;
        return ValueProviderB.getValue();
    }
}
