/*
 * Checks how LifecycleDelegate queues lifecycle calls when no delegate is attached. Each call adds
 * a pending action with a level, and each opposite call removes only the action it undoes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LifecycleDelegateTest {

    /**
     * Lists the level of each queued action in queue order, for comparing against expected lists.
     */
    static List<Integer> levels(LifecycleDelegate<LifecycleProvider> helper) {
        List<Integer> levels = new ArrayList<>();
        for (PendingAction action : helper.pendingActions) {
            levels.add(action.getLevel());
        }
        return levels;
    }

    /** Without a delegate, each step waits for it, and each step back drops only what it undoes. */
    @Test
    public void stepsWaitForTheDelegateUntilTheyAreUndone() {
        // initialize does nothing, so no delegate is ever attached and every call stays queued.
        LifecycleDelegate<LifecycleProvider> helper = new LifecycleDelegate<LifecycleProvider>() {
            @Override
            public void initialize(LifecycleCallback<LifecycleProvider> lifecycleCallback) {
            }
        };
        helper.onCreate(null);
        helper.onStart();
        helper.onResume();
        // Create, start and resume leave levels 1, 4 and 5. Level 5 is the one ResumeAction
        // reports.
        assertEquals(Arrays.asList(1, 4, 5), levels(helper));
        helper.onPause();
        assertEquals(Arrays.asList(1, 4), levels(helper));
        helper.onStop();
        assertEquals(Arrays.asList(1), levels(helper));
        // After destroy, nothing is left waiting.
        helper.onDestroy();
        assertEquals(Arrays.asList(), levels(helper));
    }
}
