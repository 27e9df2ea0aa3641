/*
 * Single-method callback that receives an ApiClient declared non-null.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ResultListener2 {
    void onResult (@NonNull ApiClient result);
}
