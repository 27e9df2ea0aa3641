/*
 * Exposes the value of LongFlagSource.currentValue() through get(), as a single shared
 * ValueSupplier instance.
 */
package unnamed;

public final class FlagValueSupplierA implements ValueSupplier {

    public static final FlagValueSupplierA INSTANCE = new FlagValueSupplierA();

    @Override
    public final Object get() {
        final MeasurementFlag<Long> flag = MeasurementFlags.longFlag;
        return LongFlagSource.currentValue();
    }
}
