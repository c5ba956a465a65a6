/*
 * Registering and running happen in two separate entry points. A start command registers this
 * class as a periodic job under JOB_ID. Each run of the job then starts OnLineService and reports
 * the work done at once.
 */
package com.solralor.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 定时任务：启动时把自己登记为周期任务，每次执行时拉起 OnLineService
 */
public class MyJobService extends JobService {
    private static final int JOB_ID = 1;
    // 系统允许的最短周期为15分钟
    private static final long PERIOD_MS = 15 * 60 * 1000L;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(this, MyJobService.class))
                .setPeriodic(PERIOD_MS)
                .build();
        // Scheduling again with the same JOB_ID replaces the earlier job, so repeated starts keep
        // only one.
        scheduler.schedule(jobInfo);
        // Registering is one-shot, so the service is not restarted if killed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, OnLineService.class));
        // false tells the scheduler the work already finished on this thread, since starting the
        // service is synchronous.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks for no reschedule when the system stops the job early.
        return false;
    }
}
