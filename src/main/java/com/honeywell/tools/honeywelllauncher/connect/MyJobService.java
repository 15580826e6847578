/*
 * Carries out scheduled jobs on a new thread so onStartJob can return at once. onStartJob and
 * onStopJob set the shared running and cancelled flags. executeJob reads the cancelled flag to
 * skip jobFinished when onStopJob has already called it.
 */
package com.honeywell.tools.honeywelllauncher.connect;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class MyJobService extends JobService{
    /**
     * True from onStartJob until executeJob completes; onStopJob asks for a reschedule only while
     * it is true.
     */
    boolean jobRunning = false;
    boolean jobCancelled = false;
    // The job currently performs no work.
    private void doWork(){
    }
    private void runJobAsync(final JobParameters parameters){
        new Thread(new Runnable() {
            @Override
            public void run() {
                executeJob(parameters);
            }
        }).start();
    }
    private void executeJob(JobParameters parameters){
        Log.d("HONJOB-JobService", "Carrying out JOB");
        doWork();
        Log.d("HONJOB-JobService", "Job finished!");
        jobRunning = false;
        // A stopped job was already finished by onStopJob.
        if (!jobCancelled) {
            jobFinished(parameters, false);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("HONJOB-JobService", "Job started!");
        jobRunning = true;
        jobCancelled = false;
        runJobAsync(params);
        // Returning true tells the scheduler the work continues after this method; executeJob
        // reports the end with jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("HONJOB-JobService", "Job cancelled before being completed.");
        jobCancelled = true;
        boolean needsReschedule = jobRunning;
        jobFinished(params,needsReschedule);
        return needsReschedule;
    }
}
