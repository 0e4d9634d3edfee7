package org.zaldavik.connectFiveAndroid.multiplayer;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;

import org.zaldavik.connectFiveAndroid.Settings;

/**
 * Schedules and performs the background check for deferred-game updates. From Lollipop on,
 * scheduleNextUpdate registers a persisted periodic job run by DeferredGamePullJobService. Before
 * that it sets a one-shot alarm that starts this IntentService. onHandleIntent then runs the check
 * and sets the next alarm, forming a chain. The interval in minutes comes from Settings, and -1
 * disables scheduling.
 */
public class DeferredGamePullService extends IntentService {

    public DeferredGamePullService() {
        super(DeferredGamePullService.class.getSimpleName());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.d("C5", "DeferredGamePullService onStart Method call");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("C5", "DeferredGamePullService onHandleIntent Method call");

        CheckDeferredGameTask checkDeferredGameTask = new CheckDeferredGameTask(DeferredGamePullService.this);
        // Called directly, so the check runs synchronously on this service's worker thread rather
        // than as a separate task.
        checkDeferredGameTask.doInBackground();

        // Keeps the alarm chain going; where a job is used, an unchanged identical job makes this
        // a no-op.
        startDeferredGamePullService(DeferredGamePullService.this);
    }

    private void scheduleNextUpdate(int minutesAfterNow) {
        scheduleNextUpdate(this, minutesAfterNow);
    }

    public static void scheduleNextUpdate(Context context, int minutesAfterNow) {
        Log.d("C5", "scheduleNextUpdate Methode call" + context + "," + minutesAfterNow);

        // Returns without cancelling anything, so a job or alarm already registered stays.
        if (minutesAfterNow == -1) return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();

            ComponentName componentName = new ComponentName(context, DeferredGamePullJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(1337, componentName);

            // Minutes to milliseconds in long arithmetic; 15 gives 900000.
            builder.setPeriodic(minutesAfterNow * 60 * 1000L);

            builder.setPersisted(true);

            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            JobInfo jobInfo = builder.build();

            // Scheduling the same id replaces the pending job and restarts its period, so an
            // identical job is left alone.
            if(pendingJobs.size() > 0) {
                for (JobInfo pendingJob : pendingJobs) {
                    if(pendingJob.getId() == jobInfo.getId()
                            && pendingJob.getIntervalMillis() == jobInfo.getIntervalMillis()
                            && pendingJob.isPeriodic() == jobInfo.isPeriodic()
                            && pendingJob.isPersisted() == jobInfo.isPersisted())
                    {
                        //this job is already active
                        return;
                    }
                }
            }

            //set timer to next time
            int result = jobScheduler.schedule(jobInfo);
            Log.d("C5", "Schedule new Job: " + result);
        } else {
            //AlarmManager
            Intent startServiceIntent = new Intent(context, DeferredGamePullService.class);

            PendingIntent pendingIntent = PendingIntent.getService(context, 0, startServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            long wakeUpTime = System.currentTimeMillis() + minutesAfterNow * 60 * 1000L;
            AlarmManager alarmManger = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling first leaves only one pending alarm; RTC does not wake the device, so it
            // fires when the device is next awake.
            alarmManger.cancel(pendingIntent);
            //set timer to next time
            alarmManger.set(AlarmManager.RTC, wakeUpTime, pendingIntent);
        }
    }

    public static void startDeferredGamePullService(Context context) {
        Log.d("C5", "startDeferredGamePullService Methode call");

        int minutes = Settings.getInstance(context).getPullInterval();
        scheduleNextUpdate(context, minutes);
    }
}
