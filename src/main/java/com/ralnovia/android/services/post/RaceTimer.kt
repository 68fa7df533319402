/*
 * Counts down a race's remaining time for TrackingService and formats the remainder as HH:MM:SS on
 * each tick. While MyApplication.sessionFlag is set, each tick goes out as the "br_timer" local
 * broadcast; otherwise it updates the service notification. Every tick also stamps
 * killStartTimeStamp and saves the race locally. When the timer finishes, it sets the race status
 * to 4, broadcasts status 11, saves the race and speaks the timeout message.
 */
package com.ralnovia.android.services.post

import android.os.CountDownTimer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.RaceTrackingRepository
import app.ui.AppSettings
import com.ralnovia.android.R
import com.ralnovia.android.utils.MyApplication

internal class RaceTimer(millisInFuture: Long, countDownInterval: Long, private val service: TrackingService) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        service.timeLeftText = service.getString(R.string.string_value_by_default_timer)
        if (!MyApplication.sessionFlag)
            service.showNotification()

        service.race!!.status = 4
        service.sendStatus(11)
        RaceTrackingRepository.getInstance().saveRaceLocally(service.race)
        service.speak(service.getString(R.string.string_dialog_race_timeout))
    }

    override fun onTick(millisUntilFinished: Long) {
        val totalSeconds = millisUntilFinished / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        val timeString = StringBuilder()

        // Hours appear only past 59 minutes: 3725000 ms gives 3725 s, 62 min and 5 s, so
        // "01:02:05", while 125000 ms gives "00:02:05".
        if (minutes > 59) {
            val hours = minutes / 60
            val remainingMinutes = minutes % 60
            timeString.append(String.format("%02d", hours))
            timeString.append(':')
            timeString.append(String.format("%02d", remainingMinutes))
            timeString.append(':').append(String.format("%02d", seconds))
        } else {
            timeString.append("00:").append(String.format("%02d", minutes)).append(":")
                .append(String.format("%02d", seconds))
        }

        service.timeLeftText = timeString.toString()
        service.timerIntent.putExtra("15", service.timeLeftText)
        if (MyApplication.sessionFlag)
            LocalBroadcastManager.getInstance(service).sendBroadcast(service.timerIntent)
        else
            service.showNotification()
        if (service.race != null)
            service.race!!.killStartTimeStamp = AppSettings.getInstance().currentTimeStamp
        RaceTrackingRepository.getInstance().saveRaceLocally(service.race)
    }
}
