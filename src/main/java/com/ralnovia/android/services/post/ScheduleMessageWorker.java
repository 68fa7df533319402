/*
 * Schedules one-time work that waits for a connected network and runs it by tag. Each scheduler
 * cancels the work id it stored earlier. It then enqueues unique work named by the tag with
 * REPLACE and stores the new id. doWork reads the tag from input key "14" and starts the matching
 * upload.
 */
package com.ralnovia.android.services.post;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.RaceTrackingRepository;
import app.prefs.AppPrefs;

import com.ralnovia.android.utils.MyApplication;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ScheduleMessageWorker extends Worker {

    private Context context;

    public ScheduleMessageWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    public static void scheduleRaceUpload(Context context) {
        // The stored id is parsed with UUID.fromString, which throws IllegalArgumentException if
        // the saved text is not a UUID.
        if (AppPrefs.getInstance().getSubmissionTaskId() != null) {
            WorkManager.getInstance(context)
                    .cancelWorkById(UUID.fromString(AppPrefs.getInstance().getSubmissionTaskId()));
        }
        Constraints.Builder constraintsBuilder = new Constraints.Builder();

        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);

        Constraints constraints = constraintsBuilder.build();

        Data inputData = new Data.Builder().putString("14", "task_upload_race").build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ScheduleMessageWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        10000L, TimeUnit.MILLISECONDS)
                .addTag("task_upload_race")
                .setInputData(inputData)
                .build();
        // REPLACE cancels any pending or running work with this unique name before the new request
        // is enqueued.
        WorkManager.getInstance(context)
                .enqueueUniqueWork("task_upload_race", ExistingWorkPolicy.REPLACE, request);
        AppPrefs.getInstance().setSubmissionTask(request.getId().toString());
    }

    public static void scheduleUpload(Context context, String tag) {
        // One stored id covers every tag. Scheduling "task_upload_clues" therefore cancels a
        // pending "task_upload_location", even though their unique names differ.
        if (AppPrefs.getInstance().getUploadTaskId() != null) {
            WorkManager.getInstance(context)
                    .cancelWorkById(UUID.fromString(AppPrefs.getInstance().getUploadTaskId()));
        }
        Constraints.Builder constraintsBuilder = new Constraints.Builder();

        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);

        Constraints constraints = constraintsBuilder.build();

        Data inputData = new Data.Builder().putString("14", tag).build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ScheduleMessageWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        10000L, TimeUnit.MILLISECONDS)
                .addTag(tag)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, request);
        AppPrefs.getInstance().setUploadTaskId(request.getId().toString());
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Stores the worker's context only if no context is stored yet, so an existing one is
        // kept.
        if (MyApplication.getStoredContext() == null)
            MyApplication.setStoredContext(context);
        String tag = getInputData().getString("14");
        // A switch on a null string throws NullPointerException if key "14" is missing. An unknown
        // tag matches no case and still ends in success.
        switch (tag) {
            case "task_upload_race":
                // Does not wait for the upload callbacks; the worker's result depends only on
                // startUpload returning.
                new DataUploader()
                        .startUpload(context);
                break;
            case "task_upload_clues":
                RaceTrackingRepository.Companion.getInstance().uploadPendingRaceData();
                break;
            case "task_upload_location": {
                    RaceTrackingRepository.Companion.getInstance().uploadNotUploadedLocationData(
                            AppPrefs.getInstance().getParticipationId());
            }
                break;
        }
        // Returned on every path that does not throw, so WorkManager never retries and the backoff
        // is not used.
        return ListenableWorker.Result.success();
    }

    public static void cancelAllTasks(Context context) {
        // Cancels all of the app's work, not only these tags; the ids stored in AppPrefs are left
        // as they are.
        WorkManager.getInstance(context).cancelAllWork();
    }
}
