/*
 * Checks how flavour booleans choose the main pager's tabs. tabs builds a Resources whose
 * getBoolean answers from a map of overridden ids and falls back to the real values, hands it to
 * NavigationPagerAdapter.buildTabs through a ContextWrapper, and reads the tags back by key 0, 1,
 * 2 and so on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationPagerAdapterTest {

    /** The tab tags, in pager order, for the flavour with the given bools changed. */
    static List<String> tabs(Object... bools) {
        Map<Integer, Boolean> changed = new HashMap<>();
        // bools alternates id and value, so tabs(R.bool.has_nano, false, R.bool.show_about, false)
        // gives a map of two entries; an odd count throws on bools[i + 1].
        for (int i = 0; i < bools.length; i += 2) {
            changed.put((Integer) bools[i], (Boolean) bools[i + 1]);
        }
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        @SuppressWarnings("deprecation")
        Resources flavour = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return changed.containsKey(id) ? changed.get(id) : super.getBoolean(id);
            }
        };
        HashMap<Integer, NavigationPagerAdapter.NavItem> items = NavigationPagerAdapter.buildTabs(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return flavour;
            }
        });
        List<String> tags = new ArrayList<>();
        // Reads the map by keys 0 to size - 1, which needs buildTabs to number the positions
        // without gaps; a gap gives a null item and a NullPointerException on .tag.
        for (int i = 0; i < items.size(); i++) {
            tags.add(items.get(i).tag);
        }
        return tags;
    }

    /** The flavour bools choose the tabs; past five, "more" takes the fifth place. */
    @Test
    public void flavourChoosesTheTabsAndMoreTakesTheFifthPlace() {
        assertEquals(Arrays.asList("projects_tab", "my_colors_tab", "nano_tab", "directories_tab", "more_tab",
                "about_tab", "tuto_tab"), tabs());
        assertEquals(Arrays.asList("color_design_tab", "my_colors_tab", "nano_tab", "directories_tab", "more_tab",
                "about_tab", "tuto_tab"), tabs(R.bool.color_design_type, true));
        // Hiding projects leaves five tabs, so no more tab appears; the next case has only four.
        assertEquals(Arrays.asList("my_colors_tab", "nano_tab", "directories_tab", "about_tab", "tuto_tab"),
                tabs(R.bool.show_projects_tab, false));
        assertEquals(Arrays.asList("projects_tab", "my_colors_tab", "directories_tab", "tuto_tab"),
                tabs(R.bool.has_nano, false, R.bool.show_about, false));
    }
}
