/*
 * Record of a cache item: two nullable keys, a creation time, a size in bytes and an immutable
 * flag, all fixed at construction. The dirty flag is the only state that can change.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class CacheEntry {
    @Nullable
    public final String key;

    @Nullable
    public final String secondaryKey;
    public final long creationTime;

    /**
     * Always false when an entry is created; any later change is up to the code holding the entry.
     */
    public boolean dirty;

    public final boolean immutable;

    public final long sizeBytes;

    /**
     * Short form for an entry that is not immutable and has a recorded size of 0.
     */
    public CacheEntry(@Nullable String key, @Nullable String secondaryKey, long creationTime) {
        this(key, secondaryKey, creationTime, false, 0L);
    }

    public CacheEntry(
            @Nullable String key,
            @Nullable String secondaryKey,
            long creationTime,
            boolean immutable,
            long sizeBytes) {
        this.key = key;
        this.secondaryKey = secondaryKey;
        this.creationTime = creationTime;
        this.dirty = false;
        this.immutable = immutable;
        this.sizeBytes = sizeBytes;
    }
}
