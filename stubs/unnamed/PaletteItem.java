package unnamed;

/** Stand-in for a generated measurement message that ColorPalette holds (its fields are not read); only the members the copies in unnamed use. */
public final class PaletteItem extends GeneratedMessage<PaletteItem, PaletteItemBuilder> implements MessageLite {
    private static final PaletteItem DEFAULT_INSTANCE = new PaletteItem();

    public static PaletteItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
