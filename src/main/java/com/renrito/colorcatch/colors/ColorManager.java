/*
 * Lazy singleton whose colour conversions go straight to ColorConverter, from Lab to device RGB
 * and back. init creates the instance and raises the isLibraryLoaded flag.
 */
package com.renrito.colorcatch.colors;

import unnamed.ColorConverter;
import unnamed.ColorPoint;
import unnamed.RgbColor;

/**
 * Colour profile of the Nano sensor. Its native colour-management library is not available
 * here, so the profile runs on the JVM: the sensor RGB is taken as sRGB (D65) and converted
 * with ColorConverter.
 */
public class ColorManager {
    public static boolean isLibraryLoaded;
    private static ColorManager instance;

    public static void init() {
        getInstance();
        // Set without any check, so callers that read the flag after init always see true.
        isLibraryLoaded = true;
    }

    public static synchronized ColorManager getInstance() {
        if (instance == null) {
            instance = new ColorManager();
        }
        return instance;
    }

    /**
     * Device RGB of a Lab colour through the profile.
     */
    public RgbColor applyProfile(ColorPoint lab) {
        return ColorConverter.labToRgb(lab);
    }

    public ColorPoint toLab(RgbColor rgb) {
        return ColorConverter.rgbToLab(rgb);
    }
}
