/*
 * Shows the summary of a finished race and follows the upload of its data. onCreate takes the race
 * model from intent extra "13" or from the session and fills the screen through initToolbar,
 * initData and initListeners. It then starts in one of three states: a stored result, an upload in
 * progress, or a failed upload whose WorkManager job it observes. A local "br_data_upload"
 * broadcast, registered in onResume, moves the screen between showUploading, showUploadFailed and
 * showResult, all of which share isUploading. uploadLocationData writes the pending distance rows
 * and the race model as JSON to a file on a background thread.
 */
package com.ralnovia.android.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.appbar.AppBarLayout
import com.ralnovia.android.R
import com.ralnovia.android.customs.CustomTextView
import com.ralnovia.android.jetpacks.room.DatabaseBuilder
import com.ralnovia.android.services.post.DataUploader
import com.ralnovia.android.services.post.ScheduleMessageWorker
import com.ralnovia.android.utils.AppFileStore
import com.ralnovia.android.utils.MyApplication
import com.ralnovia.android.utils.UiHelper

import app.model.EventModel
import app.model.NamedTimeStamp
import app.model.RaceResultModel
import app.model.RaceTrackingModel
import app.api.RaceTrackingRepository
import app.prefs.AppPrefs as Session
import app.adapter.ClueResultAdapter
import app.client.core.ui.dialog.LoadingDialog
import lib.common.base.activity.BaseActivity
import app.events.EventAdapter
import app.network.NetworkUtils
import app.network.NullChecks
import app.network.PermissionHelper
import app.ui.AppDialog
import app.ui.AppSettings
import app.ui.GlideImageLoader as ImageLoader
import lib.core.system.checks.PermissionUtils
import app.ui.StatusBarUtils
import app.ui.ToolbarHelper

import lib.android.net.volley.ErrorMessages
import app.http.json.JsonConverter as JsonHelper
import core.lib.log.util.AppLogger
import io.messages.toast.core.ToastManager as ToastHelper

import java.io.BufferedWriter
import java.io.FileWriter
import java.util.Calendar
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tk.jamun.elements.circularimageview.CircularImageView

/**
 * Every member except onCreate assumes a logged-in user, since onCreate finishes at once without
 * setting the layout or raceModel otherwise.
 */
class FinishActivity : BaseActivity() {

  /**
   * Assigned in onCreate before initData runs; reading it before then throws because it is
   * lateinit.
   */
  private lateinit var raceModel:RaceTrackingModel
  /**
   * Copied from raceModel.eventModel; initData and the feedback submit dereference it with !!, so
   * a race model without an event fails there.
   */
  private var event:EventModel? =null;

  /**
   * Lazy, so it is built on its first use, which in onCreate comes after setContentView; it drives
   * the progress and icon animations and supplies the clue list's recycler view.
   */
  private val animator by lazy { UiHelper(this) }

  /**
   * Starts true and becomes false only in showResult. While it is true, the retry button may
   * schedule an upload and the back button shows a blocking dialog instead of leaving.
   */
  private var isUploading = true;
  /**
   * Holds the label that initData derives from raceModel.status and writes into three text views.
   */
  private var statusMessage = ""
  // =============================================================================================================

  private var mLoadingDialog:LoadingDialog? = LoadingDialog()

