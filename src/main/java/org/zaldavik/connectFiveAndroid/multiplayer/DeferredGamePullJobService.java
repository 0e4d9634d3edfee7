package org.zaldavik.connectFiveAndroid.multiplayer;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

/**
 * Handles each run of the periodic poll job by cancelling any check task still running from before
 * and starting a new one, which reports the job finished when it completes. It then reschedules
 * from the current pull interval. The task sits in a static field, so a later start or a stop can
 * cancel it.
 */
public class DeferredGamePullJobService extends JobService {

    private static CheckDeferredGameTask checkDeferredGameTask;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d("C5", "DeferredGamePullJobService onStartJob Method call");

        if(checkDeferredGameTask != null)
            checkDeferredGameTask.cancel(true);

        checkDeferredGameTask = new CheckDeferredGameTask(DeferredGamePullJobService.this) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                DeferredGamePullJobService.this.jobFinished(params, false);
            }
        };
        checkDeferredGameTask.execute();

        DeferredGamePullService.startDeferredGamePullService(getApplicationContext());

        // True keeps the job open until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if(checkDeferredGameTask != null)
            checkDeferredGameTask.cancel(true);

        // True asks the system to retry later.
        return true;
    }
}
