/*
 * Immutable holder that pairs an index with an x and y position.
 */
package unnamed;

public class ColorSample2 {
    public final int index;
    public final float x, y;

    public ColorSample2(int index, float x, float y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }
}
