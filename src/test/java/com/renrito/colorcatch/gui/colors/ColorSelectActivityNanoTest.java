/*
 * Measures two colours with the test sensor on the colour screen. After connect calibrates against
 * white, each round sets the target, notes slot 1, presses the sensor button and waits until slot
 * 1 holds a different SwatchColor object. It then checks that the measurement lies within a deltaE
 * of 10 of the target's Lab value and that every closest-colour entry's distance is its deltaE
 * from the measured colour. The @After step unplugs the sensor so the app's transfer thread ends
 * before the next test.
 */
package com.renrito.colorcatch.gui.colors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.NanoUsb;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.ColorConverter;
import unnamed.ColorMatch;
import unnamed.ColorPoint;
import unnamed.RgbColor;

@RunWith(RobolectricTestRunner.class)
public class ColorSelectActivityNanoTest {

    @After
    public void unplug() throws InterruptedException {
        NanoUsb.unplug();
    }

    @Test
    public void sensorButtonMeasuresRedThenBlueIntoTheSample() {
        ColorcatchActivity main = AppRun.mainScreen();
        NanoUsb.connect(main);
        main.bottomNavigation.setSelectedItemId(2);
        ColorSelectActivity screen = AppRun.follow(AppRun.nextStarted(main, 5000));
        for (int target : new int[] {NanoUsb.RED, NanoUsb.BLUE}) {
            ColorPoint lab = ColorConverter.rgbToLab(new RgbColor(target));
            NanoUsb.sensor.setTarget(target);
            SwatchColor before = ColorSelectActivityTest.slot(1);
            NanoUsb.sensor.pressButton();
            // The wait compares references, so any new SwatchColor object in slot 1 ends it.
            NanoUsb.waitFor(() -> ColorSelectActivityTest.slot(1) != before, 20000);
            SwatchColor measured = ColorSelectActivityTest.slot(1);
            assertTrue(ColorConverter.deltaE(measured.getLab(), lab) < 10);
            // the closest colours listed are those of the measured colour
            List<ColorMatch> closest = ((ClosestColorsListView.ColorListAdapter) screen.closestColorsList.getAdapter()).orderedColors;
            assertFalse(closest.isEmpty());
            for (ColorMatch match : closest) {
                // The listed distance must match a fresh deltaE to within 1e-9, leaving room only
                // for floating-point rounding.
                assertTrue(Math.abs(ColorConverter.deltaE(match.swatchColor.getLab(), measured.getLab()) - match.distance) < 1e-9);
            }
        }
    }
}
