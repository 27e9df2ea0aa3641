/*
 * Exposes the value of LongFlagStore.currentValue() through get(), as a single shared
 * ValueSupplier instance.
 */
package unnamed;

public final class FlagValueSupplierB implements ValueSupplier {

    public static final FlagValueSupplierB INSTANCE = new FlagValueSupplierB();

    @Override
    public final Object get() {
        final MeasurementFlag<Long> flag = MeasurementFlags.longFlag;
        return LongFlagStore.currentValue();
    }
}
