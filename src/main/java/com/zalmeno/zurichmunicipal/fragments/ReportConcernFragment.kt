/*
 * Reads the organisation's report concern address from the cached login. With an address, a button
 * opens a mail app on it; without one, the button is hidden and the activation dialog is shown.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zalmeno.zurichmunicipal.ActivateFeatureMessages
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager

/**
 * Mails a concern to the organisation's report concern address, or tells how to activate the
 * feature when the organisation has none.
 */
class ReportConcernFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_concern, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val reportConcernEmail = RealmManager().getLastLoginResponse()?.organisation?.reportConcernEmail
        val button = view.findViewById<Button>(R.id.reportConcernButton)

        // isNullOrEmpty lets the compiler treat the address as a non-null String in the else
        // branch; a missing login, organisation or address all land in the first branch.
        if (reportConcernEmail.isNullOrEmpty()) {
            button.visibility = View.GONE
            showAvailableDialog()
        } else {
            view.findViewById<TextView>(R.id.reportConcernEmail).text = reportConcernEmail
            button.setOnClickListener { openEmail(reportConcernEmail) }
        }
    }

    private fun openEmail(email: String) {
        try {
            // ACTION_SENDTO with a mailto address limits the choice to apps that send mail, and
            // the subject is filled in beforehand.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Report a Concern")
            startActivity(Intent.createChooser(intent, "Send email..."))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "unable to open email", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showAvailableDialog() {
        val bundle = Bundle()
        bundle.putString("TITLE", "Report a Concern")
        bundle.putString("DESC", ActivateFeatureMessages.activateReportEmail)
        bundle.putString("ANIMATION", "report_email.json")
        val dialog = AvailableFeatureDialog()
        dialog.arguments = bundle
        // The dialog goes on the activity's fragment manager under the tag "ACTIVATE", with the
        // title, the text and the animation file passed as its arguments.
        dialog.show(requireActivity().supportFragmentManager, "ACTIVATE")
    }
}
