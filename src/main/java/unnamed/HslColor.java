/*
 * Plain mutable holder of LCh components. The no-argument constructor leaves all three at zero.
 */
package unnamed;

/**
 * A CIE LCh colour: lightness, chroma and hue in degrees.
 */
public class HslColor {
    public double lightness, chroma, hue;

    public HslColor() {
    }

    public HslColor(double lightness, double chroma, double hue) {
        this.lightness = lightness;
        this.chroma = chroma;
        this.hue = hue;
    }
}