  // Receives the state of the background upload
  private val uploadReceiver = object: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      intent?.apply {
        // Reads int extra "14", defaulting to 2. A value of 1 shows the result parcelled in extra
        // "13", and 3 shows a failure with extra "15" as the message. Any other value, including a
        // missing one, shows the uploading state.
        getIntExtra("14", 2).run {
          when (this) {
            // The !! throws if a status-1 broadcast carries no extra "13".
            1 -> showResult(getParcelableExtra<RaceResultModel>("13")!!)
            3 -> {
              isUploading = true;
              showUploadFailed(getStringExtra("15"))
            }
            else -> showUploading()
          }
        }
      }
    }
  }

  /**
   * Failed state: progress stops, both result images get the failed icon and the retry button
   * appears. A toast shows only for a non-null error, and onCreate passes null to start silently.
   */
  private fun showUploadFailed(error: String?) {
    // Hide Progress Things
    animator.hideProgress()
    var imageView = findViewById<AppCompatImageView>(R.id.id_image_result)
    animator.showDownloadFailed(imageView)
    var button = findViewById<Button>(R.id.id_button_try_again)
    button.visibility = View.VISIBLE
    // Both result images end up GONE in this state even though each receives the failed icon;
    // showUploading and showResult make them visible again.
    var resultImage = findViewById<ImageView>(R.id.id_image_result)
    resultImage.visibility = View.GONE
    var imageView2 = findViewById<ImageView>(R.id.id_image_result_bar)
    imageView2.visibility = View.GONE

    var imageView2Icon = findViewById<AppCompatImageView>(R.id.id_image_result_bar)
    animator.showDownloadFailed(imageView2Icon)
    // Stays true after a failure, so the retry button still works and back navigation stays
    // blocked.
    isUploading = true;
    findViewById<TextView>(R.id.id_text_message_desc).text = getString(R.string.string_label_uploading_data_failed)
    findViewById<TextView>(R.id.id_text_message_desc_bar).text = getString(R.string.string_label_uploading_data_failed)
    error?.run {
      ToastHelper.getInstance().show(this@FinishActivity, this)
    }
  }

  /**
   * Uploading state: both images show the begin animation, progress starts and the retry button
   * hides, so no second upload can be started from the screen. Each call, such as each broadcast
   * with a value other than 1 or 3, shows the toast again.
   */
  private fun showUploading() {
    ToastHelper.getInstance().show(this@FinishActivity, getString(R.string.string_label_uploading_data))
    var imageView = findViewById<ImageView>(R.id.id_image_result)
    imageView.visibility = View.VISIBLE
    var imageView2 = findViewById<ImageView>(R.id.id_image_result_bar)
    imageView2.visibility = View.VISIBLE
    var imageViewIcon = findViewById<AppCompatImageView>(R.id.id_image_result)
    animator.showDownloadBegin(imageViewIcon)
    var imageViewIcon2 = findViewById<AppCompatImageView>(R.id.id_image_result_bar)
    animator.showDownloadBegin(imageViewIcon2)
    isUploading = true;

    var resultImage = findViewById<ImageView>(R.id.id_image_result)
    resultImage.visibility = View.VISIBLE
    animator.showProgress()
    var button = findViewById<Button>(R.id.id_button_try_again)
    button.visibility = View.GONE
    findViewById<TextView>(R.id.id_text_message_desc).text = getString(R.string.string_label_uploading_data)
    findViewById<TextView>(R.id.id_text_message_desc_bar).text = getString(R.string.string_label_uploading_data)
  }

  /**
   * Success state: clearing isUploading releases the back-button guard. Both icons animate to
   * finished, the retry button turns into a finish button, the app bar collapses and bonus and
   * penalty are filled in.
   */
  private fun showResult(result:RaceResultModel) {
    isUploading = false;

    animator.hideProgress()
    var imageView = findViewById<ImageView>(R.id.id_image_result)
    imageView.visibility = View.VISIBLE

    var imageView2 = findViewById<ImageView>(R.id.id_image_result_bar)
    imageView2.visibility = View.VISIBLE

    var imageViewIcon = findViewById<AppCompatImageView>(R.id.id_image_result)
    animator.showDownloadFinished(imageViewIcon)
    var imageViewIcon2 = findViewById<AppCompatImageView>(R.id.id_image_result_bar)
    animator.showDownloadFinished(imageViewIcon2)
    // After 3000 ms the main image is resized to the medium icon size, and both images switch to a
    // white check icon.
    Handler().postDelayed({
      findViewById<AppCompatImageView>(R.id.id_image_result).layoutParams.height = this.resources.getDimensionPixelSize(R.dimen.dimen_icon_size_med)
      findViewById<AppCompatImageView>(R.id.id_image_result).layoutParams.width = this.resources.getDimensionPixelSize(R.dimen.dimen_icon_size_med)
      findViewById<AppCompatImageView>(R.id.id_image_result).setImageResource(R.drawable.icon_vd_check)
      findViewById<AppCompatImageView>(R.id.id_image_result).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
      findViewById<AppCompatImageView>(R.id.id_image_result_bar).setImageResource(R.drawable.icon_vd_check)
      findViewById<AppCompatImageView>(R.id.id_image_result_bar).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
    }, 3000)
    // The same button is reused; this setOnClickListener replaces the retry listener set in
    // initListeners.
    findViewById<Button>(R.id.id_button_try_again).apply {
      text = getString(R.string.string_button_name_finish_go_home)
      setBackgroundResource(R.drawable.button_background_success)
      visibility = View.VISIBLE
      setOnClickListener {
        Session.instance.run {
          // The flag is set before the dialog opens and reset to false only after a successful
          // submit. A set flag, including after a failed submit, makes the button finish after 90
          // ms without asking again.
          if (isFeedbackRequested) {
            // Feedback already requested, send home immediately
            Handler().postDelayed({finish()}, 90)
          } else
          {
            // Feedback not requested yet
            // So show the feedback dialog
            isFeedbackRequested = true
            mLoadingDialog?.show(this@FinishActivity, object: LoadingDialog.OnActionListener {
              override fun onAction(score: Int, message: String) {
                mLoadingDialog?.showLoading()
                // Requires event and its participationUid to be non-null, or the !! throws. Both
                // callbacks below end by finishing the activity after 90 ms.
                RaceTrackingRepository.getInstance().submitReview(event!!.participationUid!!, event!!.uid, score, message, object:
                  EventAdapter() {
                  override fun onEvent(`object`: Any?) {
                    super.onEvent(`object`)
                    mLoadingDialog?.hideLoading()
                    mLoadingDialog?.dismiss()
                    Session.instance.isFeedbackRequested = false
                    Handler().postDelayed({finish()}, 90)
                  }

                  // Error path: the message is shown through the logger and the dialog is not
                  // dismissed. The feedback flag stays set, and the activity still finishes.
                  override fun onNamedEvent(`object`: Any?, message: String?) {
                    super.onNamedEvent(`object`, message)
                    mLoadingDialog?.hideLoading()
                    AppLogger.getInstance().showError(this@FinishActivity, message)
                    Handler().postDelayed({finish()}, 90)
                  }
                })
              }
            })
          }
        }
      }
    }
    var appBarLayout = findViewById<AppBarLayout>(R.id.id_app_bar)
    // Collapses the app bar with animation, so the summary below becomes the focus.
    appBarLayout.setExpanded(false, true)

    findViewById<TextView>(R.id.id_text_message_desc).run {
      visibility = View.GONE
    }
    findViewById<TextView>(R.id.id_text_message_desc_bar).run {
      visibility = View.GONE
    }
    findViewById<CustomTextView>(R.id.id_text_bonus).run {
      // A bonus below 1 shows "0". For example, 5 gives "+5", while 0 or -2 gives "0".
      text = if (result.bonus < 1) "0" else "+${result.bonus}"
    }
    findViewById<CustomTextView>(R.id.id_text_speed_penalty).run {
      // Any non-zero penalty gets a leading minus, for example 10 gives "-10"; 0 shows "0".
      text = if (result.overSpeedPenalty != 0) "-${result.overSpeedPenalty}" else "0"
    }
    // RESULT_OK is set only once a result is shown; the other states leave the caller's result
    // untouched.
    setResult(RESULT_OK)
  }
  // =============================================================================================================


  private fun uploadLocationData() {
    // When the helper returns false, nothing is exported now. onRequestPermissionsResult runs this
    // method again if every permission in the reply was granted.
    if (!PermissionHelper.requestPermission(this, 122))
      return

    // The database read and the file write run on AsyncTask's background executor, off the main
    // thread.
    AsyncTask.execute {
      val db = DatabaseBuilder.getDatabase(MyApplication.getInstance()!!)!!
      val distanceDao = db.distanceDao()
      // Only the rows the DAO reports as not yet uploaded are exported.
      val locationData = distanceDao.getNotUploaded()
      val uploadData = JSONObject()
      // If a JSONException occurs, uploadData keeps the fields added before it, and the file is
      // still written below.
      try {
        uploadData.put("participationUID", Session.instance.participationUid)
        // locationData is serialised with the array type token and reparsed into a JSONArray so it
        // nests as an array. raceData is stored as a JSON string, not a nested object.
        uploadData.put("locationData", JSONArray(JsonHelper.getInstance().toJson(locationData, JsonHelper.getInstance().typeOf(LocationArrayTypeToken()))))
        uploadData.put("raceData", JsonHelper.getInstance().toJson(raceModel, JsonHelper.getInstance().typeOf(RaceTypeToken())))
      } catch (e: JSONException) {
      }
      try {
        // Any existing file is deleted first, so each run leaves only the latest export.
        val file = AppFileStore.getFile(this@FinishActivity, "locationData.json")
        if (file.exists()) {
          file.delete()
        }
        val fileWriter = BufferedWriter(FileWriter(file))
        fileWriter.write(uploadData.toString())
        fileWriter.close()
      } catch (e:Exception) {
        AppLogger.log(e.message)
      }
    }
  }

  /**
   * Cancels notification id 1 and drops the stored race result and model from the session. Both
   * onBackPressed and onDestroy call it, and a second run leaves the same end state.
   */
  override fun cleanUp() {
    super.cleanUp()
    NotificationManagerCompat.from(this).cancel(1);
    Session.instance.raceResult = null
    Session.instance.raceModel = null
  }

  /**
   * Fills the summary from raceModel and event, so both must be set beforehand, as onCreate does;
   * event must also be non-null.
   */
  override fun initData() {
    super.initData()

    // End time and duration are shown only when a start time also exists; a missing start skips
    // all three fields.
    if (!raceModel.raceStartTimeStamp.isNullOrEmpty()) {
      findViewById<CustomTextView>(R.id.id_text_start_time).run{text=AppSettings.getInstance().formatDateTime(raceModel.raceStartTimeStamp!!)}
      if (!raceModel.raceEndTimeStamp.isNullOrEmpty()) {
        findViewById<CustomTextView>(R.id.id_text_end_time).run{text=AppSettings.getInstance().formatDateTime(raceModel.raceEndTimeStamp!!)}
        // AppSettings.difference is given Calendar.SECOND with the end and start calendars, and
        // formatDuration renders its result.
        findViewById<CustomTextView>(R.id.id_text_time_taken).run{text=AppSettings.getInstance().formatDuration(AppSettings.getInstance().difference(Calendar.SECOND, AppSettings.getInstance().toCalendar(raceModel.raceEndTimeStamp!!), AppSettings.getInstance().toCalendar(raceModel.raceStartTimeStamp!!)))}
      }
    }
    findViewById<CustomTextView>(R.id.id_text_checkpoints).run{text=raceModel.actualClueCount.toString()}

    // Status 2 picks the aborted colour, 3 the finished colour and any other value the timeout
    // colour. The chosen colour goes to the app bar, the compact bar, the status bar and the
    // status text, and the label is returned.
    statusMessage = when(raceModel.status) {
      2 -> {
        findViewById<AppBarLayout>(R.id.id_app_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorRaceAbort))
        findViewById<LinearLayout>(R.id.id_parent_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorRaceAbort))
        StatusBarUtils.setStatusBarColor(this,R.color.colorRaceAbort)
        findViewById<CustomTextView>(R.id.id_text_status).setTextColor(ContextCompat.getColor(this, R.color.colorRaceAbort))
        getString(R.string.string_label_race_status_aborted)
      }
      3 -> {
        findViewById<AppBarLayout>(R.id.id_app_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorRaceFinished))
        findViewById<LinearLayout>(R.id.id_parent_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorRaceFinished))
        StatusBarUtils.setStatusBarColor(this,R.color.colorRaceFinished)
        findViewById<CustomTextView>(R.id.id_text_status).setTextColor(ContextCompat.getColor(this, R.color.colorRaceFinished))
        getString(R.string.string_label_race_status_finished)
      }
      else -> {
        findViewById<AppBarLayout>(R.id.id_app_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorRaceTimeOut))
        findViewById<LinearLayout>(R.id.id_parent_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorRaceTimeOut))
        StatusBarUtils.setStatusBarColor(this,R.color.colorRaceTimeOut)
        findViewById<CustomTextView>(R.id.id_text_status).setTextColor(ContextCompat.getColor(this, R.color.colorRaceTimeOut))
        getString(R.string.string_label_race_status_timeout)
      }
    }
    findViewById<TextView>(R.id.id_text_message_bar).text = statusMessage
    findViewById<TextView>(R.id.id_text_message).text = statusMessage
    findViewById<CustomTextView>(R.id.id_text_status).text = statusMessage
    findViewById<CustomTextView>(R.id.id_text_organizer).text = event?.organizerName

    // With a participant number, for example 42, the title reads "<eventName> : <cmo label> 42".
    // Otherwise it is just the event name. The event must be non-null here.
    findViewById<TextView>(R.id.id_text_title).text = if (!NullChecks.isNullOrEmptyString(event!!.participantNumber)) "${event!!.eventName} : ${getString(R.string.string_label_cmo)} ${event!!.participantNumber}" else event!!.eventName


    // Just Add Logo as Image
    val imageUrl:String? = event?.logoPath
    val image = findViewById<CircularImageView>(R.id.id_image_organizer)
    ImageLoader.loadCircularImage(this, imageUrl, image, R.drawable.image_vd_user_default)

    findViewById<CustomTextView>(R.id.id_text_distance).run{text=raceModel.distanceCovered.toString()}
    // A distanceUnit of 2 hides the bonus row and labels distance and speed as Miles and mph;
    // every other value uses km and kmph. The numbers are shown as stored, with no conversion.
    if (event!!.distanceUnit == 2) {
      findViewById<LinearLayout>(R.id.id_parent_bonus).visibility = View.GONE
      findViewById<CustomTextView>(R.id.id_text_distance_unit).run{text="Miles"}
      findViewById<CustomTextView>(R.id.id_text_speed_unit).run{text="mph"}
    } else {
      findViewById<CustomTextView>(R.id.id_text_speed_unit).run{text="kmph"}
      findViewById<CustomTextView>(R.id.id_text_distance_unit).run{text=getString(R.string.string_label_km)}
    }
    findViewById<CustomTextView>(R.id.id_text_speed).run{text=raceModel.totalAverageSpeed.toString()}
    findViewById<LinearLayout>(R.id.id_parent_clues).visibility = View.VISIBLE
    findViewById<FrameLayout>(R.id.id_parent_clues_result).visibility = View.VISIBLE


    // Each checkpoint becomes a NamedTimeStamp of its name and end time, kept in checkpoint order.
    animator.recyclerView.apply {
      isNestedScrollingEnabled = false
      val clueScores = ArrayList<NamedTimeStamp>()
      raceModel.checkpoints.forEach {
        clueScores.add(NamedTimeStamp().apply{
          name = it.name
          timeStamp = it.endCheckPointTimeStamp
        })
      }
      adapter = ClueResultAdapter(clueScores.toTypedArray())
    }
  }

  override fun initToolbar() {
    super.initToolbar()

    setSupportActionBar(findViewById<Toolbar>(R.id.id_toolbar))
    ToolbarHelper.hideCustomActionBar(supportActionBar)
    // The compact bar is invisible while the app bar is expanded and visible once it collapses;
    // 0.9 is passed as the helper's threshold.
    ToolbarHelper.attachScrollListener(this, 0.9, object: ToolbarHelper.ScrollStateListener {
      override fun onExpanded() {
        findViewById<LinearLayout>(R.id.id_parent_bar).visibility = View.INVISIBLE
      }
      override fun onCollapsed() {
        findViewById<LinearLayout>(R.id.id_parent_bar).visibility= View.VISIBLE
      }
    })
  }

  override fun initListeners() {
    super.initListeners()
    findViewById<LinearLayout>(R.id.id_parent_clues).visibility = View.VISIBLE
    findViewById<FrameLayout>(R.id.id_parent_clues_result).visibility = View.VISIBLE

    // A retry goes ahead only while isUploading, no DataUploader upload is running and the network
    // check passes. The button then hides itself and the worker is scheduled. showResult later
    // replaces this listener.
    findViewById<Button>(R.id.id_button_try_again).setOnClickListener {
      if (isUploading) {
        if (!DataUploader.isUploadInProgress() && NetworkUtils.isNetworkAvailableOrNotify(this)) {
          findViewById<Button>(R.id.id_button_try_again).visibility = View.GONE
          ScheduleMessageWorker.scheduleRaceUpload(this)
        }
      }
    }
  }



  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without a signed-in user the activity finishes at once, before any layout is set.
    if (MyApplication.loggedInFlag) {
      setContentView(R.layout.activity_finish)
      // Extra "13" takes priority. Without it, the session's model is used and must be non-null,
      // or the !! throws.
      raceModel = if (intent.getParcelableExtra<Parcelable>("13") != null) intent.getParcelableExtra<Parcelable>("13")!! as RaceTrackingModel
      else Session.instance.raceModel!!
      event = raceModel.eventModel
      initToolbar()
      initData()
      initListeners()

      val preResult = Session.instance.raceResult

      // A result already stored in the session skips the upload flow entirely. Nulling
      // mLoadingDialog first means the finish button will not open the feedback dialog.
      if (preResult != null) {
        mLoadingDialog = null
        showResult(preResult)
      } else {
        // An upload is already running, so the screen shows progress and waits for the broadcast.
        if (DataUploader.isUploadInProgress()) {
          showUploading()
        } else {
          // Starts in the failed state without a toast, so the retry button is available. The
          // worker observer below may then refine that state.
          showUploadFailed(null)

          if (!NullChecks.isNullOrEmptyString(Session.instance.submissionTaskId)) {
            // UUID.fromString throws IllegalArgumentException if the stored task id is not a valid
            // UUID string.
            val workerStatusLive = WorkManager.getInstance(this).getWorkInfoByIdLiveData(UUID.fromString(Session.instance.submissionTaskId))
            workerStatusLive.observe(this, object: Observer<WorkInfo?> {
              override fun onChanged(t: WorkInfo?) {
                // When WorkManager knows no work for that id, a new upload is scheduled.
                if (NullChecks.isNull(t)) {
                  ScheduleMessageWorker.scheduleRaceUpload(this@FinishActivity)
                } else {
                  // BLOCKED, CANCELLED and FAILED show the last recorded error, and ENQUEUED only
                  // changes the text to waiting. RUNNING and SUCCEEDED change nothing here and
                  // leave updates to the broadcast receiver.
                  when (t!!.state) {
                    WorkInfo.State.BLOCKED,
                    WorkInfo.State.CANCELLED,
                    WorkInfo.State.FAILED -> showUploadFailed(ErrorMessages.getInstance().lastErrorMessage)
                    WorkInfo.State.ENQUEUED -> {
                      findViewById<TextView>(R.id.id_text_message_desc).text = getString(R.string.string_label_uploading_waiting)
                      findViewById<TextView>(R.id.id_text_message_desc_bar).text = getString(R.string.string_label_uploading_waiting)
                    }
                    else -> {
                    }
                  }
                }
              }
            })
          }
        }
        // Runs whenever no stored result exists, whether or not an upload is already in progress.
        uploadLocationData()
      }
    } else {
      finish()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // The receiver registered in onResume is removed only here, before cleanUp clears the
    // session's race data.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver)
    cleanUp()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // The request code is not checked; any reply where every permission was granted retries the
    // export.
    if (PermissionUtils.allGranted(grantResults)) {
      uploadLocationData()
    }
  }


  override fun onResume() {
    super.onResume()
    // Cancels notification id 2, while cleanUp cancels id 1.
    NotificationManagerCompat.from(this).cancel(2);
    val filter = IntentFilter("br_data_upload")
    // Registered again on every resume and receives only local broadcasts with the
    // "br_data_upload" action.
    LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, filter)
  }


  override fun onBackPressed() {
    // Until a result is shown, back opens a dismiss-only dialog and the activity stays. After a
    // result, session race data is cleared and the activity leaves.
    if (isUploading) {
      AppDialog(this).run {
        enableDefaults()
        setMessage(getString(R.string.string_dialog_go_back_before_uploading_desc))
        setConfirmButtonRes(R.string.string_button_name_dismiss, DismissAlertListener)
        show()
      }
      return
    }

    cleanUp()
    super.onBackPressed()
  }
}
