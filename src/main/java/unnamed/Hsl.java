/*
 * Plain holder of the three HSL components, with no checks.
 */
package unnamed;

/**
 * An HSL colour: hue in degrees, saturation and lightness in 0..1.
 */
public class Hsl {
    public double hue, saturation, lightness;
}
