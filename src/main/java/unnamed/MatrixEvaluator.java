/*
 * Animator evaluator that blends two matrices element by element. It copies both matrices into
 * scratch arrays, interpolates each of the nine values linearly and writes the result into a
 * Matrix owned by the evaluator.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix result = new Matrix();

    @NonNull
    @Override
    public Matrix evaluate(float fraction, @NonNull Matrix startValue, @NonNull Matrix endValue) {

        startValue.getValues(startValues);
        endValue.getValues(endValues);

        for (int ii = 0; ii < 9; ii++) {
            float diff = endValues[ii] - startValues[ii];
            // Overwrites endValues in place; with fraction 0.25, start 2 and end 10 the slot
            // becomes 2 + 8 × 0.25 = 4.
            endValues[ii] = startValues[ii] + (diff * fraction);
        }
        result.setValues(endValues);
        // The same Matrix instance is returned on every call, so a caller that keeps a result must
        // copy it before the next evaluate.
        return result;
    }
}
