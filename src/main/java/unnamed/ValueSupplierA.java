/*
 * Singleton ValueProvider whose get returns ValueProviderA.getValue() on each call.
 */
package unnamed;

public final class ValueSupplierA implements ValueProvider {
    public static final ValueSupplierA INSTANCE = new ValueSupplierA();

    @Override
    public final Object get() {
        FlagCache<Long> flag = FlagRegistry.longFlag;
        return ValueProviderA.getValue();
    }
}
