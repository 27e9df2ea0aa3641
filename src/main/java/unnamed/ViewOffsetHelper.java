package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

// Y-axis is down, X-axis is right.
public class ViewOffsetHelper {

    public final View view;

    public int layoutTop;

    public int layoutLeft;

    public int offsetTop;

    public int offsetLeft;

    public boolean verticalOffsetEnabled = true;

    public boolean horizontalOffsetEnabled = true;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Moves the view by the difference between the wanted offset and its current distance from the
     * recorded layout position. Calling it twice in a row moves nothing the second time.
     */
    public void updateOffsets() {
        // Remaining distance between the wanted offset and the current offset from the layout position
        int topDiff = offsetTop - (view.getTop() - layoutTop);
        // Translate on the Y axis by delta
        ViewCompat.offsetTopAndBottom(view, topDiff);

        int leftDiff = offsetLeft - (view.getLeft() - layoutLeft);
        ViewCompat.offsetLeftAndRight(view, leftDiff);
    }

    /**
     * Returns true only when the offset changed and was applied; a disabled axis or an unchanged
     * value leaves the view alone.
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (verticalOffsetEnabled && offsetTop != offset) {
            offsetTop = offset;
            updateOffsets();
            return true;
        }
        return false;
    }

    public boolean setLeftAndRightOffset(int offset) {
        if (horizontalOffsetEnabled && offsetLeft != offset) {
            offsetLeft = offset;
            updateOffsets();
            return true;
        }
        return false;
    }

    /**
     * Records the view's current top and left as its layout position.
     */
    public void recordLayout() {
        // Must be called after each layout, before offsets are applied, or updateOffsets measures
        // from a stale origin.
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
    }

    /**
     * Get the current vertical offset.
     */
    public int getTopAndBottomOffset() {
        return offsetTop;
    }
}
