/*
 * Keeps location tracking alive in the background through a periodic JobScheduler job.
 * LocationService calls scheduleJob when it switches to BACKGROUND mode and cancelJob when it
 * switches to FOREGROUND; both use job id 1. Each run of onStartJob reads the shared
 * LocationService singleton and the permission state. It starts background updates only when
 * permission is granted and the service is not in foreground mode, and it finishes its work
 * synchronously.
 */
package com.talrato.moment.service.location;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.talrato.moment.base.Logger;

import java.util.concurrent.TimeUnit;

public class LocationMonitoringService extends JobService {
    private static final String TAG = LocationMonitoringService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters params) {
        LocationService service = LocationService.getInstance(this);
        boolean granted = LocationService.hasLocationPermission(this);
        boolean started = service.isStarted();
        boolean foreground = service.isForeground();

        Logger.debugWithTag(TAG, Integer.toHexString(hashCode()), "onStartJob { granted: " + granted + ", started: " + started + ", foreground: " + foreground + " }");
        if (granted && !foreground) {
            if (!started) service.start(LocationService.Mode.BACKGROUND);
            else Logger.debugWithTag(TAG, Integer.toHexString(hashCode()), "onStartJob: " + service.getCurrentLatLng());
        }

        // Returning false tells JobScheduler the work is already complete, so no jobFinished call
        // is expected.
        return false; // sync work
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.debugWithTag(TAG, Integer.toHexString(hashCode()), "onStopJob");

        // False means JobScheduler should not reschedule the job because of this stop.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debugWithTag(TAG, Integer.toHexString(hashCode()), "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debugWithTag(TAG, Integer.toHexString(hashCode()), "onDestroy");
    }

    static void scheduleJob(Context context) {
        // MIN_PERIOD works out to 20 * 60,000 = 1,200,000 ms, the period that is logged on
        // success.
        final long MIN = 60 * 1000L, MIN_PERIOD = 20 * MIN;
        // Job id 1 must stay equal to the id that cancelJob passes to cancel.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, LocationMonitoringService.class))
                .setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR)
                .setPeriodic(MIN_PERIOD);

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            int result = jobScheduler.schedule(builder.build());
            // JobScheduler.schedule returns a positive result on success and a non-positive one on
            // failure.
            if (result <= 0) Logger.error(TAG, "Failed scheduling job ...");
            else Logger.debug(TAG, "start: " + result + ", " + MIN_PERIOD + " ms");
        }
    }

    static void cancelJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
            jobScheduler.cancel(1);
        Logger.debug(TAG, "stop");
    }
}
