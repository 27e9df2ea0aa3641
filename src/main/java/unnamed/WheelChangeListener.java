package unnamed;

import kankan.wheel.widget.WheelView;

/**
 * Listener for changes of a wheel's current item.
 */
public interface WheelChangeListener {

    /**
     * @param wheel    the wheel view whose state has changed
     * @param oldValue the previous value
     * @param newValue the new value
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
