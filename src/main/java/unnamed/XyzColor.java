/*
 * Mutable holder of X, Y and Z; the values are not range-checked.
 */
package unnamed;

/**
 * A CIE XYZ colour, scaled so that white has Y = 100.
 */
public class XyzColor {
    public double x, y, z;

    public XyzColor(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
