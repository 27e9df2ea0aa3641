/*
 * Checks SwatchManager.installSwatch against a hand-written swatch file: header lines, then
 * semicolon-separated colour rows. install runs installSwatch with status 1 and hash test_hash and
 * reads the swatch back by server id; color looks a colour up by code and fails unless exactly one
 * matches. Each test uses its own server id, 9001 or 9002.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwatchManagerTest {

    /**
     * In order: logo path, name, shop link, an empty line, version, category, in-app id; the
     * import path keeps only the file name, test_logo.png.
     */
    static final String HEADER = "logos/test_logo.png\nTest Swatch\nhttps://shop.example/test\n\n7\nPaint\ninapp.test\n";
    // RGB;-;-;RGB levels;LAB;extras;code(*-)name($-)suffix;page;order/colours;count;image;-;(*-)page(*-)image;Nano;Nano2
    static final String FILE = HEADER
            + "10;20;30;-;-;11;21;31;50.0;1.0;-2.0;-;-;-;-;T-1(*-)Blue($-)Light;1;3/2;-;tex.png;-;(*-)Blues(*-)blues.png;1.5;2.5;3.5;4.5;5.5;6.5\n"
            + "40;50;60;-;-;255;255;255;-;-;-;-;-;-;-;T-2(*-)White;1;-;-;;-;\n"
            + "x;y;z;-;-;1;2;3;20.0;0.0;0.0;1;2;3;4;T-3(*-)Dark;2;0/1;5;;-;-\n"
            + "too;short;line\n";

    static Swatch install(String data, int id) {
        // Status 1 marks the swatch installed; the second test sets 2 for a temporary one.
        SwatchManager.installSwatch(data, id, 1, "test_hash");
        return Swatch.findByServerId(id);
    }

    static SwatchColor color(Swatch swatch, String code) {
        List<SwatchColor> found = swatch.findColorsByCode(code);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The header lines, the pages and each column of the colour rows land in the swatch. */
    @Test
    public void installSwatchParsesHeaderPagesAndColourColumns() {
        Swatch swatch = install(FILE, 9001);
        assertEquals("Test Swatch", swatch.getName());
        assertEquals("https://shop.example/test", swatch.getShopUrl());
        assertEquals(7, (int) swatch.getVersion());
        assertEquals("Paint", swatch.getCategory());
        assertEquals("inapp.test", swatch.getInappId());
        assertEquals("test_logo.png", swatch.getImportPath());
        assertEquals("test_hash", swatch.getHash());
        assertEquals(1, (int) swatch.getStatus());
        // Both flags are set because T-1 carries six Nano values, three per set: 1.5 to 3.5 and
        // 4.5 to 6.5.
        assertTrue(swatch.getHasNanoColors() && swatch.getHasNanoColorsSecondary());

        List<SwatchPage> pages = swatch.getPages();
        assertEquals(2, pages.size());
        // The list order isn't relied on; page 1 is picked by its number.
        SwatchPage first = pages.get(0).getPageNumber() == 1 ? pages.get(0) : pages.get(1);
        assertEquals("Blues", first.getPageName());
        assertEquals("blues.png", first.getImageURL());
        // T-1's 3/2 gives the page a count of 2 and T-1 position 3.
        assertEquals(2, (int) first.getNumberOfColors());
        assertEquals(3, swatch.getColors().size());

        SwatchColor a = color(swatch, "T-1");
        assertEquals("Blue", a.getName());
        // The ($-) marker splits name from suffix, and the description joins them with a space.
        assertEquals("Blue Light", a.getDescription());
        assertEquals(10, (int) a.getChannelOne());
        assertEquals(11, (int) a.getRgbRed());
        assertEquals(50.0, a.getLabL(), 1e-9);
        assertEquals(1.5, a.getCoordX(), 1e-9);
        assertEquals(6.5, a.getCoord2Z(), 1e-9);
        assertEquals(3, (int) a.getPosition());
        assertEquals("tex.png", a.getImageFileName());
        assertEquals(first.getId().longValue(), a.getSwatchPageId());

        // No LAB: computed from the RGB levels; no order: the next one on the page; no Nano values
        SwatchColor b = color(swatch, "T-2");
        // White 255, 255, 255 gives L of about 100, within 0.5.
        assertEquals(100.0, b.getLabL(), 0.5);
        // With no order T-2 takes the next position after T-1's 3, which is 4.
        assertEquals(4, (int) b.getPosition());
        assertEquals(0.0, b.getCoordX(), 1e-9);

        // A new page restarts the order; unreadable RGB becomes black
        SwatchColor c = color(swatch, "T-3");
        // T-3's 0/1 sets position 0 on page 2, whose page column is "-", so the page has no name.
        assertEquals(0, (int) c.getPosition());
        assertEquals(0, (int) c.getChannelOne());
        // The extras 1;2;3;4 put 4 in extra four.
        assertEquals(4, (int) c.getExtraFour());
        assertEquals(2, (int) c.getPage().getPageNumber());
        assertNull(c.getPage().getPageName());
    }

    /** An installed swatch is never overwritten; a temporary one (status 2) is replaced. */
    @Test
    public void installSwatchKeepsAnInstalledSwatchAndReplacesATemporaryOne() {
        Swatch swatch = install(FILE, 9002);
        // Same server id while the stored copy has status 1: the reinstall changes nothing.
        install(FILE.replace("Test Swatch", "Other"), 9002);
        assertEquals("Test Swatch", Swatch.findByServerId(9002).getName());

        swatch.setStatus(2);
        swatch.update();
        install(FILE.replace("Test Swatch", "Other"), 9002);
        assertEquals("Other", Swatch.findByServerId(9002).getName());
        // Exactly one row with id 9002 remains, so the temporary swatch is replaced, not joined by
        // a second.
        assertEquals(1, ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder()
                .where(com.renrito.colorcatch.datamodel.SwatchDao.Properties.SwatchServerID.eq(9002)).count());
    }
}
