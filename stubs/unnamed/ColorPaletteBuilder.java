package unnamed;

/** Stand-in for the generated builder of ColorPalette; only the members the copies in unnamed use. */
public final class ColorPaletteBuilder extends GeneratedBuilder<ColorPalette, ColorPaletteBuilder> {
    public ColorPaletteBuilder(BuilderMarker marker) {
        super(ColorPalette.getDefaultInstance());
    }
}
