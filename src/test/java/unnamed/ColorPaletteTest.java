/*
 * Checks that a new ColorPalette reports no name, and that it reports one after the static setName
 * call gives it one.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorPaletteTest {

    @Test
    public void aPaletteHasANameOnceOneIsSet() {
        ColorPalette palette = new ColorPalette();
        assertFalse(palette.hasName());
        ColorPalette.setName(palette, "Garden");
        assertTrue(palette.hasName());
    }
}
