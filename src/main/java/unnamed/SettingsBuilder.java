/*
 * Builder for SettingsMessage, seeded with SettingsMessage's default instance through the
 * GeneratedBuilder constructor.
 */
package unnamed;

public final class SettingsBuilder extends GeneratedBuilder<SettingsMessage, SettingsBuilder>
        implements MessageAccessor {

    public SettingsBuilder(final SettingsInput input) {
        super(SettingsMessage.getDefaultInstance());
    }
}
