/*
 * Tracks a race from location fixes inside a bound service that can promote itself to the
 * foreground. Binding passes the race through the "13" extra to loadRace, which starts the tick
 * clock, then either starts the race at an open start checkpoint or schedules the timeout, and
 * finally requests location updates. Each accepted fix goes through onNewLocation, which updates
 * distance and speed totals kept in AppPrefs.session, checks overspeed, stores the point and runs
 * checkWaypoints. Updates reach the UI as local broadcasts while MyApplication.sessionFlag is set,
 * and otherwise through notification 2; finishRace tallies results and stops the service.
 */
package com.ralnovia.android.services.post

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.location.Location
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.RaceRepository
import app.api.RaceTrackingRepository
import app.model.CheckPoint
import app.model.DistanceModel
import app.model.EventModel
import app.model.RaceTrackingModel
import app.model.TimeRange
import app.network.NullChecks
import app.prefs.AppPrefs
import app.ui.AppSettings
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ralnovia.android.R
import com.ralnovia.android.ui.activities.RaceActivity
import com.ralnovia.android.utils.MyApplication
import com.ralnovia.android.utils.ResponseParser
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class TrackingService : LifecycleService() {

    private var speech: TextToSpeech? = null
    /**
     * Set by startRaceAt, so that the start can be announced again once TextToSpeech finishes
     * initialising in onCreate.
     */
    private var speakStartPending = false
    /**
     * Guard that makes checkWaypoints ignore a call arriving while an earlier scan is still
     * running.
     */
    private var checkingWaypoints = false
    /**
     * Records whether startForeground has run, so showNotification knows whether to start the
     * foreground or just update notification 2 in place.
     */
    private var foregroundStarted = false
    /**
     * Raised by the clock every 10 ticks and consumed by saveTrack, so queued locations are
     * uploaded only on the next saved fix.
     */
    private var uploadPending = false

    private var locationClient: FusedLocationProviderClient? = null
    private lateinit var handler: Handler
    /**
     * Set by onConfigurationChanged so that an unbind caused by a configuration change does not
     * bring up the notification; loadRace clears it again.
     */
    private var configChanging = false

    private var tickTimer: CountDownTimer? = null
    private var timeoutTimer: CountDownTimer? = null

    /**
     * Zero while under the speed limit. The first over-limit fix sets it to 1, and each clock tick
     * after that counts it up toward race.overSpeedPeriod.
     */
    private var overspeedCount = 0
    /**
     * Clock ticks since the last status-3 broadcast; a negative value set through updateSendTicks
     * stops the counting.
     */
    private var sendTicks = 0
    private var refreshTicks = 0

    var race: RaceTrackingModel? = null
        private set
    /**
     * Distance, point count and speed sum start from the session values, so the totals carry on
     * across service restarts.
     */
    private var distance = AppPrefs.session.savedDistance
    private var pointCount = AppPrefs.session.savedPointCount
    private var speedSum = AppPrefs.session.savedSpeedSum

    private val binder = LocalBinder()
    private val locationRequest = LocationRequest()
    private var currentPoint = AppPrefs.session.savedPoint!!
    internal var timeLeftText = "00:00:00"

    /**
     * Resolved on first access, so race must already be loaded; startClock in loadRace is the
     * first reader.
     */
    val raceSettings: EventModel by lazy { race!!.eventModel!! }
    /**
     * Location speed is in m/s, so 2.237 gives mph when distanceUnit is 2 and 3.6 gives km/h
     * otherwise; 10 m/s becomes 22 or 36.
     */
    private val speedFactor: Double by lazy { if (raceSettings.distanceUnit == 2) 2.237 else 3.6 }

    private val locationIntent: Intent = Intent("br_location")
    internal val timerIntent: Intent = Intent("br_timer")
    private val updateIntent: Intent = Intent("br_update")

    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            for (next in result.locations) {
                onNewLocation(next)
            }
        }

    }

    private val headingTolerance = AppPrefs.session.savedHeadingTolerance
    private var headingMatched = true

    /**
     * Counts one more background period for the race. Unless a configuration change is in progress
     * or tracking is off, it cancels notification 2 and clears foregroundStarted, so that
     * showNotification starts the foreground again. Returning true means the next bind arrives
     * through onRebind.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        if (MyApplication.appContext == null) {
            MyApplication.appContext = this
        }

        race?.backgroundPutCount = race!!.backgroundPutCount + 1
        if (configChanging || !AppPrefs.session.isTrackingEnabled)
            return true
        NotificationManagerCompat.from(this).cancel(2)
        foregroundStarted = false
        showNotification()
        return true
    }

    private fun cancelTimers() {
        if (NullChecks.isNotNull(timeoutTimer))
            timeoutTimer!!.cancel()
        if (NullChecks.isNotNull(tickTimer))
            tickTimer!!.cancel()
    }

    /**
     * Asks for high-accuracy fixes every 2 s, ignoring moves smaller than 2 m.
     */
    private fun configureLocationRequest() {
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.setInterval(2000)
        locationRequest.setSmallestDisplacement(2f)
        locationRequest.setFastestInterval(2000L)
    }

    inner class LocalBinder : Binder() {
        val service: TrackingService
            get() = this@TrackingService
    }

    /**
     * Scans the race checkpoints in order, skipping completed and unavailable ones. Inside a
     * checkpoint's geoCircle with a matching heading, a type 3 checkpoint completes if it is
     * within its time window, and a type 2 checkpoint finishes the race once every mandatory
     * non-type-2 checkpoint is done. A point outside an uncompleted type 1 checkpoint starts the
     * race there if it has not started. Each branch that acts breaks the loop, so at most one
     * checkpoint is handled per fix.
     */
    private fun checkWaypoints(point: DistanceModel) {
        if (checkingWaypoints)
            return

        checkingWaypoints = true
        for (checkpoint in race!!.checkpoints) {
            if (checkpoint.isCompleted) continue
            if (!checkpoint.isAvailable) continue
            val distance = RaceRepository.getInstance()
                .distanceBetween(
                    LatLng(point.latitude, point.longitude),
                    LatLng(checkpoint.latitude, checkpoint.longitude)
                )
            val isBreached = distance <= checkpoint.geoCircle
            if (isBreached) {
                // Reset for every breached checkpoint, so an angle of -1 accepts any heading.
                headingMatched = true
                // The crossing only counts when the bearing lies within the tolerance around the checkpoint angle.
                if (checkpoint.angle != -1) {
                    when {
                        // Window wraps below 0: with angle 10 and tolerance 30, bearings from 0 to
                        // 40 and from 340 to 360 pass, and bearings 41 to 339 fail.
                        checkpoint.angle < headingTolerance ->
                            headingMatched = !(point.bearingAngle < 360 + checkpoint.angle - headingTolerance
                                    && point.bearingAngle > checkpoint.angle + headingTolerance)
                        // Window wraps past 360: with angle 350 and tolerance 30, bearings from
                        // 320 to 360 and from 0 to 20 pass.
                        checkpoint.angle + headingTolerance > 360 ->
                            headingMatched = !(point.bearingAngle > checkpoint.angle + headingTolerance - 360
                                    && point.bearingAngle < checkpoint.angle - headingTolerance)
                        else ->
                            headingMatched = !(point.bearingAngle < checkpoint.angle - headingTolerance
                                    || point.bearingAngle > checkpoint.angle + headingTolerance)
                    }
                }

                if (headingMatched) {
                    when (checkpoint.checkPointType) {
                        3 -> {
                            // A missing start or end time leaves that side of the window open;
                            // both comparisons are strict.
                            val hasStarted = checkpoint.approximateStartTime?.let {
                                Calendar.getInstance() > AppSettings.getInstance().toCalendar(it)
                            } ?: true
                            val isOpen = hasStarted && (checkpoint.approximateEndTime?.let {
                                Calendar.getInstance() < AppSettings.getInstance().toCalendar(it)
                            } ?: true)

                            if (isOpen) {
                                checkpoint.isCompleted = true
                                // The leg start comes from the checkpoint saved in the session
                                // before, and this checkpoint then becomes the session's last one,
                                // so consecutive checkpoints chain into legs.
                                checkpoint.startCheckPointTimeStamp = AppPrefs.session.sessionTimeStamp
                                checkpoint.startCheckPointId = AppPrefs.session.sessionCheckpointId
                                checkpoint.endCheckPointTimeStamp = AppSettings.getInstance().currentTimeStamp
                                checkpoint.bearingAngle = point.bearingAngle
                                checkpoint.speed = point.speed
                                checkpoint.gpsAccuracy = point.accuracy
                                checkpoint.overSpeedPeriod = race!!.speedBreakCount
                                AppPrefs.session.saveCheckpointId(checkpoint.checkPointId)
                                AppPrefs.session.saveCheckpointTimeStamp(checkpoint.endCheckPointTimeStamp)
                                race!!.actualClueCount = race!!.actualClueCount + 1
                                // actualClueCount counts every completion, but checkpoints with
                                // visibility 3 are neither added to clueCount nor announced.
                                if (checkpoint.visibility != 3) {
                                    race!!.clueCount = race!!.clueCount + 1
                                    speak(
                                        checkpoint.name + " " + getString(R.string.string_voice_event_completed)
                                    )
                                }
                                updateIntent.putExtra("13", checkpoint)
                                sendStatus(5)
                                RaceTrackingRepository.getInstance().saveRaceLocally(race)
                                RaceTrackingRepository.getInstance().postRaceData(race!!, null)
                                // Copied into overSpeedPeriod above and then reset, so each
                                // checkpoint records only the speed breaks since the previous one.
                                race?.speedBreakCount = 0
                                break
                            }
                        }
                        else -> {
                            // actualClueCount is 1 after the start, so a finish needs at least one
                            // more completed checkpoint; for example, start plus one type 3 gives
                            // 2.
                            if (race!!.actualClueCount > 1 && checkpoint.checkPointType == 2) {
                                var isFinished = true
                                for (finishPoint in race!!.checkpoints) {
                                    if (finishPoint.checkPointType == 2) continue
                                    if (finishPoint.mandatory == 1 && !finishPoint.isCompleted) {
                                        isFinished = false
                                    }
                                }
                                if (isFinished) {
                                    race!!.actualClueCount = race!!.actualClueCount + 1
                                    checkpoint.startCheckPointId =
                                            AppPrefs.session.sessionCheckpointId
                                    checkpoint.startCheckPointTimeStamp =
                                            AppPrefs.session.sessionTimeStamp
                                    checkpoint.bearingAngle = point.bearingAngle
                                    checkpoint.speed = point.speed
                                    checkpoint.gpsAccuracy = point.accuracy
                                    checkpoint.endCheckPointTimeStamp =
                                            AppSettings.getInstance().currentTimeStamp
                                    checkpoint.isCompleted = true
                                    checkpoint.overSpeedPeriod = race!!.speedBreakCount
                                    RaceTrackingRepository.getInstance().postRaceData(race!!, null)
                                    speak(getString(R.string.string_voice_finish_point))
                                    race?.raceEndTimeStamp = AppSettings.getInstance().currentTimeStamp
                                    sendStatus(6)
                                    finishRace(3)
                                }
                                // Breaks even when mandatory checkpoints are still open, so no
                                // later checkpoint is checked on this fix.
                                break
                            }
                        }
                    }
                }
            } else {
                if (race!!.isStarted || checkpoint.checkPointType != 1)
                    continue
                if (checkpoint.isCompleted)
                    continue

                startRaceAt(checkpoint, point)
                break
            }
        }

        checkingWaypoints = false
    }

    /**
     * updateIntent is shared, so extras set earlier (the "13" checkpoint and the "15" overspeed
     * flag) ride along with every later status broadcast.
     */
    internal fun sendStatus(status: Int) {
        if (MyApplication.sessionFlag) {
            updateIntent.putExtra("14", status)
            LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent)
        }
    }

    /**
     * Below API 21 nothing is spoken.
     */
    internal fun speak(text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Announcements wait behind earlier ones.
            speech?.speak(text, TextToSpeech.QUEUE_ADD, null, getString(R.string.string_app_name))
        }
    }

    /**
     * Only the first bind, while race is null, loads the race and starts tracking. Every bind then
     * drops the foreground notification and resends the last point.
     */
    private fun loadRace(workIntent: Intent?) {
        if (race == null) {
            race = workIntent?.getParcelableExtra("13")
            startClock()
            if (!race!!.isStarted) {
                // Starts automatically at the first uncompleted type 1 checkpoint when startType
                // is 1 or the user is a team member, using the last stored point.
                if (raceSettings.startType == 1 || race!!.eventModel!!.isTeamMember == 1) {
                    for (checkpoint in race!!.checkpoints) {
                        if (checkpoint.checkPointType == 1 && !checkpoint.isCompleted) {
                            startRaceAt(checkpoint, currentPoint)
                            break
                        }
                    }
                }
            } else {
                scheduleTimeout()
            }
            startLocationUpdates()
        }

        foregroundStarted = false
        stopForeground(true)
        NotificationManagerCompat.from(this).cancel(2)
        configChanging = false
        // Resends the stored point only when its accuracy is positive.
        if (currentPoint.accuracy > 0) {
            locationIntent.putExtra("13", currentPoint)
            LocalBroadcastManager.getInstance(this).sendBroadcast(locationIntent)
        }
    }

    /**
     * Marks the race started and completes the start checkpoint with startCheckPointId 0 and the
     * session start time as its leg start. It then saves the checkpoint to the session so the next
     * leg chains from it, posts and saves the race, broadcasts status 4 and schedules the timeout.
     */
    private fun startRaceAt(model: CheckPoint, point: DistanceModel) {
        race?.isStarted = true
        race!!.actualClueCount = race!!.actualClueCount + 1
        race?.raceStartTimeStamp = AppSettings.getInstance().currentTimeStamp
        model.startCheckPointId = 0
        model.bearingAngle = point.bearingAngle
        model.speed = point.speed
        model.gpsAccuracy = point.accuracy
        model.startCheckPointTimeStamp = AppPrefs.session.sessionStartTime!!
        model.endCheckPointTimeStamp = race!!.raceStartTimeStamp!!
        model.isCompleted = true
        AppPrefs.session.saveCheckpointId(model.checkPointId)
        AppPrefs.session.saveCheckpointTimeStamp(model.endCheckPointTimeStamp)
        RaceTrackingRepository.getInstance().postRaceData(race!!, null)
        RaceTrackingRepository.getInstance().saveRaceLocally(race)
        updateIntent.putExtra("13", model)
        sendStatus(4)
        speakStartPending = true
        speak(getString(R.string.string_voice_race_start) + " " + AppSettings.getInstance().formatDateTime(race?.raceStartTimeStamp!!)!!.substring(
            11
        ))
        scheduleTimeout()
    }

    /**
     * The millisUntil value is passed to CountDownTimer. At 1000 or less the race
     * is marked timed out and no timer starts.
     */
    private fun scheduleTimeout() {
        sendStatus(9)
        val raceStartTime = race!!.raceStartTimeStamp
        if (raceStartTime != null) {
            // The end time is the race start plus duration seconds, so a rebind after a restart
            // keeps the original deadline instead of a fresh one.
            val endTime = AppSettings.getInstance().toCalendarFromStamp(raceStartTime)
            endTime.add(Calendar.SECOND, raceSettings.duration)
            val millisLeft = AppSettings.getInstance().millisUntil(endTime, AppSettings.getInstance().nowCalendar())
            if (millisLeft > 1000) {
                // Cleared here; RaceTimer.onTick sets it again on every tick.
                race?.killStartTimeStamp = null
                timeoutTimer = RaceTimer(millisLeft.toLong(), 1000, this)
                timeoutTimer!!.start()
            } else {
                if (!MyApplication.sessionFlag) {
                    showNotification()
                }
                race!!.status = 4
                sendStatus(11)
                speak(getString(R.string.string_dialog_race_timeout))
            }
        }
    }

    /**
     * Shown only when MyApplication.sessionFlag is off. It shows clue count, time left, speed and
     * accuracy, and tapping it opens RaceActivity with the race. The first call starts the
     * foreground with id 2, and later calls replace that same notification.
     */
    internal fun showNotification() {
        if (!MyApplication.sessionFlag) {
            val builder = NotificationCompat.Builder(this, "com.ralnovia.android.two.channel.two")
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            builder.setSmallIcon(R.drawable.image_logo)
            builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.image_logo))
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            builder.setColor(ContextCompat.getColor(this, R.color.colorBlack))
            builder.setVibrate(longArrayOf(0))
            builder.setOngoing(true)
            builder.setAutoCancel(false)
            builder.setChannelId("com.ralnovia.android.two.channel.two")
            builder.setGroup("com.ralnovia.android.group.two")
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
            builder.setContentTitle(getString(R.string.string_label_notification_title) + " " + race!!.clueCount)
            builder.setContentText(
                getString(R.string.string_label_left_colon) + " " + timeLeftText + " | " + getString(
                    R.string.string_label_speed_colon
                ) + " " + currentPoint.speed + " | " + getString(R.string.string_label_accuracy_colon) + " " + currentPoint.accuracy
            )

            val intent = Intent(this, RaceActivity::class.java).putExtra("13", race)
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent carry the newest race extra.
            val pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pi)
            val notification = builder.build()
            if (foregroundStarted) {
                NotificationManagerCompat.from(this).notify(2, notification)
            } else {
                foregroundStarted = true
                this.startForeground(2, notification)
            }
        }
    }

    /**
     * Seeds the track with the last known location; a SecurityException from missing permission is
     * ignored.
     */
    private fun fetchLastLocation() {
        try {
            locationClient?.lastLocation
                ?.addOnCompleteListener(object : OnCompleteListener<Location> {
                    override fun onComplete(task: Task<Location>) {
                        if (!task.isSuccessful || task.result == null) return
                        onNewLocation(task.result!!)
                    }
                })
        } catch (ex: SecurityException) {
        }
    }

    private fun uploadLocations() {
        if (MyApplication.appContext == null) {
            MyApplication.appContext = this
        }
        // Scheduling the upload resets both the tick counter and the pending flag, so the next
        // upload waits another 10 clock ticks.
        ScheduleMessageWorker.scheduleUpload(this, "task_upload_location")
        refreshTicks = 0
        uploadPending = false
    }

    @SuppressLint("NewApi")
    private fun onNewLocation(location: Location) {
        // Fixes with accuracy of 50 or more are dropped entirely, including from the speed
        // average.
        if (location.accuracy < 50) {
            val lastLocation = currentPoint
            currentPoint = DistanceModel().apply { isUploaded = false }
            currentPoint.latitude = location.latitude
            currentPoint.longitude = location.longitude
            currentPoint.speed = (location.speed.toDouble() * speedFactor).roundToInt()
            currentPoint.accuracy = location.accuracy.roundToInt()
            pointCount++
            speedSum += currentPoint.speed

            currentPoint.speedAvgSoFar = (speedSum / pointCount).toString()
            AppPrefs.session.savePointCount(pointCount)
            AppPrefs.session.saveSpeedSum(speedSum)

            // Distance is added only when the previous point had positive accuracy, so no jump is
            // counted from a point without a fix.
            if (lastLocation.accuracy > 0) {
                val lastLatLng = LatLng(lastLocation.latitude, lastLocation.longitude)
                val currentLatLng =
                    LatLng(currentPoint.latitude, currentPoint.longitude)
                val spacing = RaceRepository.getInstance().distanceBetween(lastLatLng, currentLatLng)
                // With distanceUnit 2 the spacing is multiplied by 0.000621371, otherwise divided
                // by 1000; a spacing of 500 adds 0.31 or 0.5.
                val distanceSpacing = if (race!!.eventModel!!.distanceUnit == 2) spacing * 0.000621371f else spacing / 1000

                distance += distanceSpacing
                AppPrefs.session.saveDistance(distance)

                currentPoint.distanceCovered = distance.toString()
            }

            currentPoint.bearingAngle = location.bearing.toInt()
            currentPoint.timeStamp = AppSettings.getInstance().currentTimeStamp
            AppPrefs.session.saveLocation(currentPoint)

            if (race?.isStarted == true) {
                // The first over-limit fix sets overspeedCount to 1 and speaks a warning, after
                // which the clock takes over the counting. A fix back under the limit resets the
                // count to 0, which lets the clock close an open break.
                if (currentPoint.speed > raceSettings.speedLimit) {
                    updateIntent.putExtra("15", true)
                    sendStatus(2)
                    if (overspeedCount == 0) {
                        overspeedCount = 1
                        speak(getString(R.string.string_label_overspeed))
                    }
                } else {
                    overspeedCount = 0
                    updateIntent.putExtra("15", false)
                    sendStatus(2)
                }
                // Points are stored for upload only after the race has started.
                saveTrack()
            }

            if (MyApplication.sessionFlag) {
                locationIntent.putExtra("13", currentPoint)
                LocalBroadcastManager.getInstance(this).sendBroadcast(locationIntent)
            } else {
                showNotification()
            }

            // Runs before the start as well, so that a start checkpoint can begin the race.
            checkWaypoints(currentPoint)
        }
    }

    private fun stopLocationUpdates() {
        try {
            locationClient!!.removeLocationUpdates(locationCallback)
            AppPrefs.session.setTracking(false)
        } catch (ex: SecurityException) {
            // If removal throws, tracking stays flagged as on.
            AppPrefs.session.setTracking(true)
        }

    }

    private fun startLocationUpdates() {
        AppPrefs.session.setTracking(true)
        // Also starting the service keeps it alive after every client unbinds; updates arrive on
        // the calling thread's looper.
        startService(Intent(applicationContext, TrackingService::class.java))
        try {
            locationClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        } catch (ex: SecurityException) {
            AppPrefs.session.setTracking(false)
        }

    }

    /**
     * Ticks once per second for the race duration. It drives the status-3 broadcast every 10
     * ticks, the upload flag and overspeed breaks, and its finish does nothing.
     */
    private fun startClock() {
        val calendar = AppSettings.getInstance().nowCalendar()
        calendar.add(Calendar.SECOND, raceSettings.duration)
        if (NullChecks.isNotNull(tickTimer))
            tickTimer!!.cancel()
        val untilFinished =
            AppSettings.getInstance().millisUntil(calendar, AppSettings.getInstance().nowCalendar()).toLong()
        tickTimer = object : CountDownTimer(untilFinished, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                if (sendTicks >= 0) {
                    sendTicks += 1
                    if (sendTicks >= 10) {
                        sendTicks = 0
                        sendStatus(3)
                    }
                }

                // The check runs before the increment, so the first upload flag comes on tick 11
                // and later ones every 10 ticks.
                if (refreshTicks >= 10) {
                    refreshTicks = 0
                    uploadPending = true
                }
                refreshTicks += 1

                if (race != null && race!!.isStarted) {
                    if (overspeedCount != 0) {
                        overspeedCount += 1
                        // With overSpeedPeriod 5, the fix sets 1 and ticks raise it to 5 on the
                        // fourth tick. That records a break and restarts at 1, so further breaks
                        // follow every four ticks of continued speeding.
                        if (overspeedCount >= race!!.overSpeedPeriod) {
                            if (NullChecks.isNullOrEmptyString(race!!.breakStartTimeStamp))
                                race!!.breakStartTimeStamp = AppSettings.getInstance().currentTimeStamp
                            overspeedCount = 1
                            race!!.speedBreakCount = race!!.speedBreakCount + 1
                            speak(getString(R.string.string_label_overspeed))
                        }
                    } else if (!NullChecks.isNullOrEmptyString(race!!.breakStartTimeStamp)) {
                        val breakdown = TimeRange()
                        breakdown.startTimeStamp = race!!.breakStartTimeStamp
                        breakdown.endTimeStamp = AppSettings.getInstance().currentTimeStamp
                        val oldStamps = race!!.breakdownTimeStamps.toMutableList()
                        oldStamps.add(breakdown)
                        race!!.breakdownTimeStamps = oldStamps.toTypedArray()
                        RaceTrackingRepository.getInstance().saveRaceLocally(race)
                        race!!.breakStartTimeStamp = null
                    }
                }
            }

            override fun onFinish() {

            }
        }
        tickTimer!!.start()
    }

    private fun saveTrack() {
        currentPoint.isUploaded = false
        if (uploadPending) {
            uploadLocations()
        }
        uploadPending = false
        RaceTrackingRepository.getInstance().saveDistance(currentPoint)
    }

    /**
     * Every bind goes through loadRace, which loads the race only the first time.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        loadRace(intent)
        return binder
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        loadRace(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configChanging = true
    }

    /**
     * The tracking HandlerThread is used only for finishRace's delayed final steps, and the
     * TextToSpeech listener replays a start announcement that came before initialisation.
     */
    override fun onCreate() {
        super.onCreate()
        locationClient = LocationServices.getFusedLocationProviderClient(this)
        configureLocationRequest()
        fetchLastLocation()
        val handlerThread = HandlerThread("Tracking")
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        speech = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                speech?.language = Locale.ENGLISH
                if (speakStartPending) {
                    val speechText = getString(R.string.string_voice_race_start) + " " +
                            AppSettings.getInstance().formatSpeechTime(AppSettings.getInstance().formatDateTime(race?.raceStartTimeStamp!!))

                    speak(speechText)
                    speakStartPending = false
                }
            }
        })
    }

    /**
     * Timers, the handler thread, the notification and location updates are all stopped, so no
     * callback runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        speech?.stop()
        speech?.shutdown()
        cancelTimers()
        handler.removeCallbacksAndMessages(null)
        handler.looper.quitSafely()
        NotificationManagerCompat.from(this).cancel(2)
        stopForeground(true)
        stopLocationUpdates()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    fun updateSendTicks(count: Int) {
        sendTicks = count
    }

    // Intentionally does nothing.
    fun updateFlag(flag: Boolean) {
    }

    /**
     * Stops timers and location updates, saves the final point and schedules its upload, then
     * settles status and end time. A status argument of 4, or a race already at 4 finished with 2,
     * sets status 2 and clears the end time; otherwise a missing end time is stamped. The argument
     * becomes the race status only if the race status is still 0, so finishRace(3) on a race at 0
     * gives status 3.
     */
    fun finishRace(status: Int) {
        cancelTimers()
        currentPoint.isUploaded = false
        RaceTrackingRepository.getInstance().saveDistance(currentPoint)
        uploadLocations()
        stopLocationUpdates()

        val model = race!!
        if (status == 4 || model.status == 4 && status == 2) {
            model.status = 2
            model.raceEndTimeStamp = null
        } else if (model.raceEndTimeStamp == null || model.raceEndTimeStamp!!.isEmpty()) {
            model.raceEndTimeStamp = AppSettings.getInstance().currentTimeStamp
        }

        if (model.status == 0) {
            model.status = status
        }
        AppPrefs.session.setSessionStartTime(null)
        // Counts stored points above the accuracy threshold into gpsAccuracy, tracks the maximum
        // speed, and sets average speed and distance, all off the main thread.
        AsyncTask.execute {
            val gpsThreshold = AppPrefs.session.savedAccuracyThreshold
            val distances = RaceTrackingRepository.getInstance().allDistances
            if (!NullChecks.isEmptyCollection(distances)) {
                for (point in distances) {
                    if (point.accuracy > gpsThreshold) {
                        model.gpsAccuracy = model.gpsAccuracy + 1
                    }
                    if (point.speed >= model.maximumSpeed) {
                        model.maximumSpeed = point.speed
                    }
                }
                model.totalAverageSpeed = speedSum / pointCount
                model.distanceCovered = ResponseParser.getInstance().formatDecimal(distance).toDouble()
            }
            RaceTrackingRepository.getInstance().saveRaceLocally(race)

            // After 100 ms on the tracking thread, the final steps broadcast status 7, show the
            // result notification if needed, schedule the race upload and stop the service.
            handler.postDelayed({
                updateIntent.getIntExtra("15", status)
                sendStatus(7)

                if (!MyApplication.sessionFlag) {
                    // Statuses other than 2 and 3 show the timeout message.
                    var message = R.string.string_label_race_timeout
                    when (race!!.status) {
                        2 -> message = R.string.string_label_race_status_aborted
                        3 -> message = R.string.string_label_race_status_finished
                    }
                    val notificationHelper = NotificationHelper()

                    notificationHelper.show(
                        this@TrackingService,
                        1, getString(message),
                        getString(R.string.string_label_uploading_data),
                        true,
                        race
                    )
                }
                ScheduleMessageWorker.scheduleRaceUpload(this@TrackingService)
                stopSelf()
            }, 100)
        }
    }
}
