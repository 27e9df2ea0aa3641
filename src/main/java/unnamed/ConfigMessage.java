/*
 * Message that holds an optional header and a list of entries. Its single default instance is
 * created and registered when the class loads. dispatchMethod answers numbered requests for a
 * fixed byte, message info, a new message, a new builder or the default instance. The getters
 * never return null, because an unset header falls back to a default and the list starts out
 * empty.
 */
package unnamed;

import java.util.List;

public final class ConfigMessage extends GeneratedMessage<ConfigMessage, ConfigBuilder> implements MessageLite {

    private static final ConfigMessage DEFAULT_INSTANCE;

    static {
        ConfigMessage defaultInstance = new ConfigMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessage.registerDefaultInstance(ConfigMessage.class, defaultInstance);
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private int bitField0;
    private ConfigHeader header;
    private ProtoList<ConfigEntry> entries;

    public ConfigMessage() {
        // Starts from the shared empty list, so getEntriesList never yields null.
        this.entries = GeneratedMessage.emptyList();
    }

    @Override
    public final Object dispatchMethod(int operationNumber, Object arg0, Object arg1) {
        // Operation numbers are 1-based: 1 returns byte 1, 3 returns the message info, 4 a new
        // empty message, 5 a new builder and 6 the default instance. 2 and any number outside 1..6
        // return null.
        switch (operationNumber - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objectsProgram = {"", "", ConfigEntry.class, ""};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objectsProgram);
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final ConfigHeader getHeader() {
        ConfigHeader header = this.header;
        // An unset header reads as ConfigHeader's default instance rather than null.
        return header == null ? ConfigHeader.getDefaultInstance() : header;
    }

    public final List<ConfigEntry> getEntriesList() {
        // Returns the stored list itself, not a copy.
        return this.entries;
    }
}
