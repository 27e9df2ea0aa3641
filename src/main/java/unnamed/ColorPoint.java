/*
 * Plain mutable holder with public fields; the empty constructor leaves all three at 0, which is
 * black (L* 0).
 */
package unnamed;

/**
 * A CIE Lab colour: lightness L* (0..100), greenRed a* and blueYellow b*.
 */
public class ColorPoint {
    public double lightness, greenRed, blueYellow;

    public ColorPoint() {
    }

    public ColorPoint(double lightness, double greenRed, double blueYellow) {
        this.lightness = lightness;
        this.greenRed = greenRed;
        this.blueYellow = blueYellow;
    }
}
