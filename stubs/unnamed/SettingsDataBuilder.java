package unnamed;

/** Stand-in for the generated builder of SettingsData; only the members the copies in unnamed use. */
public final class SettingsDataBuilder extends GeneratedBuilder<SettingsData, SettingsDataBuilder> {
    public SettingsDataBuilder(BuilderMarker marker) {
        super(SettingsData.getDefaultInstance());
    }
}
