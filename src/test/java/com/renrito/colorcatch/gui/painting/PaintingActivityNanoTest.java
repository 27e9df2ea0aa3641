/*
 * Drives the painting screen with a simulated USB colour sensor. After the sensor is connected and
 * the screen returns from calibration, a scan of a red and blue surface must yield two clusters
 * near those colours. The main cluster must also land in the selected palette slot.
 */
package com.renrito.colorcatch.gui.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.NanoUsb;
import com.renrito.colorcatch.datamodel.SwatchColor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.ColorCluster;
import unnamed.ColorConverter;
import unnamed.ColorPoint;
import unnamed.RgbColor;

@RunWith(RobolectricTestRunner.class)
public class PaintingActivityNanoTest {

    @After
    public void unplug() throws InterruptedException {
        // Unplugs the simulated sensor after every test, so the next test starts without it.
        NanoUsb.unplug();
    }

    static double distance(ColorCluster cluster, int rgb) {
        // Colour difference between a cluster and a packed RGB value, with both converted to Lab
        // first; the checks accept anything under 15.
        return ColorConverter.deltaE(ColorConverter.rgbToLab(new RgbColor(cluster.r, cluster.g, cluster.b)),
                ColorConverter.rgbToLab(new RgbColor(rgb)));
    }

    @Test
    public void surfaceOfTwoColoursGivesThemAsMainColours() throws Exception {
        PaintingActivity painting = PaintingActivityTest.openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        NanoUsb.waitFor(painting::canUsePainting, 10000);
        NanoUsb.connect(painting);
        // back from the calibration to the painting screen
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(painting);
        NanoUsb.sensor.setTargets(NanoUsb.RED, NanoUsb.BLUE);
        NanoUsb.sensor.pressButton();
        // The task field is set once colours are computed, and buttonHeld clears when the press
        // ends. The 30 s limit leaves room for the background clustering.
        NanoUsb.waitFor(() -> painting.computeColorsTask != null && !painting.buttonHeld, 30000);

        List<ColorCluster> clusters = painting.computeColorsTask.clusters;
        assertEquals(2, clusters.size());
        // Cluster order isn't fixed, so the cluster nearer red is paired with red and the other
        // with blue.
        boolean redFirst = distance(clusters.get(0), NanoUsb.RED) < distance(clusters.get(1), NanoUsb.RED);
        assertTrue(distance(clusters.get(redFirst ? 0 : 1), NanoUsb.RED) < 15);
        assertTrue(distance(clusters.get(redFirst ? 1 : 0), NanoUsb.BLUE) < 15);
        // the main colour goes into the selected slot of the palette
        SwatchColor chosen = app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition).getSwatchColor();
        // Cluster 0 is taken as the main colour.
        ColorPoint main = ColorConverter.rgbToLab(new RgbColor(clusters.get(0).r, clusters.get(0).g, clusters.get(0).b));
        assertTrue(ColorConverter.deltaE(chosen.getLab(), main) < 15);
    }
}
