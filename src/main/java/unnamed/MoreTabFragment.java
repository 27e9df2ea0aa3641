/*
 * Builds a plain ListView of the titles returned by NavigationPagerAdapter.buildTabList. A tap on
 * row i moves the host activity's pager to page 5 + i.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "More" tab: lists the tabs past the bottom navigation (positions 5 and up); a tap shows one.
 */
public class MoreTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> titles = new ArrayList<>();
        // Rows follow the order of buildTabList, and that order decides which pager page each row
        // opens.
        for (NavigationPagerAdapter.NavItem item : NavigationPagerAdapter.buildTabList(requireContext())) {
            titles.add(item.title);
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) ->
                ((ColorcatchActivity) requireActivity()).viewPager.setCurrentItem(5 + position, false));
        return listView;
    }
}
