/*
 * Job that, when the scheduler runs it, asks CoreUtils.startServiceIfNeeded to start the app's
 * service.
 */
package com.draritro.simpleapplocker;

import support.core.app.CoreUtils;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class SchedulingService extends JobService {

    public boolean onStartJob(JobParameters jobParameters) {
        CoreUtils.startServiceIfNeeded(getApplicationContext());
        // All work finishes inside this call, so the job ends at once.
        return false;
    }

    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
