package unnamed;

/** Stand-in for the generated builder of PaletteSettings; only the members the copies in unnamed use. */
public final class PaletteSettingsBuilder extends GeneratedBuilder<PaletteSettings, PaletteSettingsBuilder> {
    public PaletteSettingsBuilder(BuilderMarker marker) {
        super(PaletteSettings.getDefaultInstance());
    }
}
