/*
 * Returns a new JobTaskScheduler, built from the given application context, clock and scheduler
 * config, on every call.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

public abstract class SchedulerFactory {

    public static TaskScheduler create(
            Context applicationContext,
            SchedulerClock clock,
            SchedulerConfig config,
            BackendRegistry backendRegistry
    ) {
        return new JobTaskScheduler(applicationContext, clock, config);
    }
}
