/*
 * Base for wheel adapters that show text. Subclasses supply getItemsCount and getItemText, and
 * getItem inflates or reuses an item view and writes the text into it. itemTextResource selects
 * the TextView inside the item layout, or is 0 when the whole item is the TextView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Wheel adapter whose items are a layout holding a text view filled with getItemText.
 */
public abstract class TextWheelAdapter implements WheelViewAdapter {

    public final Context context;
    public final int itemResource;
    public int itemTextResource;

    /**
     * @param itemResource     layout of an item
     * @param itemTextResource id of the item's text view, 0 when the layout is the text view
     */
    public TextWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An index outside 0 to getItemsCount() - 1 gives null instead of a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A cached view is reused as it is, so it has to come from the same itemResource.
        View view = cachedView != null ? cachedView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        // With itemTextResource 0, the layout's root has to be a TextView, or this cast throws
        // ClassCastException.
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        textView.setText(getItemText(index));
        return view;
    }
}
