package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for a stored setting of one id with its backing store; only the members the copies in unnamed use. */
public class SettingStore {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();
    public final Store store;

    public SettingStore(String id) {
        this.store = new Store(id);
    }

    public static class Store {
        public final String id;

        public Store(String id) {
            this.id = id;
        }

        public String readString() {
            return VALUES.get(id);
        }

        public void writeString(String value) {
            if (value == null) {
                VALUES.remove(id);
            } else {
                VALUES.put(id, value);
            }
        }
    }
}
