/*
 * Exposes the value of LongFlagProvider.currentValue() through get(), as a single shared
 * ValueSupplier instance.
 */
package unnamed;

public final class FlagValueSupplierC implements ValueSupplier {

    public static final FlagValueSupplierC INSTANCE = new FlagValueSupplierC();

    @Override
    public final Object get() {
        final MeasurementFlag<Long> flag = MeasurementFlags.longFlag;
        return LongFlagProvider.currentValue();
    }
}
