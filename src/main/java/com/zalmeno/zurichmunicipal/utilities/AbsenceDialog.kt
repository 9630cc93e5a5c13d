package com.zalmeno.zurichmunicipal.utilities

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Tells the parent the absence report was sent; the caller dismisses it.
 */
class AbsenceDialog : DialogFragment() {

    /**
     * Keeps the description as this dialog's argument and returns this same dialog.
     */
    fun newInstance(description: String): AbsenceDialog {
        // This must run before the dialog is added. Arguments survive recreation, and the caller
        // dismisses the dialog.
        arguments = Bundle().apply { putString(DESCRIPTION, description) }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has no caller left to dismiss it.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(arguments?.getString(DESCRIPTION))
            .create()
    }

    companion object {
        private const val DESCRIPTION = "DESCRIPTION"
    }
}
