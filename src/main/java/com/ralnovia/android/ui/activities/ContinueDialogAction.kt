/*
 * Confirm-button callback that only dismisses the dialog passed to it.
 */
package com.ralnovia.android.ui.activities

import app.ui.AppDialog
import app.callbacks.ResultCallback

internal object ContinueDialogAction : ResultCallback {
    override fun onResult(obj: AppDialog) {
        obj.dismiss()
    }
}
