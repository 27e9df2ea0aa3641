package unnamed;

/** Stand-in for a generated measurement message that ColorPalette holds (its fields are not read); only the members the copies in unnamed use. */
public final class PaletteSettings extends GeneratedMessage<PaletteSettings, PaletteSettingsBuilder> implements MessageLite {
    private static final PaletteSettings DEFAULT_INSTANCE = new PaletteSettings();

    public static PaletteSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
