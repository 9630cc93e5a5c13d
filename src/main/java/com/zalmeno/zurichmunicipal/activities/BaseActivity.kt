/*
 * Provides the shared overflow menu for screens that extend this activity. It inflates the menu,
 * hides items depending on which subclass is showing it, and routes each selection to another
 * activity or to a local action. Report opens an email chooser addressed to the stored
 * organisation report address, or a dialog when there is none. Logout unsubscribes from Firebase
 * topics using the stored login response, then clears the database and the saved timestamp before
 * returning to organisation selection.
 */
package com.zalmeno.zurichmunicipal.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.databasemanagement.SharedPreferencesManager
import com.zalmeno.zurichmunicipal.firebase.FirebaseTopicManager
import com.zalmeno.zurichmunicipal.fragments.AvailableFeatureDialog
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse

open class BaseActivity : AppCompatActivity() {

    /**
     * Returning true lets the inflated menu be displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.overflow_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Ids with no branch here, such as walkthrough, start nothing. Every selection still
        // reaches the superclass, and its result is returned.
        when (item.itemId) {

            R.id.search -> {

                startActivity(Intent(this, SearchActivity::class.java))
            }

            R.id.notes -> {

                startActivity(Intent(this, NotesActivity::class.java))
            }

            R.id.changeSchool -> {

                startActivity(Intent(this, SelectOrganisationActivity::class.java))
            }

            R.id.helpSupport -> {

                startActivity(Intent(this, HelpActivity::class.java))
            }

            R.id.hubspot -> {
                startActivity(Intent(this, HubspotActivity::class.java))
            }

            R.id.terms -> {

                startActivity(Intent(this, TermsConditionsActivity::class.java))
            }
            R.id.logout -> {

                logout()
            }
            R.id.report -> {

                handleReportAction()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // The runtime subclass is checked so that one menu resource serves every screen. On the
        // entry code screen, organisation change stays among the visible items.
        if (this is EntryCodeLoginActivity) {

            supportActionBar?.title = ""

            menu?.findItem(R.id.helpSupport)?.isVisible = false
            menu?.findItem(R.id.terms)?.isVisible = false
            menu?.findItem(R.id.walkthrough)?.isVisible = false
            menu?.findItem(R.id.logout)?.isVisible = false
            menu?.findItem(R.id.notes)?.isVisible = false
            menu?.findItem(R.id.search)?.isVisible = false
            menu?.findItem(R.id.report)?.isVisible = false
        }

        if (this is MainActivity) {

            menu?.findItem(R.id.changeSchool)?.isVisible = false
            menu?.findItem(R.id.walkthrough)?.isVisible = false
            menu?.findItem(R.id.hubspot)?.isVisible = false
        }

        return true
    }

    /**
     * Read on first access and cached for this activity's lifetime. It is null when no login
     * response, organisation or email is stored.
     */
    private val reportEmail: String? by lazy {

        val realmManager = RealmManager()

        realmManager.getLastLoginResponse()?.organisation?.reportEmail
    }

    private fun handleReportAction() {

        // Null and empty addresses both lead to the explanatory dialog instead of an email intent.
        if (reportEmail.isNullOrEmpty()) {

            showAvailableDialog()
        } else {

            val realmManager = RealmManager()

            val reportEmail = realmManager.getLastLoginResponse()!!.organisation.reportEmail

            try {

                // ACTION_SENDTO with a mailto URI offers only apps that handle mailto. The subject
                // and body are fixed text.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", reportEmail, null))

                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
                intent.putExtra(Intent.EXTRA_TEXT, "Body")

                startActivity(Intent.createChooser(intent, "Send email..."))
            } catch (e: ActivityNotFoundException) {

                // Shown when no app can handle the chooser intent, instead of letting the
                // exception end the activity.
                Toast.makeText(this, "unable to open email", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Cached on first access, like reportEmail.
     */
    private val loginResponse: LoginWithCodeResponse? by lazy {

        val realmManager = RealmManager()

        realmManager.getLastLoginResponse()
    }

    private fun logout() {

        // Skipped when no login response is stored. Either way, it is read before the database is
        // cleared below.
        loginResponse?.let {

            val firebaseTopicManager = FirebaseTopicManager(it)

            firebaseTopicManager.unsubscribeFromTopics()
        }

        val realmManager = RealmManager()

        realmManager.clearDatabase()

        val sharedPreferencesManager = SharedPreferencesManager(applicationContext)

        sharedPreferencesManager.clearTimeStamp()

        startActivity(Intent(this, SelectOrganisationActivity::class.java))

        // Closes this screen so that Back does not return to it after logout.
        finish()
    }

    private fun showAvailableDialog() {

        val bundle = Bundle()

        val dialog = AvailableFeatureDialog()

        bundle.putString("TITLE", "Report")

        bundle.putString("DESC", "To activate this feature and enable a reporting form direct to your school please contact a member of our Support Team\n" +

                "Call: +00 (0) 0000 000 000\n" +

                "Email: support@helpdesk.example\n" +

                "Live chat: www.helpdesk.example")

        bundle.putString("ANIMATION", "report_email.json")

        // The dialog receives its title, description and animation file name through this
        // arguments bundle.
        dialog.arguments = bundle

        dialog.show(supportFragmentManager, "ACTIVATE")
    }
}
