/*
 * Reports whether the measurement click-identifier control flag is on, using a static flag whose
 * default is false.
 */
package unnamed;

public final class FlagProviderFactory implements FlagProvider {
	public static final FlagValue<Boolean> clickIdentifierControlFlag =
	new FlagFactory(PackageNameUtil.forPackage("com.google.android.gms.measurement"))
			.createFlag("measurement.service.click_identifier_control", false);
	
	@Override
	public final boolean isEnabled() {
		return clickIdentifierControlFlag.get();
	}
}
