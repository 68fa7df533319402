/*
 * Stores race-tracking data in three places and sends race calls through the shared RequestQueue:
 * location samples go to a Room-backed DistanceDao, and the race model goes to AppPrefs. The
 * single instance is built when the class first loads, and its constructor opens the DAO with the
 * MyApplication context, so that context must exist by then. The nested listener classes pass
 * server results to an EventAdapter: failures go to onNamedEvent(code, message), and successes go
 * to onEvent or through ResponseParser. uploadNotUploadedLocationData blocks on a future, so it
 * has to run off the main thread. postRaceData flags the checkpoints the server accepted and saves
 * the model again, so uploadPendingRaceData resends only the checkpoints still unflagged.
 */
package app.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.toolbox.RequestFuture;
import com.ralnovia.android.jetpacks.room.DatabaseBuilder;
import com.ralnovia.android.utils.MyApplication;
import com.ralnovia.android.utils.ResponseParser;

import app.dao.DistanceDao;
import app.events.EventAdapter;
import app.model.CheckPoint;
import app.model.DistanceModel;
import app.model.EventModel;
import app.model.RaceResultModel;
import app.model.RaceTrackingModel;
import app.model.TimeRange;
import app.network.NullChecks;
import app.prefs.AppPrefs;
import app.ui.AppSettings;

