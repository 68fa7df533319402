/*
 * Dialog callback that does nothing but dismiss the dialog it is given.
 */
package com.ralnovia.android.ui.activities

import app.callbacks.ResultCallback
import app.ui.AppDialog

internal object DismissAlertListener: ResultCallback {
  override fun onResult(jamunAlertDialog: AppDialog) {
    jamunAlertDialog.dismiss()
  }
}
