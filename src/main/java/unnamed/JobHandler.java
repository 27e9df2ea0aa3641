/*
 * Declares callbacks for an Intent, a request code and finishing a JobParameters job.
 */
package unnamed;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobHandler {

    public void handleIntent(Intent intent);

    public boolean handleRequest(int requestCode);

    public void finishJob(JobParameters params, boolean reschedule);

}
