/*
 * Float geometry helpers for linear interpolation, Euclidean distance and the largest of four
 * values. The last two combine to give the farthest rectangle corner from a point.
 */
package unnamed;

public final class GeometryMath {

    /**
     * A weight of 0 gives start and 1 gives end. For example, lerp(10, 20, 0.25) = 10 * 0.75 + 20
     * * 0.25 = 12.5, and weights outside 0..1 extrapolate.
     */
    public static float lerp (float start , float end , float weight) {return start * (1 - weight) + end * weight;}

    public static float distance (float x1 , float y1 , float x2 , float y2) {
        // Math.hypot avoids overflow and underflow in the squared differences, and its double
        // result is narrowed to float.
        return (float) Math.hypot (x2 - x1 , y2 - y1);
    }

    public static float maxOfFour ( float x1 , float x2 , float x3 , float x4 ) {
        float res = x1;

        // x1 is kept only when it is strictly greater than all three others; otherwise the winner
        // is chosen among x2, x3 and x4, so ties go to a later argument. For example, (5, 5, 1, 1)
        // returns x2 and (2, 2, 2, 2) returns x4.
        if (!(x1 > x2) || !(x1 > x3) || !(x1 > x4)) {
            if (x2 > x3 && x2 > x4) res = x2;

            else if (x3 > x4) res = x3;

            else res = x4;
        }
        return res;
    }

    // Largest distance from (x, y) to a corner of the rectangle
    public static float maxSideLength (float x, float y, float left, float top, float right, float bottom) {
        return maxOfFour (
                distance(x, y, left, top),
                distance(x, y, right, top),
                distance(x, y, right, bottom),
                distance(x, y, left, bottom)
        );
    }
}
