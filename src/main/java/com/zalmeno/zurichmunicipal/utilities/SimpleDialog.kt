package com.zalmeno.zurichmunicipal.utilities

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A message with a title and an OK button that closes it.
 */
class SimpleDialog {

    /**
     * context must be an Activity with an AppCompat theme, as the androidx AlertDialog requires.
     * The dialog is shown at once.
     */
    fun showDialog(context: Context, title: String, message: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
