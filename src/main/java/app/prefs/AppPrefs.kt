/*
 * Wraps one SharedPreferences file that holds the session: the login flag and token, profile
 * fields, the last location, race tracking values, and several work and dialog markers. A
 * companion builds a single instance from the application context the first time the companion is
 * touched, and its accessors hand back that one instance. Simple values go straight to typed keys,
 * while model objects are stored as JSON strings through JsonConverter with a TypeToken for their
 * type. The second half of the class adds alias names that read and write the same keys as the
 * members above them, so a value written under one name is read back under the other.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.http.json.JsonConverter
import com.android.volley.Header
import com.google.gson.reflect.TypeToken
import app.model.CheckPoint
import app.model.DistanceModel
import app.model.UserProfileModel as ProfileModel
import app.model.RaceResultModel
import app.model.RaceTrackingModel
import com.ralnovia.android.utils.MyApplication

class AppPrefs (context: Context){
    private var prefs: SharedPreferences =
        context.getSharedPreferences("tc_virtual_marshal", Context.MODE_PRIVATE)

    companion object AppSession {
        @Volatile
        private var holder: AppPrefs? = null

        // Runs when the companion is first initialized, that is, on the first use of any of its
        // members. MyApplication.getAppContext() must already return a context, or the !! throws
        // and the class fails to initialize.
        init {
            holder = AppPrefs(MyApplication.getAppContext()!!)
        }
        // A nullable view of the holder. getInstance and the properties below throw on null
        // instead of returning it.
        @JvmStatic
        @get:Synchronized
        val sharedInstance
            get() = holder

        @JvmStatic
        fun getInstance(): AppPrefs = holder!!

        val session: AppPrefs
            get() = getInstance()

        val store: AppPrefs
            get() = getInstance()

        val appSession: AppPrefs
            get() = getInstance()

        // The JvmName is required because this getter would otherwise compile to getInstance(),
        // the same JVM signature as the function above.
        @get:JvmName("instanceRef")
        val instance: AppPrefs
            get() = getInstance()
    }


    init {
        prefs = context.getSharedPreferences("tc_virtual_marshal", Context.MODE_PRIVATE)
    }

    /**
     * In this class only saveLogin sets this key to true. clearSession removes it, and a missing
     * key reads back as false.
     */
    fun isLoggedIn(): Boolean {
        return prefs.getBoolean("check_login", false)
    }

    /**
     * Clears every key in this file, not just the login: location, race data, profile and the map
     * key all go back to their defaults. The MyApplication calls run after apply, which updates
     * the in-memory values at once, so any preference reads they make see the cleared state.
     */
    fun clearSession() {
        prefs.edit().clear().apply()
        MyApplication.getInstanceOrThrow().refreshLoggedInFlag()
        MyApplication.getInstanceOrThrow().configureVolley()
    }

    /**
     * Stores the raw token: getHeaders adds the Bearer prefix and getRequestToken returns the
     * token unchanged. A null token removes the key, which leaves check_login true but no
     * Authorization header.
     */
    fun saveLogin(token: String?) {
        prefs.edit().putBoolean("check_login", true)
            .putString("Authorization", token)
            .apply()
        MyApplication.getInstanceOrThrow().refreshLoggedInFlag()
        MyApplication.getInstanceOrThrow().configureVolley()
    }

    /**
     * Builds a new list on each call. For example, with the stored token abc the list is AppKey,
     * Callby=1 and Authorization=Bearer abc; after clearSession only the first two headers remain.
     */
    fun getHeaders(): ArrayList<Header> {
        val headers: ArrayList<Header> = ArrayList()
        headers.add(Header("AppKey", "YOUR_APP_KEY"))
        headers.add(Header("Callby", "1"))
        val authToken = prefs.getString("Authorization", null)
        if (authToken != null) {
            headers.add(Header("Authorization", "Bearer $authToken"))
        }
        return headers
    }

    /**
     * The setter writes only this key. The JSON copy under shared_profile_data keeps the imagePath
     * from the last saveProfile, so profile.imagePath can differ from this value.
     */
    var imagePath: String
        get() = prefs.getString("imagePath", "")!!
        set(value) {
            prefs.edit().putString("imagePath", value).apply()
        }


    val name: String
        get() = prefs.getString("name", "")!!

    val countryCode: Int
        get() = prefs.getInt("countryCode", 91)

    val mobileNumber: String?
        get() = prefs.getString("mobileNumber", "")

    val email: String
        get() = prefs.getString("email", "")!!

    fun setLocation(latitude: Double, longitude: Double) {
        prefs.edit().putString("latitude", latitude.toString())
            .putString("longitude", longitude.toString())
            .apply()
    }

    fun getLatitude(): Double {
        val latitude = prefs.getString("latitude", "28.7041")
        return latitude!!.toDouble()
    }

    fun getLongitude(): Double {
        val longitude = prefs.getString("longitude", "77.1025")
        return longitude!!.toDouble()
    }

    var isRequestingLocationUpdates: Boolean
        get() = prefs.getBoolean("requestingLocationUpdates", false)
        set(requestingLocationUpdates) {
            prefs.edit()
                .putBoolean("requestingLocationUpdates", requestingLocationUpdates)
                .apply()
        }

    /**
     * Writes each field to its own key and the whole model as JSON in a single edit. After this
     * call the individual getters and profile agree with each other.
     */
    fun saveProfile(profileModel: ProfileModel) {
        prefs.edit()
            .putString("email", profileModel.email)
            .putString("name", profileModel.name)
            .putString("mobileNumber", profileModel.mobileNumber)
            .putInt("countryCode", profileModel.countryCode)
            .putString("imagePath", profileModel.imagePath)
            .putString(
                "shared_profile_data",
                JsonConverter.getInstance().toJson(
                    profileModel,
                    JsonConverter.getInstance().typeOf(object : TypeToken<ProfileModel>() {})
                )
            )
            .apply()
    }

    /**
     * With no saved profile, the converter parses "{}". The cast to a non-null type throws if the
     * converter returns null.
     */
    val profile: ProfileModel
        get() = JsonConverter.getInstance().fromJson(
            JsonConverter.getInstance().typeOf(object : TypeToken<ProfileModel>() {}),
            prefs.getString("shared_profile_data", "{}")
        ) as ProfileModel

    var participationId: String?
        get() = prefs.getString("shared_participation_id", null)
        set(participationId) {
            prefs.edit().putString("shared_participation_id", participationId).apply()
        }

    /**
     * The default is "{}" rather than null, unlike raceModel and raceResult.
     */
    var distance: DistanceModel?
        get() = JsonConverter.getInstance().fromJson(
            JsonConverter.getInstance().typeOf(object : TypeToken<DistanceModel>() {}),
            prefs.getString("shared_distance", "{}")
        ) as DistanceModel?
        set(distanceModel) {
            prefs.edit()
                .putString(
                    "shared_distance",
                    JsonConverter.getInstance().toJson(
                        distanceModel,
                        JsonConverter.getInstance().typeOf(object : TypeToken<DistanceModel>() {})
                    )
                )
                .apply()
        }

    var distanceOverall : Float
        get() = prefs.getFloat("shared_distance_overall", 0f)
        set(distanceOverall) {
            prefs.edit()
                .putFloat("shared_distance_overall", distanceOverall)
                .apply()
        }

    /**
     * Passing null removes the key, because putString with a null value acts as a remove.
     * Otherwise the model is stored as JSON.
     */
    fun setPartnerInCrime(partnerInCrime: CheckPoint?) {
        prefs.edit()
            .putString(
                "shared_partner_in_crime_model",
                if (partnerInCrime == null) null else JsonConverter.getInstance().toJson(
                    partnerInCrime,
                    JsonConverter.getInstance().typeOf(object : TypeToken<CheckPoint>() {})
                )
            )
            .apply()
    }

    var isApiAvailable : Boolean
        get() = prefs.getBoolean("shared_api_available", true)
        set(isApiAvailable) {
            prefs.edit().putBoolean("shared_api_available", isApiAvailable).apply()
        }

    fun setCpAvailabilityTimeOffset(seconds: Int) {
        prefs.edit().putInt("shared_cp_availability_time_offset", seconds).apply()
    }

    var accuracyThreshold : Int
        get() = prefs.getInt("shared_accuracy_threshold", 20)
        set(accuracyThreshold) {
            prefs.edit().putInt("shared_accuracy_threshold", accuracyThreshold).apply()
        }

    /**
     * Shares the key "shared_submission_task" with submissionTaskId; the task name has its own key.
     */
    fun getSubmissionTask() : String? {
        return prefs.getString("shared_submission_task", null)
    }

    fun setSubmissionTask(submissionTask : String?) {
        prefs.edit().putString("shared_submission_task", submissionTask).apply()
    }

    var clueTimeStamp : String
        get() = prefs.getString("shared_clue_time_stamp", "")!!
        set(value) {
            prefs.edit().putString("shared_clue_time_stamp", value).apply()
        }

    var clueId : Int
        get() = prefs.getInt("shared_clue_id", 0)
        set(id) {
            prefs.edit().putInt("shared_clue_id", id).apply()
        }

    var isFeedbackDialog : Boolean
        get() = prefs.getBoolean("shared_feedback_dialog", false)
        set(feedbackDialog) {
            prefs.edit().putBoolean("shared_feedback_dialog", feedbackDialog).apply()
        }

    var windowTimeStamp: String?
        get() = prefs.getString("shared_window_time_stamp", null)
        set(windowTimeStamp) {
            prefs.edit().putString("shared_window_time_stamp", windowTimeStamp).apply()
        }

    var angleOffset : Int
        get() = prefs.getInt("shared_angle_offset", 30)
        set(value) {
            prefs.edit().putInt("shared_angle_offset", value).apply()
        }

    /**
     * When nothing is saved, null is passed to fromJson. The nullable cast lets a null result
     * through; raceResult below works the same way.
     */
    var raceModel : RaceTrackingModel?
        get() = JsonConverter.getInstance().fromJson(
            JsonConverter.getInstance().typeOf(object : TypeToken<RaceTrackingModel>() {}),
            prefs.getString("shared_race_data", null)
        ) as RaceTrackingModel?
        set(race) {
            prefs.edit()
                .putString(
                    "shared_race_data",
                    JsonConverter.getInstance().toJson(
                        race,
                        JsonConverter.getInstance().typeOf(object : TypeToken<RaceTrackingModel>() {})
                    )
                )
                .apply()
        }

    /**
     * The speed sum and the point count live under separate keys and are written separately.
     * savedSpeedSum and savedPointCount alias these two values.
     */
    fun getSpeedSoFar(): Int {
        return prefs.getInt("shared_speed_so_far", 0)
    }

    fun setSpeedSoFar(speedSoFar: Int) {
        prefs.edit().putInt("shared_speed_so_far", speedSoFar).apply()
    }

    var speedCountSoFar: Int
        get() = prefs.getInt("shared_speed_count_so_far", 0)
        set(speedCountSoFar) {
            prefs.edit().putInt("shared_speed_count_so_far", speedCountSoFar).apply()
        }

    var raceResult : RaceResultModel?
        get() = JsonConverter.getInstance().fromJson(
            JsonConverter.getInstance().typeOf(object : TypeToken<RaceResultModel>() {}),
            prefs.getString("race_result_data", null)
        ) as RaceResultModel?
        set(result) {
            prefs.edit()
                .putString(
                    "race_result_data",
                    JsonConverter.getInstance().toJson(
                        result,
                        JsonConverter.getInstance().typeOf(object : TypeToken<RaceResultModel>() {})
                    )
                )
                .apply()
        }

    var dialogUpdate : String?
        get() = prefs.getString("shared_dialog_update", null)
        set(dialogUpdate) {
           prefs.edit().putString("shared_dialog_update", dialogUpdate).apply()
        }

    /**
     * This class has no setter for this key, so the default is returned unless the key is already
     * in the file.
     */
    val mapKey : String
        get() = prefs.getString("shared_map_key", "YOUR_MAPS_API_KEY")!!

    val submissionTaskId: String?
        get() = prefs.getString("shared_submission_task", null)

    fun setSubmissionTaskName(submissionTaskName : String?) {
        prefs.edit().putString("shared_submission_task_name", submissionTaskName).apply()
    }


    // Names the callers use for the values above; each reads or writes the same key.

    @get:JvmName("latitudeValue")
    val latitude: Double
        get() = getLatitude()

    /**
     * The JvmName values stop these getters from compiling to getLatitude() and getLongitude(),
     * which the functions above already declare.
     */
    @get:JvmName("longitudeValue")
    val longitude: Double
        get() = getLongitude()

    fun updateLocation(latitude: Double, longitude: Double) {
        setLocation(latitude, longitude)
    }

    fun getUser(): ProfileModel = profile

    fun saveUser(profileModel: ProfileModel) {
        saveProfile(profileModel)
    }

    fun getProfileImageUrl(): String = imagePath

    /** One key: a fresh race sets it, the start reads it, the finish clears it. */
    var pendingRaceId: String?
        get() = windowTimeStamp
        set(value) {
            windowTimeStamp = value
        }

    /**
     * sessionStartTime, setSessionStartTime, pendingRaceId and windowTimeStamp all use
     * shared_window_time_stamp. A write through any one of them changes what all the others
     * return.
     */
    val sessionStartTime: String?
        get() = windowTimeStamp

    fun setSessionStartTime(value: String?) {
        windowTimeStamp = value
    }

    val savedAccuracyThreshold: Int
        get() = accuracyThreshold

    /**
     * Renamed on the JVM because the getter of the accuracyThreshold property already compiles to
     * getAccuracyThreshold().
     */
    @JvmName("accuracyThresholdFn")
    fun getAccuracyThreshold(): Int = accuracyThreshold

    val savedHeadingTolerance: Int
        get() = angleOffset

    /**
     * distanceOverall is a float total under its own key. It is separate from the DistanceModel
     * under shared_distance, which savedPoint returns.
     */
    val savedDistance: Float
        get() = distanceOverall

    fun saveDistance(value: Float) {
        distanceOverall = value
    }

    val savedPointCount: Int
        get() = speedCountSoFar

    fun savePointCount(value: Int) {
        speedCountSoFar = value
    }

    val savedSpeedSum: Int
        get() = getSpeedSoFar()

    fun saveSpeedSum(value: Int) {
        setSpeedSoFar(value)
    }

    val savedPoint: DistanceModel?
        get() = distance

    fun saveLocation(point: DistanceModel) {
        distance = point
    }

    val isTrackingEnabled: Boolean
        get() = isRequestingLocationUpdates

    fun setTracking(enabled: Boolean) {
        isRequestingLocationUpdates = enabled
    }

    val sessionTimeStamp: String
        get() = clueTimeStamp

    /**
     * Null becomes "" because clueTimeStamp is a non-null String, so an empty value is stored
     * rather than the key being removed.
     */
    fun saveCheckpointTimeStamp(timeStamp: String?) {
        clueTimeStamp = timeStamp ?: ""
    }

    val sessionCheckpointId: Int
        get() = clueId

    fun saveCheckpointId(id: Int) {
        clueId = id
    }

    fun setPendingUpload(value: String?) {
        prefs.edit().putString("shared_pending_upload", value).apply()
    }

    val participationUid: String?
        get() = participationId

    fun setParticipationUid(value: String?) {
        participationId = value
    }

    var isFeedbackRequested: Boolean
        get() = isFeedbackDialog
        set(value) {
            isFeedbackDialog = value
        }

    /** The location-upload work has its own key, apart from the race-submission work. */
    fun getUploadTaskId(): String? = prefs.getString("shared_upload_task", null)

    /**
     * Takes a non-null id, so this setter cannot clear the key; clearSession removes it along with
     * everything else.
     */
    fun setUploadTaskId(id: String) {
        prefs.edit().putString("shared_upload_task", id).apply()
    }

    /**
     * Returns the token exactly as saveLogin stored it, without the Bearer prefix that getHeaders
     * adds.
     */
    fun getRequestToken(): String? = prefs.getString("Authorization", null)

}
