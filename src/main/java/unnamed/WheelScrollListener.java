/*
 * Callbacks a WheelView user implements to learn when a scroll begins and ends.
 */
package unnamed;

import kankan.wheel.widget.WheelView;

/**
 * Listener told when the user starts and stops scrolling a wheel.
 */
public interface WheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
