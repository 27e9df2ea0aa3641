package unnamed;

/**
 * Holds a globally shared color texture instance.
 */
public final class SharedTextureHolder {
    /**
     * Single shared instance, null until assigned; it is accessed without synchronization.
     */
    public static ColorTexture texture;
}
