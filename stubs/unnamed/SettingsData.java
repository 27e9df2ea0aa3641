package unnamed;

/** Stand-in for a generated measurement message that SettingsMessage holds (its fields are not read); only the members the copies in unnamed use. */
public final class SettingsData extends GeneratedMessage<SettingsData, SettingsDataBuilder> implements MessageLite {
    private static final SettingsData DEFAULT_INSTANCE = new SettingsData();

    public static SettingsData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
