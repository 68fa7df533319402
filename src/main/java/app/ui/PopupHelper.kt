package app.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import app.events.EventAdapter

/**
 * Policy dialogs (title, message, OK), custom-view dialogs and drop-down popups.
 */
class PopupHelper {

    fun showRationale(title: String, message: String, activity: Activity, event: EventAdapter) {
        showPolicy(title, message, activity, event)
    }

    fun showPopup(title: String, message: String, activity: Activity, event: EventAdapter) {
        showPolicy(title, message, activity, event)
    }

    fun showPolicyDialog(title: String, message: String, myContext: Activity, alertEvent: EventAdapter) {
        showPolicy(title, message, myContext, alertEvent)
    }

    /** Information only: OK just closes it. */
    fun show(title: String, message: String, context: Context) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** Builds, shows and returns a dialog holding the view. */
    fun createDialog(view: View, activity: Activity): AlertDialog {
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        dialog.show()
        return dialog
    }

    /** Shows the content as a focusable drop-down below the anchor. */
    fun createPopup(content: View, activity: Activity, anchor: View): PopupWindow {
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.showAsDropDown(anchor)
        return popup
    }

    /** The flow waits on OK, so the dialog cannot be cancelled. */
    private fun showPolicy(title: String, message: String, activity: Activity, event: EventAdapter) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> event.onEvent(true) }
            .show()
    }
}
