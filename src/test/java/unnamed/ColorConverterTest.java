/*
 * Checks ColorConverter's conversions between RGB, Lab, HSL and LCh against reference values and
 * round trips, then checks that deltaE is symmetric, zero on identical colours and matches
 * CIEDE2000 reference pairs. Sorting ColorMatch objects built from these distances must put the
 * closest colour first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ColorConverterTest {

    /**
     * Compares each component within 0.01: lightness as L*, greenRed as a*, blueYellow as b*.
     */
    static void assertLab(double l, double a, double b, ColorPoint lab) {
        assertEquals(l, lab.lightness, 0.01);
        assertEquals(a, lab.greenRed, 0.01);
        assertEquals(b, lab.blueYellow, 0.01);
    }

    /**
     * A round trip must land within 0.01 of each input channel.
     */
    static void assertRgb(RgbColor expected, RgbColor actual) {
        assertEquals(expected.red, actual.red, 0.01);
        assertEquals(expected.green, actual.green, 0.01);
        assertEquals(expected.blue, actual.blue, 0.01);
    }

    @Test
    public void rgbToLabAndBack() {
        assertLab(53.24, 80.09, 67.20, ColorConverter.rgbToLab(new RgbColor(255, 0, 0)));
        assertLab(100, 0, 0, ColorConverter.rgbToLab(new RgbColor(255, 255, 255)));
        assertLab(0, 0, 0, ColorConverter.rgbToLab(new RgbColor(0, 0, 0)));
        RgbColor blue = new RgbColor(32, 96, 192);
        assertRgb(blue, ColorConverter.labToRgb(ColorConverter.rgbToLab(blue)));
        // out of gamut Lab values are clipped to 0..255
        RgbColor clipped = ColorConverter.labToRgb(new ColorPoint(50, 120, -120));
        assertTrue(clipped.red <= 255 && clipped.green >= 0 && clipped.blue <= 255);
    }

    @Test
    public void rgbToHslAndBack() {
        // Hue is in degrees and saturation and lightness in 0..1; pure red gives 0, 1 and 0.5.
        Hsl red = ColorConverter.rgbToHsl(new RgbColor(255, 0, 0));
        assertEquals(0, red.hue, 1e-9);
        assertEquals(1, red.saturation, 1e-9);
        assertEquals(0.5, red.lightness, 1e-9);
        // 0,128,0 has only a green channel, so its hue is 120 whatever its lightness.
        assertEquals(120, ColorConverter.rgbToHsl(new RgbColor(0, 128, 0)).hue, 1e-9);
        assertEquals(240, ColorConverter.rgbToHsl(new RgbColor(0, 0, 255)).hue, 1e-9);
        // Equal channels give zero saturation; hue is undefined there and is not checked.
        Hsl grey = ColorConverter.rgbToHsl(new RgbColor(128, 128, 128));
        assertEquals(0, grey.saturation, 1e-9);
        RgbColor colour = new RgbColor(200, 120, 40);
        assertRgb(colour, ColorConverter.hslToRgb(ColorConverter.rgbToHsl(colour)));
    }

    @Test
    public void labToLchAndBack() {
        ColorPoint red = ColorConverter.rgbToLab(new RgbColor(255, 0, 0));
        // HslColor holds LCh here: chroma is sqrt(80.09² + 67.20²) ≈ 104.55, and hue is
        // atan2(67.20, 80.09) ≈ 40 degrees.
        HslColor lch = ColorConverter.labToLch(red);
        assertEquals(53.24, lch.lightness, 0.01);
        assertEquals(104.55, lch.chroma, 0.01);
        assertEquals(39.999, lch.hue, 0.01);
        // a negative angle is turned into 0..360
        assertEquals(270, ColorConverter.labToLch(new ColorPoint(50, 0, -20)).hue, 1e-9);
        assertLab(53.24, 80.09, 67.20, ColorConverter.lchToLab(lch));
    }

    @Test
    public void deltaEIsCiede2000AndOrdersTheMatches() {
        ColorPoint a = new ColorPoint(50, 2.6772, -79.7751);
        ColorPoint b = new ColorPoint(50, 0, -82.7485);
        // This pair's CIEDE2000 distance is 2.0425, within 1e-4.
        assertEquals(2.0425, ColorConverter.deltaE(a, b), 1e-4);
        assertEquals(ColorConverter.deltaE(a, b), ColorConverter.deltaE(b, a), 1e-12);
        assertEquals(0, ColorConverter.deltaE(a, a), 1e-12);
        // another CIEDE2000 reference pair, across the a*/b* hue turn
        assertEquals(4.3065, ColorConverter.deltaE(new ColorPoint(50, 2.5, 0), new ColorPoint(50, 0, -2.5)), 1e-4);

        ColorPoint red = ColorConverter.rgbToLab(new RgbColor(255, 0, 0));
        List<ColorMatch> matches = new ArrayList<>();
        for (RgbColor rgb : Arrays.asList(new RgbColor(0, 0, 255), new RgbColor(250, 10, 10), new RgbColor(200, 40, 40))) {
            // The colour is null because only distance matters for sorting here.
            matches.add(new ColorMatch(null, ColorConverter.deltaE(red, ColorConverter.rgbToLab(rgb))));
        }
        // Sorts ascending by distance: 250,10,10 comes first with under 3, 200,40,40 second, and
        // blue last with over 50.
        Collections.sort(matches);
        assertTrue(matches.get(0).distance < 3);
        assertTrue(matches.get(1).distance < matches.get(2).distance);
        assertTrue(matches.get(2).distance > 50);
    }
}
