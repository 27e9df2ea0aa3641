package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the measurement flag registry (obfuscated in play-services-measurement-impl); only the members the copies in unnamed use. */
public final class FlagRegistry {
    public static final List<FlagCache> flags = new ArrayList<>();
    public static FlagCache<Long> longFlag;
    public static FlagCache<Long> longCache;

    public static List<FlagCache> getFlags() {
        return flags;
    }
}
