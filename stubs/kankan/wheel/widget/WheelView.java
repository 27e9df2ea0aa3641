/*
 * Extends LinearLayout and adds adapter views as children, where the library's WheelView is a View
 * drawing its items itself; a drag here jumps on release instead of scrolling and flinging.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;
import unnamed.WheelScrollListener;

/**
 * Stand-in for the android-wheel widget (kankan.wheel.widget.WheelView), which no registry serves:
 * a vertical wheel showing the items around the current one; a vertical drag moves the current
 * item by the number of item heights dragged. Only the members the app calls.
 */
public class WheelView extends LinearLayout {

    public WheelViewAdapter viewAdapter;
    public int currentItem;
    public int visibleItems = 5;
    public final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    public float touchStartY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        invalidateWheel(true);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Indexes outside the adapter's items are brought to the nearest one.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Clamps the index, while the library's WheelView ignores an out-of-range index on a
        // non-cyclic wheel; with no items this sets 0.
        currentItem = Math.max(0, Math.min(index, count - 1));
        invalidateWheel(false);
    }

    /**
     * Adds a listener told when a drag on the wheel starts and ends.
     */
    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Lays out the visible items again, the current one in the middle and fully opaque; cached
     * item views are dropped when clearCaches.
     */
    public void invalidateWheel(boolean clearCaches) {
        List<View> cached = new ArrayList<>();
        if (!clearCaches) {
            for (int i = 0; i < getChildCount(); i++) {
                cached.add(getChildAt(i));
            }
        }
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int first = Math.max(0, currentItem - visibleItems / 2);
        int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + visibleItems / 2);
        for (int i = first; i <= last; i++) {
            View item = viewAdapter.getItem(i, cached.isEmpty() ? null : cached.remove(0), this);
            if (item != null) {
                item.setAlpha(i == currentItem ? 1f : 0.4f);
                addView(item);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                for (WheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int itemHeight = getChildCount() == 0 ? 1 : Math.max(1, getChildAt(0).getHeight());
                setCurrentItem(currentItem + Math.round((touchStartY - event.getY()) / itemHeight));
                for (WheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return true;
        }
    }
}
