/*
 * Immutable pair of a swatch colour and a number; the ordering looks at the number alone.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.SwatchColor;

/**
 * A swatch colour with its distance to a searched colour; sorts nearest first.
 */
public class ColorMatch implements Comparable<ColorMatch> {
    public final SwatchColor swatchColor;
    public final double distance;

    public ColorMatch(SwatchColor swatchColor, double distance) {
        this.swatchColor = swatchColor;
        this.distance = distance;
    }

    @Override
    public int compareTo(ColorMatch other) {
        // Double.compare orders NaN after every number and -0.0 before 0.0; matches with equal
        // distance compare as 0.
        return Double.compare(distance, other.distance);
    }
}
