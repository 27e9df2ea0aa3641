/*
 * Builds a popup in code: a white LinearLayout root inside a focusable PopupWindow, filled with
 * items and an optional header before show anchors it below a view. Each item is an icon, plus its
 * title in VERTICAL mode. Clicking an item sends its order of addition and its actionId to the
 * click listener, then dismisses the popup. Every way the window closes, by item click, outside
 * touch or dismiss, reaches the dismiss listener with the root view.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;

/**
 * Toolbox popup shown under a color button of the painting screen. Its ToolItems are laid out in
 * a column with their titles (VERTICAL, optionally under a header of the color) or in a row of
 * icons (HORIZONTAL). A click on an enabled item is reported with the item's action id and closes
 * the popup.
 */
public class QuickActionPopup implements Dismissable
{
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public final Activity activity;
    public final int orientation;
    public final LinearLayout rootView;
    public final PopupWindow window;
    /**
     * Number of items added so far, which is also the next item's position.
     */
    public int itemCount;
    public OnActionItemClickListener itemClickListener;
    public OnDismissListener dismissListener;

    public QuickActionPopup(Activity activity)
    {
        this(activity, VERTICAL);
    }

    public QuickActionPopup(Activity activity, int orientation)
    {
        this.activity = activity;
        this.orientation = orientation;
        rootView = new LinearLayout(activity);
        // Any value other than HORIZONTAL gives a column.
        rootView.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        rootView.setBackgroundColor(android.graphics.Color.WHITE);
        int padding = ColorScale.dpToPx(4.0f);
        rootView.setPadding(padding, padding, padding, padding);
        // Wraps its content and is focusable, so it takes input while open.
        window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Transparent, since the root view draws the white background itself.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // A touch outside the popup closes it, which also reaches the dismiss listener.
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                if (dismissListener != null)
                    dismissListener.onDismiss(rootView);
            }
        });
    }

    /**
     * Puts a header with the color's name on its own color above the items.
     */
    public void setHeaderColor(Color color)
    {
        SwatchColor swatchColor = color.getSwatchColor();
        TextView header = new TextView(activity);
        int padding = ColorScale.dpToPx(6.0f);
        header.setPadding(padding, padding, padding, padding);
        header.setText(swatchColor.getDisplayName());
        int rgb = android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue());
        header.setBackgroundColor(rgb);
        header.setTextColor(ColorSampleRenderer.getContrastTextColor(swatchColor));
        // Inserted at index 0, so it sits above the items even when added after them.
        rootView.addView(header, 0);
    }

    public void addItem(final ToolItem item)
    {
        // Positions count items only, from 0 in order of addition; the header never shifts them.
        final int position = itemCount++;
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = ColorScale.dpToPx(4.0f);
        itemView.setPadding(padding, padding, padding, padding);
        ImageView iconView = new ImageView(activity);
        iconView.setImageDrawable(item.icon);
        // The icon is a fixed 40 dp square in both orientations.
        itemView.addView(iconView, ColorScale.dpToPx(40.0f), ColorScale.dpToPx(40.0f));
        // Horizontal popups show icons only.
        if (orientation != HORIZONTAL)
        {
            TextView titleView = new TextView(activity);
            titleView.setText(item.title);
            titleView.setPadding(padding, 0, padding, 0);
            titleView.setEnabled(item.enabled);
            itemView.addView(titleView);
        }
        // The icon's state list shows the tool as disabled or as the current one.
        itemView.setEnabled(item.enabled);
        iconView.setEnabled(item.enabled);
        iconView.setSelected(item.selected);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A disabled item ignores the click and keeps the popup open.
                if (!item.enabled)
                    return;
                if (itemClickListener != null)
                    itemClickListener.onItemClick(QuickActionPopup.this, position, item.actionId);
                // Dismissed after the listener returns, so the listener runs while the popup is
                // still open.
                dismiss();
            }
        });
        rootView.addView(itemView);
    }

    public void show(View anchor)
    {
        window.showAsDropDown(anchor);
    }

    @Override
    public void dismiss()
    {
        window.dismiss();
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener)
    {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener)
    {
        dismissListener = listener;
    }

    public interface OnActionItemClickListener
    {
        void onItemClick(QuickActionPopup source, int pos, int actionId);
    }

    public interface OnDismissListener
    {
        void onDismiss(View view);
    }
}
