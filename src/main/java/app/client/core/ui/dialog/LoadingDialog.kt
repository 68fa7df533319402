/*
 * Builds a non-cancellable dialog from an inflated layout and keeps both the dialog and its root
 * view, so later calls act on the same views. Call show first: showLoading and hideLoading return
 * at once while no view is held.
 */
package app.client.core.ui.dialog

import android.app.Activity
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.ralnovia.android.R

/**
 * The rating dialog (layout dialog_rating): stars, a review text and a submit button that hands both
 * to the listener; showLoading/hideLoading toggle its progress image while the rating is sent.
 */
class LoadingDialog {

    interface OnActionListener {
        fun onAction(score: Int, message: String)
    }

    private var dialog: AlertDialog? = null
    private var content: View? = null

    fun show(activity: Activity, listener: OnActionListener) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null)
        content = view
        val ratingBar = view.findViewById<RatingBar>(R.id.id_rating_bar)
        val review = view.findViewById<EditText>(R.id.id_edit_review)
        // Hidden at first, so the progress image appears only once showLoading runs.
        view.findViewById<View>(R.id.id_progress_bar).visibility = View.GONE
        view.findViewById<Button>(R.id.id_button_submit).setOnClickListener {
            // The star rating is truncated to an Int, so 3.5 stars reaches the listener as 3.
            listener.onAction(ratingBar.rating.toInt(), review.text.toString())
        }
        dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
        dialog!!.show()
    }

    fun showLoading() {
        val view = content ?: return
        // A disabled button gets no clicks, so the listener is not called again while loading
        // shows.
        view.findViewById<View>(R.id.id_button_submit).isEnabled = false
        val progress = view.findViewById<AppCompatImageView>(R.id.id_progress_bar)
        progress.visibility = View.VISIBLE
        // The safe cast below starts the animation only when this drawable is Animatable.
        progress.setImageResource(R.drawable.avd_progress_bar)
        (progress.drawable as? Animatable)?.start()
    }

    fun hideLoading() {
        val view = content ?: return
        view.findViewById<View>(R.id.id_progress_bar).visibility = View.GONE
        view.findViewById<View>(R.id.id_button_submit).isEnabled = true
    }

    fun dismiss() {
        dialog?.dismiss()
        // With both references cleared, showLoading and hideLoading do nothing until show runs
        // again.
        dialog = null
        content = null
    }
}
