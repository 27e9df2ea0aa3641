/*
 * Generated-message class for a palette with a name, an id, settings, flags and a repeated
 * PaletteItem list, with field presence kept in a bit field. Static setters change an instance in
 * place, and getters fall back to defaults.
 */
package unnamed;

import java.util.List;

public final class ColorPalette extends GeneratedMessage<ColorPalette, ColorPaletteBuilder> implements ProtoMessageView {
    private boolean enabled;
    private ProtoList<PaletteItem> items;
    private boolean visible;
    private PaletteSettings settings;
    private String name;

    public ColorPalette() {
        this.name = "";
        this.items = ProtoMessage.emptyProtoList();
    }

    private int id;

    public static void setItem(ColorPalette palette, int index, PaletteItem item) {
        // getClass() throws a NullPointerException for a null item before the list is touched.
        item.getClass();
        ProtoList<PaletteItem> currentItems = palette.items;
        // A list that reports itself unmodifiable is swapped for a mutable copy before the set,
        // and index must still be below getItemCount().
        if (!currentItems.isModifiable()) {
            palette.items = ProtoMessage.mutableCopy(currentItems);
        }
        palette.items.set(index, item);
    }

    // Answers the message runtime's generic operations, selected by index.
    @Override
    public final Object dispatchMethod(int n, Object o, Object o2) {
        // Selectors are 1-based: 1 gives byte 1, 3 the field metadata, 4 a new instance, 5 a
        // builder and 6 the default instance, while 2 and any other value give null.
        switch (n - 1) {
            default:
                return null;
            case 0:
                return (byte) 1;
            case 2:
                Object[] array = {"", "", "", "", PaletteItem.class, "", "", "", "", ""};
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", array);
            case 3:
                return new ColorPalette();
            case 4:
                return new ColorPaletteBuilder(null);
            case 5:
                return ColorPalette.DEFAULT_INSTANCE;
        }
    }

    static {
        // Registers the default instance at class load, before newBuilder or getDefaultInstance
        // can read it.
        ProtoMessage.registerDefaultInstance(ColorPalette.class, DEFAULT_INSTANCE = new ColorPalette());
    }

    /**
     * Presence bits read by the has methods: 0x1 is id, 0x2 is name and 0x40 is settings.
     */
    private int bitField;

    private boolean flagI;

    public final int getItemCount() {
        return this.items.size();
    }

    public static ColorPaletteBuilder newBuilder() {
        return (ColorPaletteBuilder) ColorPalette.DEFAULT_INSTANCE.createBuilder();
    }

    public static ColorPalette getDefaultInstance() {
        return ColorPalette.DEFAULT_INSTANCE;
    }

    private boolean locked;

    private static final ColorPalette DEFAULT_INSTANCE;

    public static void setName(ColorPalette palette, String s) {
        // Sets the bit even for an empty string, so hasName returns true after any call.
        palette.bitField |= 0x2;
        palette.name = s;
    }

    public final int getId() {
        return this.id;
    }

    public final PaletteItem getItem(int index) {
        return this.items.get(index);
    }

    public final PaletteSettings getSettings() {
        PaletteSettings current = this.settings;
        // An unset field reads as the PaletteSettings default instance instead of null.
        if (current == null) {
            current = PaletteSettings.getDefaultInstance();
        }
        return current;
    }

    public final String getName() {
        return this.name;
    }

    public final List<PaletteItem> getItemList() {
        return this.items;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final boolean hasName() {
        return (this.bitField & 0x2) != 0;
    }

    public final boolean hasId() {
        return (this.bitField & 0x1) != 0;
    }

    public final boolean hasSettings() {
        return (this.bitField & 0x40) != 0;
    }
}
