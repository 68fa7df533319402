/*
 * Groups view helpers shared by screens: a progress image driven by an animated vector drawable,
 * swipe-refresh colours, recycler view and spinner setup, download status icons, address and
 * string formatting, and input validation that writes errors to a text view or a toast. Every view
 * lookup goes through the optional view when one is set and through the activity otherwise, so one
 * instance can serve a whole activity or a single inflated layout. showProgress stores the
 * progress image and setupSwipeRefresh stores the refresh layout. hideProgress and hideLoading act
 * only on what those calls stored earlier. The validators return true when they have shown an
 * error.
 */
package com.ralnovia.android.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.network.NullChecks
import com.ralnovia.android.R
import app.model.AddressModel
import io.messages.toast.core.ToastManager

class UiHelper {

    private val activity: Activity
    private var progressBar: AppCompatImageView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Root for view lookups; null means lookups search the activity's content.
     */
    private var view: View? = null

    constructor(activity: Activity) {
        this.activity = activity
        view = null
    }

    constructor(aView: View?, activity: Activity) {
        view = aView
        this.activity = activity
    }

    /**
     * Starts the animation whether the drawable is the platform AnimatedVectorDrawable or the
     * compat one; any other drawable is left static.
     */
    private fun startAnimationChecked(view: AppCompatImageView?) {
        val avdProgressBarAnimation = view!!.drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && avdProgressBarAnimation is AnimatedVectorDrawable)
            avdProgressBarAnimation.start()
        else if (avdProgressBarAnimation is AnimatedVectorDrawableCompat)
            avdProgressBarAnimation.start()
    }

    /** Make sure view found with id id_progress_bar should be of type ImageView otherwise class cast exception */
    fun setViewsEnabled(views: Array<out View?> = emptyArray(), progressImage: AppCompatImageView? = null, hide: Boolean? = false) {
        // Undoes showLoading: the progress image is hidden, and each non-null view gets its
        // visibility from hide, full alpha and enabled state again. An explicit progressImage
        // takes precedence over the lookup by id.
        val progressBar: AppCompatImageView = if (NullChecks.isNotNull(progressImage)) progressImage!! else (if (NullChecks.isNull(view)) activity.findViewById<View>(R.id.id_progress_bar) else view!!.findViewById<View>(R.id.id_progress_bar)) as AppCompatImageView
        progressBar.visibility = GONE
        for (v in views) {
            v?.visibility = if (hide!!) GONE else VISIBLE
            v?.alpha = 1f
            v?.isEnabled = true
        }
    }

    private fun startAnimation(view: AppCompatImageView) {
        val avdProgressBarAnimation = view.drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && avdProgressBarAnimation is AnimatedVectorDrawable)
            avdProgressBarAnimation.start()
        else if (avdProgressBarAnimation is AnimatedVectorDrawableCompat)
            avdProgressBarAnimation.start()
    }

    fun showProgress() {
        val progressView = if (view != null) view!!.findViewById<View>(R.id.id_progress_bar) else activity.findViewById<View>(R.id.id_progress_bar)
        // Kept in the field so that a later hideProgress hides this same view.
        progressBar = progressView as AppCompatImageView?
        progressBar?.visibility = VISIBLE
        progressBar?.setImageResource(R.drawable.avd_progress_bar)

        startAnimationChecked(progressBar)
    }

    /**
     * Does nothing until showProgress has stored a progress image.
     */
    fun hideProgress() {
        progressBar?.visibility = View.GONE
    }

    fun hideLoading() {
        hideProgress()

        hideRefreshing()
    }

    private fun hideRefreshing() {
        // Only stops a refresh that is running, and only on a layout stored earlier by
        // setupSwipeRefresh.
        if (swipeRefreshLayout != null && swipeRefreshLayout!!.isRefreshing) {
            swipeRefreshLayout!!.isRefreshing = false
        }
    }

    /**
     * Trims every leading and trailing character whose code is 32 or below, which covers space,
     * tab and line breaks, then removes all apostrophes and commas. For example "  O'Neil, Jr "
     * becomes "ONeil Jr". An empty string is returned unchanged.
     */
    fun cleanString(data: String): String {
        return if (data.isNotEmpty()) { // check whether the object is valid
            var len: Int = data.length
            var st = 0

            var change = true
            var val_data = data
            // Runs in two phases. While change is true, st advances past leading low characters;
            // after the first visible character, len shrinks past trailing ones until a visible
            // character ends the loop. A string made only of such characters ends with st equal to
            // len, giving an empty result.
            while (st <= len - 1) {
                var index = if (change) st else len - 1
                var chkst = val_data[index] //CHAR VALUE
                val chkstVAL = chkst.toInt() // ascii value
                if (change) {
                    if (chkstVAL <= 32) { // ascii for start ' ' star
                        ++st
                    } else {
                        // loop will iterate accoding to its value
                        change = false
                    }
                } else {
                    index = len - 1
                    chkst = val_data[index] // CHAR VALUE
                    val end = chkst.toInt() // ASCII VALUE
                    if (end <= 32) {
                        --len
                    } else {
                        break
                    }
                }
            }
            val_data = val_data.subSequence(st, len).toString() // after removing unwanted spaces
            val_data = val_data.replace("'", "")
            val_data = val_data.replace(",", "")
            val_data
        } else {
            data // return original string value
        }
    }

    /**
     * Joins the address parts with comma separators and puts the pin code in parentheses at the
     * end. City is skipped when null or empty, while state, country and pin code are skipped only
     * when null. For street "1 Main", city "Pune", state null, country "India" and pin code
     * "411001" the result is "1 Main, Pune, India, (411001)". Street must not be null.
     */
    fun formatAddress(addressModel: AddressModel): String {
        var formatAddress = addressModel.street!!

        if (!NullChecks.isNullOrEmptyString(addressModel.city))
            formatAddress = formatAddress + ", " + addressModel.city

        if (NullChecks.isNotNull(addressModel.state))
            formatAddress = formatAddress + ", " + addressModel.state

        if (NullChecks.isNotNull(addressModel.country))
            formatAddress = formatAddress + ", " + addressModel.country

        if (NullChecks.isNotNull(addressModel.pinCode))
            formatAddress = formatAddress + ", (" + addressModel.pinCode + ")"
        return formatAddress
    }

    fun hideKeyboard() {
        try {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any failure, including having no focused view, is swallowed, so the call then does
            // nothing.
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        } catch (ignored: Exception) {
        }
    }

    /**
     * True only for an Int status equal to 401; other types, such as a Long 401, give false.
     */
    fun isUnauthorized(requestStatus: Any?): Boolean {
        return requestStatus is Int && requestStatus == 401
    }

    fun setupSpinner(spinner: Spinner, data: Array<String>): ArrayAdapter<String> {
        val adapter = ArrayAdapter(activity, R.layout.spinner_textviews, data)
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown)
        spinner.adapter = adapter
        return adapter
    }

    /** Code to Setup Spinner and apply textColor To TextViews */
    fun setupWhiteSpinner(spinner: Spinner, data: Array<String>): ArrayAdapter<String> {
        val adapter = ArrayAdapter(activity, R.layout.spinner_textviews_white, data)
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown)
        spinner.adapter = adapter
        return adapter
    }

    fun handleHomeItem(item: MenuItem) {
        if (item.itemId == android.R.id.home) {
            activity.onBackPressed()
        }
    }

    /**
     * The listener receives null as its view argument.
     */
    fun handleHomeClick(item: MenuItem, onClickListener: View.OnClickListener) {
        if (item.itemId == android.R.id.home) {
            onClickListener.onClick(null)
        }
    }

    /** Lets the scroll view take focus before its children */
    fun focusScrollView(id: Int) {
        val nestedScrollView = if (view != null) view!!.findViewById<NestedScrollView>(id) else activity.findViewById<NestedScrollView>(id)
        nestedScrollView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        nestedScrollView.isFocusableInTouchMode = true
    }

    /**
     * Each read looks the view up again and installs a new LinearLayoutManager and
     * DefaultItemAnimator, so every read replaces the previous layout manager.
     */
    val recyclerView: RecyclerView
        get() = setupRecyclerView(R.id.id_recycler_view, LinearLayoutManager(activity))

    fun setupRecyclerView(recyclerViewId: Int, layoutManager: LinearLayoutManager): RecyclerView {
        val recyclerView = if (view != null) view!!.findViewById<RecyclerView>(recyclerViewId) else activity.findViewById<RecyclerView>(recyclerViewId)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        return recyclerView
    }

    fun setupSwipeRefresh(): SwipeRefreshLayout? {
        // Stored so hideLoading can stop the refresh later; a layout without this id leaves the
        // field null and skips the colour setup.
        swipeRefreshLayout = if (view != null) view!!.findViewById<SwipeRefreshLayout>(R.id.id_swipe_refresh) else activity.findViewById<SwipeRefreshLayout>(R.id.id_swipe_refresh)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorSwipeOne),
                    ContextCompat.getColor(activity, R.color.colorSwipeTwo),
                    ContextCompat.getColor(activity, R.color.colorSwipeThree),
                    ContextCompat.getColor(activity, R.color.colorSwipeFour))
        }
        return swipeRefreshLayout
    }

    fun setView(view: View?) {
        this.view = view
    }

    /**
     * Shows and animates the progress image and blocks the container, with setViewsEnabled as the
     * call that restores it. progressImage, when given, is used instead of the lookup by id.
     */
    fun showLoading(loadingContainer: View?, progressImage: AppCompatImageView?, hide: Boolean) {
        /** Make sure view found with id id_progress_bar should be of type ImageView otherwise class cast exception */
        val progressBar = (if (NullChecks.isNotNull(progressImage)) progressImage else if (NullChecks.isNull(view)) activity.findViewById<View>(R.id.id_progress_bar) else view!!.findViewById<View>(R.id.id_progress_bar)) as AppCompatImageView?
        progressBar!!.visibility = VISIBLE
        progressBar.setImageResource(R.drawable.avd_progress_bar)
        startAnimation(progressBar)
        if (loadingContainer != null) {
            // When hide is false the container is dimmed instead of hidden; it is disabled
            // either way.
            if (hide) loadingContainer.visibility = GONE else loadingContainer.alpha = 0.5f
            loadingContainer.isEnabled = false
        }
    }

    fun showDownloadFailed(imageViewDownload: AppCompatImageView) {
        imageViewDownload.setImageResource(R.drawable.avd_downloading_failed)
        startAnimation(imageViewDownload)

        val handler = Handler()
        // After three seconds ResetImageTask puts back the idle download icon; the Handler posts
        // to the looper of the calling thread.
        handler.postDelayed(ResetImageTask(imageViewDownload), 3000L)
    }

    fun showDownloadFinished(imageViewDownload: AppCompatImageView) {
        imageViewDownload.setImageResource(R.drawable.avd_downloading_finish)
        startAnimation(imageViewDownload)
    }

    fun showDownloadBegin(imageViewDownload: AppCompatImageView) {
        imageViewDownload.setImageResource(R.drawable.avd_downloading_begin)
        startAnimation(imageViewDownload)
    }

    /**
     * Sets the idle download icon when the delayed post from showDownloadFailed runs.
     */
    private class ResetImageTask internal constructor(private val imageView: AppCompatImageView) : Runnable {
        override fun run() {
            imageView.setImageResource(R.drawable.icon_vd_downloading)
        }
    }

    /**
     * Focuses and selects the field, then shows the message in textView when one is given, or as a
     * toast otherwise.
     */
    private fun showError(editText: EditText?, errorMessage: String, textView: TextView?) {
        if (editText!=null)
            editText.requestFocus()
        if (editText!=null)
           editText.isSelected = true
        if (NullChecks.isNotNull(textView)) {
            textView!!.visibility = VISIBLE
            textView.text = errorMessage
        } else {
            ToastManager.getInstance().show(activity, errorMessage)
        }
    }

    private fun showErrorResource(editText: EditText?, errorMessage: Int, textView: TextView?) {
        showError(editText, activity.getString(errorMessage), textView)
    }

    /**
     * Clears an earlier error: the field gets the success text colour and loses its selection, and
     * the error text view is hidden.
     */
    private fun resetFieldState(editText: EditText?, textView: TextView?) {
        if (editText!=null)
            editText.setTextColor(ContextCompat.getColor(activity, R.color.colorTextSuccess))
        if (editText!=null)
           editText.isSelected = false
        if (NullChecks.isNotNull(textView)) {
            textView!!.visibility = View.GONE
        }
    }

    /**
     * Returns true when it has shown an error. Empty input and a leading zero are errors for every
     * country code, and codes other than 91 are then accepted without further checks. For 91 the
     * length must equal the validation_number integer resource and the first digit must be 6, 7, 8
     * or 9. For example, at the right length "9123..." passes and "5123..." shows the should-be
     * message.
     */
    fun validateNumber(editText: EditText, countryCode: Int, textView: TextView?): Boolean {
        val inputText = editText.text.toString()
        var errorMessage = 0

        if (TextUtils.isEmpty(inputText)) {
            errorMessage = R.string.string_message_cant_empty
        } else if (inputText.startsWith("0")) {
            errorMessage = R.string.string_message_error_without_zero
        } else if (countryCode != 91) {
            resetFieldState(editText, textView)
            return false
        } else if (inputText.length != (activity.resources.getInteger(R.integer.validation_number))) {
            errorMessage = R.string.string_message_error_number_length
        } else if (inputText.startsWith("7") || inputText.startsWith("6") || inputText.startsWith("8") || inputText.startsWith("9")) {
            resetFieldState(editText, textView)
            return false
        } else {
            errorMessage = R.string.string_message_number_should_be
        }

        showErrorResource(editText, errorMessage, textView)
        return true
    }

    /** true = an error was shown (same as validateMinLength). */
    fun hasLengthError(editText: EditText?, minLength: Int, textView: TextView?): Boolean =
        validateMinLength(editText, minLength, textView)

    /**
     * Returns true when an error was shown. Empty input gives the cannot-be-empty message.
     * Otherwise, when minLength is positive and the input is shorter, the message names the
     * minimum, so minLength 6 with "abc" shows "Please enter minimum 6 Characters.". A minLength
     * of zero or less only checks for emptiness.
     */
    fun validateMinLength(editText: EditText?, minLength: Int, textView: TextView?): Boolean {
        val input = editText?.text.toString()
        if (TextUtils.isEmpty(input)) {
            showErrorResource(editText, R.string.string_message_cant_empty, textView)
            return true
        }

        if (NullChecks.isNotNull(input) && minLength > 0 && input.length < minLength) {
            showError(editText, "Please enter minimum $minLength Characters.", textView)
            return true
        }
        resetFieldState(editText, textView)
        return false
    }
}
