package unnamed;

import android.content.Context;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

/** Stand-in for the datatransport JobScheduler-based work scheduler; only the members the copies in unnamed use. */
public class JobTaskScheduler implements TaskScheduler {
    public JobTaskScheduler(Context context, SchedulerClock clock, SchedulerConfig config) {
    }
}
