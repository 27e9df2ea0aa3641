/*
 * Decides which navigation tabs the app shows, from its package name and boolean resources, and
 * serves them to a ViewPager2 and a navigation menu. buildTabs fills a map from position to
 * NavItem with keys running from 0 without gaps; createFragment turns the tab at a position into a
 * fragment by its tag, and populateMenu adds the tabs at positions 0 to 4 as menu items. When
 * there are more than five tabs, a "more" tab is put at position 4 and the tabs it displaces move
 * up by one, so buildTabList can return the tabs from position 5 on as an overflow list.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.davies_colorgram.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NavigationPagerAdapter extends FragmentStateAdapter {
    /**
     * Built once in the constructor; its size is the page count.
     */
    public final HashMap<Integer, NavItem> tabs;

    public NavigationPagerAdapter(@NonNull FragmentActivity fragmentActivity, Context context) {
        super(fragmentActivity);
        this.tabs = buildTabs(context);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Throws NullPointerException for a position without a tab.
        NavItem currFragmentTab = Objects.requireNonNull(tabs.get(position));
        // The fragment is chosen by tag only; the NavItem's fragmentClass is not used here.
        switch (currFragmentTab.tag) {
            case "nano_tab":
                // The factory receives the 1-based tab number.
                return NanoFragmentFactory.newInstance(position + 1);

            case "my_colors_tab":
                return new ColorsFragment();

            case "products_tab":
                return new ProductsTabFragment();

            case "color_design_tab":
                return new ColorDesignTabFragment();

            case "projects_tab":
                return new ProjectsTabFragment();

            case "directories_tab":
                return new DirectoriesTabFragment();

            case "tuto_tab":
                return new TutorialTabFragment();

            case "about_tab":
                return new AboutTabFragment();

            case "more_tab":
                return new MoreTabFragment();

            default:
                return null;
        }
    }

    public Menu populateMenu(Menu childMenu) {
        for (Map.Entry<Integer, NavItem> entry : tabs.entrySet()) {
            // only the first five tabs go into the bottom navigation menu
            if (entry.getKey() < 5) {
                // Item id and order are both the tab position, so a selected item's id can be used
                // directly as the pager position.
                childMenu.add(Menu.NONE, entry.getKey(), entry.getKey(), entry.getValue().title)
                        .setIcon(entry.getValue().iconRes);
            }
        }
        return childMenu;
    }


    @Override
    public int getItemCount() {
        // Includes the tabs at position 5 and above, so they exist as pages even though they are
        // not in the menu.
        return tabs.size();
    }

    public static HashMap<Integer, NavItem> buildTabs(Context packageContext) {
        HashMap<Integer, NavItem> existingTabs = new HashMap<>();

        // Next free position; each added tab takes it and then increments it, which keeps the keys
        // contiguous.
        int fragmentCount = 0;

        //Conditional display depending on app context
        if (packageContext.getPackageName().contains("com.renrito.dold")) {
            // Only builds whose package name contains the given prefix get the products tab, and
            // it then takes position 0.
            existingTabs.put(fragmentCount, new NavItem("products_tab",
                    packageContext.getString(R.string.main_product), ProductsTabFragment.class,
                    R.drawable.ic_tab_products
            ));
            fragmentCount++;
        }


        // With a non-empty harmonies array and color_design_type false, the projects tab is added
        // only if show_projects_tab is set; in every other case the color design tab is added
        // instead.
        if (packageContext.getResources().getStringArray(R.array.harmonies_array).length != 0 && !packageContext.getResources().getBoolean(R.bool.color_design_type)) {
            if (packageContext.getResources().getBoolean(R.bool.show_projects_tab)) {
                existingTabs.put(fragmentCount, new NavItem("projects_tab",
                        packageContext.getString(R.string.main_projects), ProjectsTabFragment.class,
                        R.drawable.ic_tab_projects
                ));
                fragmentCount++;
            }
        } else {
            existingTabs.put(fragmentCount, new NavItem("color_design_tab",
                    packageContext.getString(R.string.colordesign_color_design), ColorDesignTabFragment.class,
                    R.drawable.ic_tab_color_design
            ));

            if (packageContext.getResources().getStringArray(R.array.harmonies_array).length == 0) {
                // Changes state on the application singleton, and does so on every call to
                // buildTabs, including those made by buildTabList.
                ColorcatchApplication.getInstance().imageLoaderReady = true;
            }
            fragmentCount++;
        }

        // The my colors tab is added unconditionally, so the map has at least one entry.
        existingTabs.put(fragmentCount, new NavItem("my_colors_tab",
                packageContext.getString(R.string.main_my_colors), ColorsFragment.class,
                R.drawable.ic_tab_my_colors
        ));
        fragmentCount++;

        if (packageContext.getResources().getBoolean(R.bool.has_nano) && packageContext.getResources().getBoolean(R.bool.show_nano_tab)) {
            existingTabs.put(fragmentCount, new NavItem("nano_tab",
                    packageContext.getString(R.string.main_nano), ColorSelectActivity.class,
                    R.drawable.ic_tab_nano
            ));
            fragmentCount++;
        }

        if (packageContext.getResources().getBoolean(R.bool.show_directories)) {
            existingTabs.put(fragmentCount, new NavItem("directories_tab",
                    packageContext.getString(R.string.main_directories), DirectoriesTabFragment.class,
                    R.drawable.ic_tab_directories
            ));
            fragmentCount++;
        }
        if (packageContext.getResources().getBoolean(R.bool.show_about)) {
            existingTabs.put(fragmentCount, new NavItem("about_tab",
                    packageContext.getString(R.string.main_about), AboutTabFragment.class,
                    R.drawable.ic_tab_about
            ));
            fragmentCount++;
        }
        if (packageContext.getResources().getBoolean(R.bool.show_tuto_video)) {
            existingTabs.put(fragmentCount, new NavItem("tuto_tab",
                    packageContext.getString(R.string.main_tutorial), TutorialTabFragment.class,
                    R.drawable.ic_tab_tutorial
            ));
            fragmentCount++;
        }

        // With seven tabs at 0 to 6, the loop moves 6 to 7, 5 to 6 and 4 to 5, then the more tab
        // takes 4, leaving eight contiguous keys from 0 to 7.
        if (existingTabs.size() > 5) {
            // move the last tabs into a "more" tab + its overflow menu
            for (int i = existingTabs.size() - 1; i >= 4; i--) {
                // Walking down from the highest key means each move lands on a key already
                // vacated, so no tab is overwritten; the start index is computed once, before any
                // entry is added.
                existingTabs.put(i + 1, existingTabs.get(i));
                existingTabs.remove(i);
            }
            // createFragment builds this tab's fragment from its more_tab tag, not from the class
            // given here.
            existingTabs.put(4, new NavItem("more_tab",
                    packageContext.getString(R.string.global_other), AboutTabFragment.class,
                    R.drawable.ic_baseline_more_horiz_24));
        }

        return existingTabs;
    }
    public static List<NavItem> buildTabList(Context context) {
        // Rebuilds the tabs from the context rather than reading an adapter's map, then returns
        // those at positions 5 and above in order; with five tabs or fewer the list is empty.
        HashMap<Integer, NavItem> hashMap = buildTabs(context);
        List<NavItem> toReturn = new ArrayList<>();
        for (int i = 5; i < hashMap.size(); i++) {
            toReturn.add(getTab(hashMap, i));
        }
        return toReturn;
    }

    public static NavItem getTab(HashMap<Integer, NavItem> tabs, Integer index) {
        // An index equal to the size has no key either, so HashMap.get returns null for it as
        // well.
        if (index > tabs.size()) {
            return null;
        } else {
            return tabs.get(index);
        }
    }

    /**
     * One tab: the tag picks the fragment in createFragment, while title and iconRes label the
     * menu item.
     */
    public static class NavItem {
        public final String tag;
        public final String title;
        public final Class<?> fragmentClass;
        public final int iconRes;

        public NavItem(String tag, String title, Class<?> fragmentClass, int iconRes) {
            this.tag = tag;
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.iconRes = iconRes;
        }
    }
}
