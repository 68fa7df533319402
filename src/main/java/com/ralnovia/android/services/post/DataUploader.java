/*
 * Uploads the session's race in two stages and reports each step. startUpload picks a notification
 * title from the race status, raises the shared in-progress flag, broadcasts status 2, shows a
 * notification and posts the race data. UploadCallback then posts race completion with the event
 * status. ResultCallback stores the returned result, broadcasts status 1 and schedules a location
 * upload. All broadcasts reuse one Intent, so extras put at any stage stay on it for every later
 * broadcast.
 */
package com.ralnovia.android.services.post;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnovia.android.R;

import app.events.EventAdapter;
import app.network.NullChecks;
import app.api.RaceTrackingRepository;
import app.model.RaceResultModel;
import app.model.RaceTrackingModel;
import app.prefs.AppPrefs;

/**
 * <p>Uploads the stored race and reports the progress through local broadcasts
 * and a notification.</p>
 */

public final class DataUploader {

    /**
     * Gives callers the shared static flag through the single flags instance; the private
     * constructor keeps flags as the only instance.
     */
    public static final class UploadFlags {
        private UploadFlags() {}
        public boolean isUploadInProgress() {
            return DataUploader.isUploadInProgress();
        }
        public void setUploadInProgress(boolean f) {
            DataUploader.setUploadInProgress(f);
        }
    }

    public static final UploadFlags flags = new UploadFlags();
    /**
     * Static, so every DataUploader shares it. startUpload sets it to true, and it is cleared when
     * the data post succeeds or when either stage fails.
     */
    private static boolean uploadInProgress = false;

    private Context context;
    private NotificationHelper notificationHelper = new NotificationHelper();
    private final Intent uploadIntent = new Intent("br_data_upload");
    /**
     * Read once when the uploader is constructed, so a later change of the session race does not
     * reach this instance.
     */
    private final RaceTrackingModel race = AppPrefs.AppSession.getInstance().getRaceModel();
    /**
     * Used as the notification title at every stage; it stays empty until startUpload sets it.
     */
    private String statusText = "";


    // Status codes: 1 uploaded, 2 uploading, 3 failed.
    private void sendStatus(int status) {
        // Overwrites key "14" on each call, while "13" and "15" keep whatever earlier steps put
        // there.
        uploadIntent.putExtra("14", status);
        // Needs the context assigned in startUpload; it is null before that call.
        LocalBroadcastManager.getInstance(this.context)
                .sendBroadcast(uploadIntent);
    }

    private void onUploadFailed(String errorMessage) {
        // Stored on the shared intent, so the error also rides on any later broadcast from this
        // instance.
        uploadIntent.putExtra("15", errorMessage);
        // Id 1 replaces the uploading notification, and the null check keeps this path from
        // calling getString on a missing context.
        notificationHelper.show(context, 1, statusText,
                context != null ? context.getString(R.string.string_label_uploading_data_failed) : null, true, race);
        sendStatus(3);
    }

    public final class UploadCallback extends EventAdapter {
        final Context context;

        UploadCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onEvent(Object object) {
            super.onEvent(object);
            // Cleared before the second stage begins, so isUploadInProgress already reports false
            // while postRaceComplete runs.
            flags.setUploadInProgress(false);
            sendStatus(2);
            RaceTrackingRepository.Companion.getInstance().postRaceComplete(race, race.getEventModel().getStatus(),
                    new ResultCallback(this));
        }

        @Override
        public void onNamedEvent(Object object, String errorMessage) {
            super.onNamedEvent(object, errorMessage);
            onUploadFailed(errorMessage);
            flags.setUploadInProgress(false);
        }

        public final class ResultCallback extends EventAdapter {

            /**
             * Kept so the result handler can reach the context captured by the first stage for
             * strings and scheduling.
             */
            final UploadCallback callback;

            ResultCallback(UploadCallback parent) {
                this.callback = parent;
            }

            @Override
            public void onEvent(Object object) {
                super.onEvent(object);
                // Casts the response to RaceResultModel; any other type throws ClassCastException
                // before status 1 is sent.
                uploadIntent.putExtra("13", (RaceResultModel) object);
                AppPrefs.AppSession.getInstance().setRaceResult((RaceResultModel) object);
                sendStatus(1);
                notificationHelper.show(callback.context, 1, statusText,
                        callback.context.getString(R.string.string_label_race_data_uploaded), true, race);
                // Queues the location upload on network, replacing any upload work whose id is
                // stored.
                ScheduleMessageWorker.scheduleUpload(callback.context, "task_upload_location");
            }

            @Override
            public void onNamedEvent(Object object, String errorMessage) {
                super.onNamedEvent(object, errorMessage);
                onUploadFailed(errorMessage);
                flags.setUploadInProgress(false);
            }
        }
    }

    public DataUploader() {
    }

    public void startUpload(Context context) {
        this.context = context;
        if (NullChecks.isNull(race)) {
            sendStatus(3);
        } else {
            // Status 3 gives finished and 2 gives aborted; any other value, for example 1, gives
            // the timeout text.
            switch (race.getStatus()) {
                case 3:
                    statusText = context.getString(R.string.string_label_race_status_finished);
                    break;
                case 2:
                    statusText = context.getString(R.string.string_label_race_status_aborted);
                    break;
                default:
                    statusText = context.getString(R.string.string_label_race_timeout);
            }
            uploadInProgress = true;
            sendStatus(2);
            this.notificationHelper.show(context, 1, statusText,
                    context.getString(R.string.string_label_uploading_data), true, race);
            RaceTrackingRepository.Companion.getInstance().postRaceData(race, new UploadCallback(context));
        }
    }

    public static boolean isUploadInProgress() {
        return uploadInProgress;
    }

    public static void setUploadInProgress(boolean enabled) {
        uploadInProgress = enabled;
    }
}
