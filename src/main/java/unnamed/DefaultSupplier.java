/*
 * Stateless ValueProvider singleton; each get call returns RuntimeInfo.longValue() read anew, with
 * nothing stored here.
 */
package unnamed;

public final class DefaultSupplier implements ValueProvider {
    public static final DefaultSupplier INSTANCE = new DefaultSupplier();

    public DefaultSupplier() {
    }

    @Override
    public final Object get() {
        FlagCache<Long> flagCache = FlagRegistry.longFlag;
        return RuntimeInfo.longValue();
    }
}
