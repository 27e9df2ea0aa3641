/*
 * Callback receiving a feature's id, name, source ids and two mode flags.
 */
package unnamed;

import java.util.List;

public interface ResultListener {
    void onResult(int featureId, String featureName, List<String> sourceIds, boolean forTest, boolean sideload);
}
