package unnamed;

/** Stand-in for the generated builder of PaletteItem; only the members the copies in unnamed use. */
public final class PaletteItemBuilder extends GeneratedBuilder<PaletteItem, PaletteItemBuilder> {
    public PaletteItemBuilder(BuilderMarker marker) {
        super(PaletteItem.getDefaultInstance());
    }
}
