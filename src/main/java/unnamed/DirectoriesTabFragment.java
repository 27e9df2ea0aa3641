/*
 * Inflates the tab's layout and adds no behaviour of its own.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renrito.davies_colorgram.R;

/**
 * Directories tab: one button per company type; each is tagged "companyType-viewType" and handled
 * by the main activity's onViewClick.
 */
public class DirectoriesTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.directories_tab, container, false);
    }
}
