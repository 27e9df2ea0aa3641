package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter base of the android-wheel widget (kankan.wheel), which no registry
 * serves: the items a WheelView shows. Only the members the app calls.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * @return the view of the item at index, built or refilled from cachedView
     */
    View getItem(int index, View cachedView, ViewGroup parent);
}
