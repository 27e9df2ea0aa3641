/*
 * Checks HarmonyPalettes against its own computation: for each named harmony it builds LCh targets
 * from the centre colour by hue turns or chroma factors and expects the default swatch's colour
 * nearest each target by deltaE. It also checks sample editing: applying a harmony name resizes a
 * sample, and changing a later slot by hand turns it into a custom palette. The tests rely on the
 * default swatch after AppRun.launch having at least ten colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HarmonyPalettesTest {

    /** Hue turns of each standard harmony, in the order of its colours after the centre. */
    static final String[] HUE_HARMONIES = {"Analogous", "Complement", "Split complements", "Triadic", "Tetrad"};
    /**
     * Row h belongs to HUE_HARMONIES[h], and each entry is the degrees added to the centre hue;
     * Tetrad aims at centre+60, +180 and +240, giving four colours.
     */
    static final double[][] HUE_STEPS = {{30, -30}, {180}, {150, -150}, {120, -120}, {60, 180, 240}};
    /** Chroma factors of the monochromatic harmonies. */
    static final String[] CHROMA_HARMONIES = {"Monochromatic", "Monochromatic 5 colors"};
    /**
     * Factors scale the centre's chroma at the same lightness and hue; the final 0 of the
     * five-colour set aims at a grey of the same lightness.
     */
    static final double[][] CHROMA_STEPS = {{2 / 3.0, 1 / 3.0}, {3 / 4.0, 1 / 2.0, 1 / 4.0, 0}};

    /**
     * A linear scan by deltaE in Lab; the strict < keeps the earlier colour on ties, so harmonyFor
     * must break ties the same way for assertSame to pass.
     */
    static SwatchColor closest(List<SwatchColor> colors, HslColor target) {
        ColorPoint lab = ColorConverter.lchToLab(target);
        SwatchColor best = null;
        for (SwatchColor color : colors) {
            if (best == null || ColorConverter.deltaE(color.getLab(), lab) < ColorConverter.deltaE(best.getLab(), lab)) {
                best = color;
            }
        }
        return best;
    }

    @Test
    public void eachHarmonyTakesTheSwatchColoursClosestToItsSteps() {
        AppRun.launch();
        List<SwatchColor> colors = ColorcatchApplication.getInstance().getDefaultSwatch().getColors();
        // the reddest and the most violet colour, so that the hue turns wrap around 360
        SwatchColor low = colors.stream().min(Comparator.comparingDouble(c -> c.getLchColor().hue)).get();
        SwatchColor high = colors.stream().max(Comparator.comparingDouble(c -> c.getLchColor().hue)).get();
        for (SwatchColor centre : new SwatchColor[]{low, high}) {
            HslColor lch = centre.getLchColor();
            for (int h = 0; h < HUE_HARMONIES.length; h++) {
                List<SwatchColor> harmony = HarmonyPalettes.harmonyFor(HUE_HARMONIES[h], centre);
                assertEquals(HUE_STEPS[h].length + 1, harmony.size());
                // assertSame requires the harmony to hold the swatch's own instances, with the
                // centre first.
                assertSame(centre, harmony.get(0));
                for (int i = 0; i < HUE_STEPS[h].length; i++) {
                    // Adding 360 before % keeps negative turns in range: hue 10 with step -30
                    // gives (10 - 30 + 360) % 360 = 340.
                    HslColor target = new HslColor(lch.lightness, lch.chroma, (lch.hue + HUE_STEPS[h][i] + 360) % 360);
                    assertSame(HUE_HARMONIES[h] + " " + i, closest(colors, target), harmony.get(i + 1));
                }
            }
            for (int h = 0; h < CHROMA_HARMONIES.length; h++) {
                List<SwatchColor> harmony = HarmonyPalettes.harmonyFor(CHROMA_HARMONIES[h], centre);
                assertEquals(CHROMA_STEPS[h].length + 1, harmony.size());
                for (int i = 0; i < CHROMA_STEPS[h].length; i++) {
                    HslColor target = new HslColor(lch.lightness, lch.chroma * CHROMA_STEPS[h][i], lch.hue);
                    assertSame(CHROMA_HARMONIES[h] + " " + i, closest(colors, target), harmony.get(i + 1));
                }
            }
        }
        // A custom one-colour name yields just the centre, while an unknown name yields null
        // rather than an empty list.
        assertEquals(1, HarmonyPalettes.harmonyFor("Custom 1 color", low).size());
        assertEquals(null, HarmonyPalettes.harmonyFor("Unknown", low));
    }

    @Test
    public void applyingAHarmonyNameFillsAndTrimsTheSample() {
        AppRun.launch();
        List<SwatchColor> colors = ColorcatchApplication.getInstance().getDefaultSwatch().getColors();
        com.renrito.colorcatch.datamodel.ColorSample sample = com.renrito.colorcatch.datamodel.ColorSample.createEmpty(0);
        HarmonyPalettes.initCustomSample(sample, HarmonyPalettes.defaultCustomName());
        // Slot 1 is marked non-empty before the centre colour goes in.
        sample.getColorByPosition(1).setEmpty(false);
        HarmonyPalettes.applyHarmonyColors(sample, colors.get(3), 1);
        // Tetrad grows the sample to 4 colours, then Complement trims it to 2 and keeps the centre
        // in slot 1.
        HarmonyPalettes.applyHarmonyName(sample, "Tetrad", false);
        assertEquals(4, sample.getColorCount());
        HarmonyPalettes.applyHarmonyName(sample, "Complement", false);
        assertEquals(2, sample.getColorCount());
        assertSame(colors.get(3), sample.getColorByPosition(1).resolveSwatchColor());
        // a later slot changed by hand turns the harmony into a custom palette of that size
        HarmonyPalettes.applyHarmonyColors(sample, colors.get(9), 2);
        assertEquals(HarmonyPalettes.customHarmonyName(2), sample.getHarmony());
        assertSame(colors.get(9), sample.getColorByPosition(2).resolveSwatchColor());
    }
}