import core.lib.log.util.AppLogger;
import core.lib.net.callback.ResponseCallback;
import core.lib.net.queue.RequestQueue;
import core.lib.net.request.ApiRequest;
import app.http.json.JsonConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RaceTrackingRepository {

    public static final class Companion {
        private Companion() {
        }

        public final synchronized RaceTrackingRepository getInstance() {
            return instance;
        }
    }

    /**
     * Gson type token for DistanceModel arrays, handed to JsonConverter.typeOf when a location
     * batch is turned into the locationData array.
     */
    public static final class LocationDataType extends com.google.gson.reflect.TypeToken<DistanceModel[]> {
        LocationDataType() {
        }
    }

    /**
     * Gson type token for TimeRange arrays, used to serialize the killedTimeStamp list in the
     * race-complete body.
     */
    public static final class KilledTimeStampType extends com.google.gson.reflect.TypeToken<TimeRange[]> {
        KilledTimeStampType() {
        }
    }

    /**
     * Gson type token for TimeRange arrays, used to serialize the breakDownTimeStamp list in the
     * race-complete body.
     */
    public static final class BreakDownTimeStampType extends com.google.gson.reflect.TypeToken<TimeRange[]> {
        BreakDownTimeStampType() {
        }
    }

    /**
     * Runs one DAO insert on AsyncTask's background thread, so saveDistance returns before the row
     * is written.
     */
    private static final class InsertDistanceTask extends AsyncTask<DistanceModel, Void, Void> {

        private final DistanceDao dao;

        public InsertDistanceTask(DistanceDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(DistanceModel... params) {
            // Only the first argument is inserted and any others are ignored; saveDistance always
            // passes exactly one model.
            this.dao.insert(params[0]);
            return null;
        }
    }

    /**
     * Passes the racecomplete result to the adapter: the failure code and message go to
     * onNamedEvent, and the parsed response goes to onEvent; unlike RaceStartListener, onFailure
     * does not call super.
     */
    private static final class RaceCompleteListener extends ResponseCallback {

        final EventAdapter listener;

        RaceCompleteListener(EventAdapter eventAdapter) {
            this.listener = eventAdapter;
        }

        @Override
        public void onFailure(int code, String message) {
            this.listener.onNamedEvent(code, message);
        }

        @Override
        public void onSuccess(Object response, String body) {
            super.onSuccess(response, body);
            this.listener.onEvent(response);
        }
    }

    /**
     * Passes the review-create result to the adapter the same way RaceCompleteListener does.
     */
    private static final class ReviewListener extends ResponseCallback {

        final EventAdapter listener;

        ReviewListener(EventAdapter eventAdapter) {
            this.listener = eventAdapter;
        }

        @Override
        public void onFailure(int code, String message) {
            this.listener.onNamedEvent(code, message);
        }

        @Override
        public void onSuccess(Object response, String body) {
            super.onSuccess(response, body);
            this.listener.onEvent(response);
        }
    }

    /**
     * Handles the racestart response; it calls super on both paths and also logs the raw body
     * before passing the parsed RaceTrackingModel to onEvent.
     */
    private static final class RaceStartListener extends ResponseCallback {

        final EventAdapter listener;

        RaceStartListener(EventAdapter eventAdapter) {
            this.listener = eventAdapter;
        }

        @Override
        public void onFailure(int code, String message) {
            super.onFailure(code, message);
            this.listener.onNamedEvent(code, message);
        }

        @Override
        public void onSuccess(Object response, String body) {
            super.onSuccess(response, body);
            AppLogger.log(body);
            this.listener.onEvent(response);
        }
    }

    public static final Companion Companion = new Companion();
    /**
     * Created eagerly in a static initializer; both Companion.getInstance and the static
     * getInstance return this object.
     */
    public static final RaceTrackingRepository instance = new RaceTrackingRepository();
    /**
     * Holds the latest request built by startRace or submitReview; each call replaces it.
     */
    private ApiRequest pendingRequest;

    private final DistanceDao distanceDao;

    /**
     * Gets the DAO from the database that DatabaseBuilder returns for the application context.
     */
    public RaceTrackingRepository() {
        DatabaseBuilder.Companion databaseCompanion = DatabaseBuilder.Companion;
        Context context = MyApplication.Companion.getAppContext();
        DatabaseBuilder builder = databaseCompanion.getDatabase(context);
        distanceDao = builder.distanceDao();
    }

    /**
     * Queries the DAO on the calling thread, unlike the insert and delete paths, which use
     * background tasks.
     */
    public final List<DistanceModel> getAllDistances() {
        return this.distanceDao.getAllSortedByTime();
    }

    /**
     * The delete runs on AsyncTask's shared executor and this method returns at once, so a read
     * made straight afterwards can still see the old rows.
     */
    public final void clearDistanceData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public final void run() {
                distanceDao.deleteAll();
            }
        });
    }

    /**
     * Builds the racecomplete body from the model and queues it; the response is parsed as
     * RaceResultModel and reaches eventAdapter through RaceCompleteListener.
     */
    public final void postRaceComplete(RaceTrackingModel race, int value, EventAdapter eventAdapter) {
        JSONObject raceResultsJson = new JSONObject();
        try {
            EventModel raceInfo = race.getEventModel();
            // org.json drops a key that is put with a null value, so participationUID is left out
            // when the race has no event model.
            raceResultsJson.put("participationUID", raceInfo != null ? raceInfo.getParticipationUid() : null);
            raceResultsJson.put("gpsAccuracy", race.getGpsAccuracy());
            raceResultsJson.put("status", race.getStatus());
            raceResultsJson.put("totalAverageSpeed", race.getTotalAverageSpeed());
            raceResultsJson.put("distanceCovered", race.getDistanceCovered());
            raceResultsJson.put("backgroundPutCount", race.getBackgroundPutCount());
            // The time ranges go through Gson to a string and are parsed back into a JSONArray, so
            // they nest as an array and not as a quoted string.
            raceResultsJson.put("breakDownTimeStamp", new JSONArray(JsonConverter.getInstance().toJson(race.getBreakdownTimeStamps(),
                    JsonConverter.getInstance().typeOf(new BreakDownTimeStampType()))));
            raceResultsJson.put("killedTimeStamp", new JSONArray(JsonConverter.getInstance().toJson(race.getKilledTimeStamps(),
                    JsonConverter.getInstance().typeOf(new KilledTimeStampType()))));
            raceResultsJson.put("maximumSpeed", race.getMaximumSpeed());
            // A missing or empty end time is sent as an explicit JSON null, whereas the start time
            // below always gets some value.
            raceResultsJson.put("raceEndTimeStamp", (race.getRaceEndTimeStamp() == null || race.getRaceEndTimeStamp().length() == 0) ? JSONObject.NULL : race.getRaceEndTimeStamp());
            String startTimeStamp;
            if (race.getRaceStartTimeStamp() == null || race.getRaceStartTimeStamp().length() == 0) {
                // Without a start time, fall back to the end time or else the current time
                startTimeStamp = (race.getRaceEndTimeStamp() == null || race.getRaceEndTimeStamp().length() == 0)
                        ? AppSettings.Companion.getInstance().getCurrentTimeStamp()
                        : race.getRaceEndTimeStamp();
            } else {
                // Example: start "" and end "E" send E as the start; both empty send AppSettings'
                // current timestamp; a non-empty start is sent as it is.
                startTimeStamp = race.getRaceStartTimeStamp();
            }
            raceResultsJson.put("raceStartTimeStamp", startTimeStamp);
        } catch (JSONException e) {
        }
        AppLogger.log(raceResultsJson.toString());
        // The response is parsed into RaceResultModel before RaceCompleteListener passes it on.
        ApiRequest request = new ApiRequest("https://api.service.example/api/user/race/racecomplete", raceResultsJson.toString(),
                RaceResultModel.class, new RaceCompleteListener(eventAdapter));
        RequestQueue.getInstance().add(request);
    }

    /**
     * Hands the single model to an InsertDistanceTask; the caller does not wait for the write.
     */
    public final void saveDistance(DistanceModel distanceModel) {
        new InsertDistanceTask(distanceDao).execute(new DistanceModel[]{distanceModel});
    }

    /**
     * Appends id to the racestart path; the response is parsed as RaceTrackingModel and passed to
     * listener through RaceStartListener.
     */
    public final void startRace(String id, EventAdapter listener) {
        this.pendingRequest = new ApiRequest(1, "https://api.service.example/api/user/race/racestart/v1/" + id, RaceTrackingModel.class,
                new RaceStartListener(listener));
        RequestQueue.getInstance().add(this.pendingRequest);
    }

    /**
     * Any throwable raised while building or queueing the review is rethrown unchanged through
     * sneakyThrow, so even a JSONException reaches the caller without a throws clause.
     */
    public final void submitReview(String participantUID, String eventUID, int rating, String review, EventAdapter listener) {
        try {
            JSONObject reviewJson = new JSONObject();
            reviewJson.put("eventUID", eventUID);
            reviewJson.put("rating", rating);
            reviewJson.put("review", review);
            reviewJson.put("participantUID", participantUID);
            this.pendingRequest = new ApiRequest("https://api.service.example/api/user/race/review/create", reviewJson.toString(),
                    new ReviewListener(listener));
            RequestQueue.getInstance().add(this.pendingRequest);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Stores the whole model in AppPrefs; uploadPendingRaceData reads it back from there.
     */
    public final void saveRaceLocally(RaceTrackingModel race) {
        AppPrefs.getInstance().setRaceModel(race);
    }

    /**
     * Uploads stored location rows that are not yet flagged, one DAO batch per call, and recurses
     * while full batches keep succeeding; each batch waits on the network, so this must run off
     * the main thread.
     */
    public final void uploadNotUploadedLocationData(String participationUid) {
        // Does nothing once the API has been marked unavailable or the participation id is null or
        // empty; a failed wait below sets that flag false.
        if (AppPrefs.getInstance().isApiAvailable() && !NullChecks.isNullOrEmptyString(participationUid)) {
            DistanceModel[] notUploaded = this.distanceDao.getNotUploadedBatch();
            // A null or empty batch means there is nothing to send.
            if (notUploaded != null && notUploaded.length != 0) {
                JSONObject racePauseRequest = new JSONObject();
                try {
                    racePauseRequest.put("participationUID", participationUid);
                    racePauseRequest.put("locationData", new JSONArray(JsonConverter.getInstance().toJson(notUploaded,
                            JsonConverter.getInstance().typeOf(new LocationDataType()))));
                } catch (JSONException e) {
                }
                // The future acts as both the response and the error listener, so get either
                // returns the JSON reply or throws on a network error.
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                RequestQueue.getInstance()
                        .add(new ApiRequest(1, "https://api.service.example/api/user/race/update/location/v1",
                        racePauseRequest.toString(), future, future));
                JSONObject response = null;
                try {
                    // Waits at most two minutes; a timeout, error or interrupt marks the API
                    // unavailable and leaves response null, which skips the rest.
                    response = future.get(2L, TimeUnit.MINUTES);
                } catch (Exception e) {
                    AppPrefs.getInstance().setApiAvailable(false);
                }
                // instanceof is also false for null, so a failed wait ends the upload here.
                if (response instanceof JSONObject) {
                    // The adapter's onEvent clears the pending upload in AppPrefs, flags every row
                    // of the batch as uploaded and writes them back, so getNotUploadedBatch stops
                    // returning them.
                    ResponseParser.companion.getInstance().handleBooleanStatus(response, new EventAdapter() {
                        @Override
                        public void onEvent(Object o) {
                            super.onEvent(o);
                            AppPrefs.getInstance().setPendingUpload(null);
                            for (DistanceModel distanceModel : notUploaded) {
                                distanceModel.setUploaded(true);
                            }
                            distanceDao.update(notUploaded);
                        }

                        @Override
                        public void onResult(Object o, String s) {
                            super.onResult(o, s);
                        }
                    });
                    try {
                        // Pauses 50 ms before checking for another batch; an interrupt during the
                        // sleep is ignored.
                        Thread.sleep(50L);
                    } catch (Exception e2) {
                    }
                    // A full batch that the server took means more rows may still be waiting
                    if (notUploaded.length == 100 && notUploaded[0].isUploaded()) {
                        // Example: a 100-row batch whose first row is now flagged starts another
                        // call; a 40-row batch, or a batch whose rows were not flagged, ends the
                        // chain, and each further full batch adds one stack frame.
                        uploadNotUploadedLocationData(participationUid);
                    }
                }
            }
        }
    }

    /**
     * Resends checkpoint results for the model held in AppPrefs, with no callback. Nothing
     * happens when no model is held.
     */
    public final void uploadPendingRaceData() {
        RaceTrackingModel raceTrackingModel = AppPrefs.getInstance().getRaceModel();
        if (raceTrackingModel != null) {
            postRaceData(raceTrackingModel, null);
        }
    }

    /**
     * Sends every checkpoint that is completed and not yet uploaded; sentCheckPoints records
     * exactly those, so a success flags only what this request carried. eventAdapter may be null,
     * as in uploadPendingRaceData.
     */
    public final void postRaceData(RaceTrackingModel race, EventAdapter eventAdapter) {
        JSONObject earlierSpeedRequest = new JSONObject();
        final List<CheckPoint> sentCheckPoints = new ArrayList<>();
        try {
            EventModel raceInfo = race.getEventModel();
            earlierSpeedRequest.put("participationUID", raceInfo != null ? raceInfo.getParticipationUid() : null);
            JSONArray raceSpeedData = new JSONArray();
            for (CheckPoint checkPoint : race.getCheckpoints()) {
                // A checkpoint needs both conditions: completed ones already uploaded are skipped,
                // and unfinished ones wait for a later call.
                if (!checkPoint.isResultUploaded() && checkPoint.isCompleted()) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("startCheckPointId", checkPoint.getStartCheckPointId());
                    jSONObject.put("endCheckPointId", checkPoint.getCheckPointId());
                    jSONObject.put("currentSpeed", checkPoint.getSpeed());
                    jSONObject.put("currentAccuracy", checkPoint.getGpsAccuracy());
                    jSONObject.put("currentDirection", checkPoint.getBearingAngle());
                    jSONObject.put("overSpeedDuration", checkPoint.getOverSpeedPeriod());
                    jSONObject.put("startCheckPointTimeStamp", checkPoint.getStartCheckPointTimeStamp());
                    jSONObject.put("endCheckPointTimeStamp", checkPoint.getEndCheckPointTimeStamp());
                    raceSpeedData.put(jSONObject);
                    sentCheckPoints.add(checkPoint);
                }
            }
            // With nothing to send, the adapter gets onEvent(1) without any request, and the model
            // is not saved again.
            if (raceSpeedData.length() == 0) {
                if (eventAdapter != null) {
                    eventAdapter.onEvent(1);
                }
                return;
            }
            earlierSpeedRequest.put("raceData", raceSpeedData);
        } catch (JSONException e) {
        }
        AppLogger.log(earlierSpeedRequest.toString());
        ApiRequest request = new ApiRequest("https://api.service.example/api/user/race/racedata", earlierSpeedRequest.toString(),
                new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failure leaves every checkpoint unflagged, so the same ones are sent again on
                // the next call.
                super.onFailure(errorCode, errorMessage);
                if (eventAdapter != null) {
                    eventAdapter.onNamedEvent(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(Object response, String body) {
                super.onSuccess(response, body);
                // When the server took them, the checkpoints this request sent are flagged before
                // the model is stored again. A later uploadPendingRaceData call then skips them.
                if (response instanceof JSONObject && ((JSONObject) response).optBoolean("status")) {
                    for (CheckPoint checkPoint : sentCheckPoints) {
                        checkPoint.setResultUploaded(true);
                    }
                }
                // The model is saved even when status was false, so AppPrefs always holds the
                // latest checkpoint flags.
                saveRaceLocally(race);
                // The adapter is passed on even when it is null, as it is for
                // uploadPendingRaceData.
                ResponseParser.companion.getInstance().handleBooleanStatus(response, eventAdapter);
            }
        });
        RequestQueue.getInstance().add(request);
    }

    /**
     * Returns the same eager instance as Companion.getInstance.
     */
    public static RaceTrackingRepository getInstance() {
        return instance;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
