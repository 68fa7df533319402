/*
 * Shared repository that issues the race-related HTTP calls and turns their replies into listener
 * events or LiveData updates. The load, save and participate methods build a GetRequest or
 * ApiRequest with an anonymous ResponseCallback, store it in one of four request fields and add it
 * to the shared RequestQueue. cancelRequests later cancels whatever those fields hold. Callbacks
 * report through an EventAdapter, usually onEvent on success and onNamedEvent with the code and
 * message on failure. The distance helpers reuse two Location objects as scratch space, and the
 * two LiveData holders are created lazily by their getters and filled by the event loaders.
 */
package app.api;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.ralnovia.android.utils.ApiClient;
import com.ralnovia.android.utils.ResponseParser;

import app.model.EventModel;
import app.model.ParticipatedCrewModel;
import app.model.RaceResultModel;

import app.actions.ActionType;
import app.network.NullChecks;
import app.events.EventAdapter;

import core.lib.log.util.AppLogger;
import core.lib.net.callback.ResponseCallback;
import core.lib.net.queue.RequestQueue;
import lib.android.net.volley.RequestUtils;
import core.lib.net.request.ApiRequest;
import lib.android.net.volley.ErrorMessages;
import lib.network.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RaceRepository {
    /**
     * Companion holder whose getInstance returns the same eager singleton as the static
     * getInstance.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Scratch Location objects for formatDistance and distanceBetween. Both methods overwrite the
     * coordinates on every call, so these hold only the last pair measured. The provider strings
     * only label the objects.
     */
    private final Location startLocation = new Location("A");
    private final Location endLocation = new Location("B");
    /**
     * Holds the request from loadRaceHistory or loadResults, whichever ran last, so that
     * cancelRequests can cancel it. Their callbacks set it back to null once a reply arrives.
     */
    private GetRequest historyRequest;
    private GetRequest nearbyRequest;
    private GetRequest userRequest;
    /**
     * Shared by saveRace, participateInEvent and loadDetails. Each new call replaces the
     * reference, so this holds only the latest of them.
     */
    private ApiRequest currentRequest;
    /**
     * Created only by getNearbyEvents and getUserEvents. Until then the loaders' success callbacks
     * skip the update and only notify the listener.
     */
    private MutableLiveData<List<EventModel>> nearbyEvents;
    private MutableLiveData<List<EventModel>> userEvents;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The lock is on the Companion object. The instance itself is created once during class
         * initialisation, so this only forwards to it.
         */
        public final synchronized RaceRepository getInstance() {
            return RaceRepository.getInstance();
        }
    }

    /**
     * Built eagerly when the class is initialised, so every caller of either getInstance gets this
     * one object.
     */
    private static final RaceRepository instance = new RaceRepository();

    public static final RaceRepository getInstance() {
        return instance;
    }

    /**
     * Static accessors that let the anonymous callbacks read and reset the private fields of the
     * enclosing repository.
     */
    public static final MutableLiveData getNearbyEventsOf(RaceRepository racerepository) {
        return racerepository.nearbyEvents;
    }

    public static final void setNearbyRequest(RaceRepository racerepository, GetRequest getrequest) {
        racerepository.nearbyRequest = getrequest;
    }

    public static final MutableLiveData getUserEventsOf(RaceRepository racerepository) {
        return racerepository.userEvents;
    }

    public static final void setHistoryRequest(RaceRepository repository, GetRequest request) {
        repository.historyRequest = request;
    }

    public static final void setCurrentRequest(RaceRepository repository, ApiRequest request) {
        repository.currentRequest = request;
    }

    public final void deleteRaceHistory(ParticipatedCrewModel participatedcrewmodel) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(participatedcrewmodel, "model");
        // Fire-and-forget. The participant id is appended to the path, null is passed for the
        // other two post arguments, and the method takes no listener and returns nothing.
        ApiClient.Companion.getInstance().post("https://api.racing.example/api/user/race/history/delete/" + participatedcrewmodel.getParticipantId(), null, null);
    }

    public final void loadRaceHistory(final ArrayList<ParticipatedCrewModel> modelList, final EventAdapter listener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(modelList, "modelList");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        // Typed as ParticipatedCrewModel[], so the callback receives the parsed array.
        this.historyRequest = new GetRequest("https://api.racing.example/api/user/race/history", ParticipatedCrewModel[].class, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String body) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
                // Clearing the field first means cancelRequests no longer targets a finished
                // request.
                RaceRepository.setHistoryRequest(RaceRepository.this, null);
                ParticipatedCrewModel[] models = (ParticipatedCrewModel[])response;
                // Entries are appended to the caller's list rather than replacing it, so repeated
                // calls on the same list accumulate. The listener only gets 1 and must read the
                // data from the list.
                kotlin.collections.CollectionsKt.addAll(modelList, models);
                listener.onEvent(1);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                RaceRepository.setHistoryRequest(RaceRepository.this, null);
                listener.onNamedEvent(errorCode, errorMessage);
            }
        });
        RequestQueue queue = RequestQueue.getInstance();
        // Read back from the field, so the queued object is the one that cancelRequests will see.
        GetRequest request = this.historyRequest;
        kotlin.jvm.internal.Intrinsics.checkNotNull(request);
        queue.add(request);
    }

    public final void saveRace(final ParticipatedCrewModel model, final ActionType actionType, final EventAdapter listener) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(model, "model");
            final JSONObject object = new JSONObject();
            // The body carries the crew's identity and contact fields. The participant id is
            // included even for a create.
            object.put("id", model.getParticipantId());
            object.put("crewName", model.getCrewName());
            object.put("crewMember", model.getCrewMember());
            object.put("mobileNumber", model.getMobileNumber());
            object.put("countryCode", model.getCountryCode());
            object.put("crewCount", model.getCrewCount());
            String number = model.getVehicleNumber();
            int i = 1;
            boolean flag;
            // A missing or empty vehicle number is sent as an explicit JSON null. org.json's put
            // with a Java null removes the key, while JSONObject.NULL keeps "vehicleNumber" in the
            // body.
            if (number == null || number.length() == 0) {
                flag = true;
            } else {
                flag = false;
            }
            Object vehicleValue;
            if (flag == false) {
                vehicleValue = model.getVehicleNumber();
            } else {
                vehicleValue = JSONObject.NULL;
            }
            object.put("vehicleNumber", vehicleValue);
            AppLogger.log(object.toString());
            // i starts at 1 and stays 1 only for ACTION_ADD; any other action, including null,
            // makes it 2. It becomes the first ApiRequest argument, and the same ACTION_ADD test
            // picks the create or update URL.
            i = ActionType.ACTION_ADD != actionType ? 2 : i;
            ResponseCallback call = new ResponseCallback() {
                @Override
                public void onSuccess(Object response, String body) {
                    try {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
                        // super runs first, then the field is cleared so that cancelRequests skips
                        // the finished request.
                        super.onSuccess(response, body);
                        RaceRepository.setCurrentRequest(RaceRepository.this, null);
                        // Update replies go to handleBooleanStatus. Any other action expects a
                        // JSONObject; the new id is stored on the model before notifying, and a
                        // reply without "id" is reported as a server error. listener may be null.
                        if (actionType == ActionType.ACTION_UPDATE) {
                            ResponseParser.Companion.getInstance().handleBooleanStatus(response, listener);
                        } else {
                            JSONObject jSONObject = (JSONObject) response;
                            if (jSONObject.has("id")) {
                                model.setParticipantId(jSONObject.getInt("id"));
                                EventAdapter eventAdapter = listener;
                                if (eventAdapter != null) {
                                    eventAdapter.onEvent(model.getParticipantId());
                                }
                            } else if (listener != null) {
                                listener.onNamedEvent(3, ErrorMessages.getInstance().serverError);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException raised here, for example by getInt on a non-numeric
                        // "id", leaves the callback as an unchecked exception.
                        throw sneakyThrow(e);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                    super.onError(errorCode, errorMessage);
                    RaceRepository.setCurrentRequest(RaceRepository.this, null);
                    // listener is null when saveRace is called from participateInEvent, so the
                    // error path checks it as well.
                    EventAdapter eventAdapter = listener;
                    if (eventAdapter != null) {
                        eventAdapter.onNamedEvent(errorCode, errorMessage);
                    }
                }
            };
            // Built from the method code, the chosen URL, the serialized body and the callback
            // above.
            this.currentRequest = new ApiRequest(i,
                    ActionType.ACTION_ADD == actionType ? "https://api.racing.example/api/user/race/history/create"
                            : "https://api.racing.example/api/user/race/history/update", object.toString(),call);
            RequestQueue queue = RequestQueue.getInstance();
            ApiRequest request = this.currentRequest;
            kotlin.jvm.internal.Intrinsics.checkNotNull(request);
            queue.add(request);
        } catch (JSONException e) {
            // A checked JSONException from building the payload leaves as an unchecked exception.
            throw sneakyThrow(e);
        }
    }

    public final void participateInEvent(final ParticipatedCrewModel model, final EventModel eventModel, final EventAdapter listener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(model, "model");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventModel, "eventModel");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        // The participation body is built from the crew model's group, category, class and
        // reference ids plus the event's UID.
        final JSONObject object = new JSONObject();
        try {
            object.put("crewId", model.getParticipantId());
            object.put("groupId", model.getGroupId());
            object.put("categoryId", model.getCategoryId());
            object.put("classId", model.getClassId());
            object.put("reference", model.getReference());
            object.put("eventUID", eventModel.getUid());
        } catch (JSONException e) {
            ;
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String body) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
                super.onSuccess(response, body);
                // On success the crew is saved again as an update with no listener. That queues a
                // new request and replaces currentRequest, and only then does handleBooleanStatus
                // report this reply to the listener.
                RaceRepository.this.saveRace(model, ActionType.ACTION_UPDATE, null);
                ResponseParser.Companion.getInstance().handleBooleanStatus(response, listener);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                super.onError(errorCode, errorMessage);
                listener.onNamedEvent(errorCode, errorMessage);
            }
        };
        // Uses the three-argument ApiRequest constructor with no method code, unlike saveRace.
        this.currentRequest = new ApiRequest("https://api.racing.example/api/user/participate", object.toString(), callback);
        RequestQueue queue = RequestQueue.getInstance();
        ApiRequest request = this.currentRequest;
        kotlin.jvm.internal.Intrinsics.checkNotNull(request);
        queue.add(request);
    }

    /**
     * distanceTo gives meters. For unit 2 the distance is converted with 6.21371E-4 miles per
     * meter, so 1609 m gives about 1.0 Miles. Any other unit divides by 1000, so 2500 m gives 2.5
     * KM. formatDecimal formats the number and the unit label is appended after it.
     */
    public final String formatDistance(LatLng startLatLng, LatLng endLatLng, int unit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startLatLng, "startLatLng");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(endLatLng, "endLatLng");
        this.startLocation.setLatitude(startLatLng.latitude);
        this.startLocation.setLongitude(startLatLng.longitude);
        this.endLocation.setLatitude(endLatLng.latitude);
        this.endLocation.setLongitude(endLatLng.longitude);
        StringBuilder builder;
        String suffix;
        if (unit == 2) {
            builder = new StringBuilder();
            builder.append(ResponseParser.Companion.getInstance().formatDecimal(this.endLocation.distanceTo(this.startLocation) * 6.21371E-4F));
            suffix = " Miles";
        } else {
            builder = new StringBuilder();
            // Dividing the float distance by the int 1000 is float division, so fractions of a
            // kilometre are kept.
            builder.append(ResponseParser.Companion.getInstance().formatDecimal(this.endLocation.distanceTo(this.startLocation) / 1000));
            suffix = " KM";
        }

        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Copies the coordinates the same way as formatDistance, but returns the raw distance in
     * meters.
     */
    public final float distanceBetween(LatLng startLatLng, LatLng endLatLng) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startLatLng, "startLatLng");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(endLatLng, "endLatLng");
        this.startLocation.setLatitude(startLatLng.latitude);
        this.startLocation.setLongitude(startLatLng.longitude);
        this.endLocation.setLatitude(endLatLng.latitude);
        this.endLocation.setLongitude(endLatLng.longitude);
        return this.endLocation.distanceTo(this.startLocation);
    }

    public final void cancelRequests() {
        // Cancels whatever the four request fields hold at this moment. Fields already reset by
        // finished callbacks are passed as null.
        RequestUtils.cancelAll(this.currentRequest, this.nearbyRequest, this.userRequest, this.historyRequest);
    }

    public final void loadDetails(String id, EventAdapter listener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        // The reply is parsed as one EventModel and reaches the listener through
        // DetailResponseCallback. The id is appended to the path as given.
        this.currentRequest = new ApiRequest("https://api.racing.example/api/user/getdetails/" + id, EventModel.class, new DetailResponseCallback(listener));
        RequestQueue queue = RequestQueue.getInstance();
        ApiRequest request = this.currentRequest;
        kotlin.jvm.internal.Intrinsics.checkNotNull(request);
        queue.add(request);
    }

    public final void loadNearbyEvents(LatLng latLng, final EventAdapter listener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(latLng, "latLng");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        // Coordinates are appended with Java's default double formatting, longitude first. For
        // example, LatLng(12.5, 77.25) gives ?longitude=77.25&latitude=12.5.
        this.nearbyRequest = new GetRequest("https://api.racing.example/api/user/get/nearbyevents?longitude=" + latLng.longitude + "&latitude=" + latLng.latitude, EventModel[].class, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                RaceRepository.setNearbyRequest(RaceRepository.this,null);
                listener.onNamedEvent(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object response, String body) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
                MutableLiveData events = RaceRepository.getNearbyEventsOf(RaceRepository.this);
                if (events != null) {
                    // asList wraps the parsed array as a fixed-size list. setValue is LiveData's
                    // main-thread setter, so this relies on the callback being delivered on the
                    // main thread.
                    events.setValue(kotlin.collections.ArraysKt.asList((EventModel[])response));
                }

                // The listener gets 1 even when no LiveData exists yet. The list itself is
                // delivered only through getNearbyEvents.
                listener.onEvent(1);
            }
        });
        RequestQueue queue = RequestQueue.getInstance();
        GetRequest request = this.nearbyRequest;
        kotlin.jvm.internal.Intrinsics.checkNotNull(request);
        queue.add(request);
    }

    public final void loadUserEvents(final EventAdapter listener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        // Same pattern as loadNearbyEvents, but for the user's own events, which are stored in
        // userEvents.
        this.userRequest = new GetRequest("https://api.racing.example/api/user/get", EventModel[].class, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                listener.onNamedEvent(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object response, String body) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
                MutableLiveData events = RaceRepository.getUserEventsOf(RaceRepository.this);
                if (events != null) {
                    events.setValue(kotlin.collections.ArraysKt.asList((EventModel[])response));
                }

                listener.onEvent(1);
            }
        });
        RequestQueue queue = RequestQueue.getInstance();
        GetRequest request = this.userRequest;
        kotlin.jvm.internal.Intrinsics.checkNotNull(request);
        queue.add(request);
    }

    public final MutableLiveData<List<EventModel>> getNearbyEvents() {
        // Creates the holder on first use, so callers observe the same LiveData on every later
        // call.
        if (NullChecks.isNull(this.nearbyEvents)) {
            this.nearbyEvents = new MutableLiveData<>();
        }

        return this.nearbyEvents;
    }

    public final MutableLiveData<List<EventModel>> getUserEvents() {
        if (NullChecks.isNull(this.userEvents)) {
            this.userEvents = new MutableLiveData<>();
        }

        return this.userEvents;
    }

    public final void loadResults(final EventAdapter listener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        // Results reuse historyRequest, which replaces the reference to any pending history load.
        this.historyRequest = new GetRequest("https://api.racing.example/api/user/get/result/all", RaceResultModel[].class, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String body) {
                try {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
                    super.onSuccess(response, body);
                    RaceResultModel[] results = (RaceResultModel[])response;
                    // The raw body is parsed again as a JSONArray so that fields the model mapping
                    // does not fill can be read.
                    JSONArray array = new JSONArray(body);
                    int length = results.length;

                    // The penalty is read from the raw JSON, entry by entry, alongside the parsed models.
                    for (int index = 0; index < length; ++index) {
                        RaceResultModel result = results[index];
                        // Entry i of the parsed array is paired with entry i of the raw array. If
                        // the raw array is shorter, getJSONObject throws and the exception leaves
                        // through sneakyThrow.
                        JSONObject jsonObject = array.getJSONObject(index);
                        // When hasValue reports no penalty, the model keeps whatever value the
                        // parse gave it.
                        if (ResponseParser.Companion.getInstance().hasValue(jsonObject, "overSpeedingPenalty")) {
                            result.setOverSpeedPenalty(jsonObject.getInt("overSpeedingPenalty"));
                        }
                    }

                    RaceRepository.setHistoryRequest(RaceRepository.this, null);
                    // Unlike loadRaceHistory, this listener receives the result array itself.
                    listener.onEvent(response);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                super.onError(errorCode, errorMessage);
                RaceRepository.setHistoryRequest(RaceRepository.this, null);
                listener.onNamedEvent(errorCode, errorMessage);
            }
        });
        RequestQueue queue = RequestQueue.getInstance();
        GetRequest request = this.historyRequest;
        kotlin.jvm.internal.Intrinsics.checkNotNull(request);
        queue.add(request);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) to satisfy flow
        // analysis.
        throw (T) thrown;
    }

}
