/*
 * A protobuf-lite style message that holds settings data, a name, an enabled flag and metadata.
 * Field presence is tracked in bitField: bit 1 for settings, 2 for enabled, 4 for metadata and 8
 * for name. One default instance is created and registered with ProtoMessageBase when the class
 * loads. dispatchMethod answers the base class's numbered requests, and the getters for the
 * message fields fall back to their default instances when the field is unset.
 */
package unnamed;

public final class SettingsMessage extends ProtoMessageBase<SettingsMessage, SettingsBuilder> implements ProtoMessageContract {
    private int bitField;
    private SettingsData settings;
    private String name = "";
    private boolean enabled;
    private MetadataMessage metadata;

    private static final SettingsMessage defaultInstance;

    static {
        ProtoMessageBase.registerDefault(SettingsMessage.class, defaultInstance = new SettingsMessage());
    }

    @Override
    public final Object dispatchMethod(int methodToDispatch, Object unusedArg0, Object unusedArg1) {

        // The request number is shifted down by one: 1 returns byte 1, 3 returns message info, 4 a
        // new message, 5 a builder and 6 the default instance. 2 and any other value return null.
        switch (methodToDispatch - 1) {
            default:
                return null;
            case 5:
                return defaultInstance;
            case 4:
                return new SettingsBuilder(null);
            case 3:
                return new SettingsMessage();
            case 2:
                Object[] objects = new Object[]{"", "", "", "", ""};
                return ProtoMessageBase.newMessageInfo(defaultInstance, "", objects);
            case 0:
                return (byte) 1;
        }
    }

    public static SettingsMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static SettingsMessage getDefaultMessage() {
        return defaultInstance;
    }

    /**
     * Sets presence bit 8, so hasName becomes true even when the name passed is empty.
     */
    public static void setName(SettingsMessage message, String name) {
        message.bitField |= 8;
        message.name = name;
        return;
    }

    /**
     * Never returns null: an unset field yields the default MetadataMessage, while hasMetadata
     * reports bit 4 on its own.
     */
    public final MetadataMessage getMetadata() {
        MetadataMessage message = this.metadata;
        return message == null ? MetadataMessage.getDefaultInstance() : message;
    }

    public final SettingsData getSettings() {
        SettingsData settings = this.settings;
        return settings == null ? SettingsData.getDefaultInstance() : settings;
    }

    /**
     * Starts as the empty string, so it reads as empty rather than null until setName stores a
     * value.
     */
    public final String getName() {
        return this.name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean hasMetadata() {
        return (this.bitField & 4) != 0;
    }

    public final boolean hasEnabled() {
        return (this.bitField & 2) != 0;
    }

    public final boolean hasName() {
        return (this.bitField & 8) != 0;
    }

    public final boolean hasSettings() {
        return (this.bitField & 1) != 0;
    }
}
