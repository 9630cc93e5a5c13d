/*
 * Requests a password reset email for the organisation code passed from the login screen. The
 * click listener checks the email and username fields locally, and only when both pass does it
 * build a request and call requestPasswordReset, which sends it asynchronously. A reply with
 * status 200 logs an analytics event, shows a long toast and closes the screen. Any other status
 * or a network failure shows a snackbar and leaves the screen open for another try. The button
 * stays unclickable from a tap until validation fails or a reply or failure arrives.
 */
package com.zalmeno.zurichmunicipal.activities

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.analytics.EventLogger
import com.zalmeno.zurichmunicipal.models.passwordresetmodels.PasswordResetRequest
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordResetActivity : AppCompatActivity() {

    /**
     * Set in onCreate before the click listener is attached, so the listener always sees it
     * initialised.
     */
    lateinit var orgCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)

        // A missing extra becomes an empty code, which the check below catches.
        orgCode = intent.getStringExtra("orgCode") ?: ""

        val progressBar = findViewById<ProgressBar>(R.id.passwordResetProgress)
        progressBar.visibility = View.INVISIBLE

        findViewById<Button>(R.id.passwordResetBtn).setOnClickListener {
            val button = findViewById<Button>(R.id.passwordResetBtn)
            // Made unclickable first, so taps during validation or while a request is outstanding
            // do nothing.
            button.isClickable = false

            var emailOK = false
            var usernameOK = false

            val email = findViewById<TextInputEditText>(R.id.passwordResetEmailField).text.toString()
            val username = findViewById<TextInputEditText>(R.id.passwordResetUsernameField).text.toString()

            // With an empty organisation code nothing is sent; the user is told and may try again.
            if (orgCode != "") {



                // Email must be non-empty and match Android's standard address pattern, and the
                // empty case gets its own message.
                if (email != "") {
                    if (isValidEmail(email)) {
                        emailOK = true
                    } else {
                        Snackbar.make(findViewById<Button>(R.id.passwordResetBtn), "Please enter a valid email.", Snackbar.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Snackbar.make(findViewById<Button>(R.id.passwordResetBtn), "Please enter an email.", Snackbar.LENGTH_SHORT)
                        .show()
                }

                // Username needs at least 4 characters, e.g. "abc" fails and "abcd" passes.
                if (username != "") {
                    if (username.length >= 4) {
                        usernameOK = true
                    } else {
                        // Username messages appear only when the email passed, so each tap shows
                        // at most one snackbar.
                        if (emailOK) {
                            Snackbar.make(findViewById<Button>(R.id.passwordResetBtn), "Please enter a valid username with 4 characters or more.", Snackbar.LENGTH_SHORT)
                                .show()
                        }
                    }
                } else {
                    if (emailOK) {
                        Snackbar.make(findViewById<Button>(R.id.passwordResetBtn), "Please enter a username.", Snackbar.LENGTH_SHORT)
                            .show()
                    }
                }

                if (emailOK && usernameOK) {
                    // Only the email and organisation code go into the request; the username is
                    // checked but not sent.
                    val passwordResetRequest = PasswordResetRequest(email, orgCode)

                    requestPasswordReset(passwordResetRequest)

                    val progressBar = findViewById<ProgressBar>(R.id.passwordResetProgress)
                    progressBar.visibility = View.VISIBLE

                } else {
                    val progressBar = findViewById<ProgressBar>(R.id.passwordResetProgress)
                    progressBar.visibility = View.INVISIBLE;
                    val button = findViewById<Button>(R.id.passwordResetBtn)
                    button.isClickable = true
                }
            } else {
                Snackbar.make(button, "Invalid Organisation Code", Snackbar.LENGTH_SHORT).show()
                button.isClickable = true
            }
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so the pattern matcher is only called on
     * non-empty input.
     */
    private fun isValidEmail(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    private fun requestPasswordReset(passwordResetRequest: PasswordResetRequest) {
        val baseUrl = "https://portal-api.example/api/"

        val apiClient = ApiClient(baseUrl)
        val apiInterface = apiClient.gsonClient.create(ApiInterface::class.java)

        Log.d("PasswordResetActivity", passwordResetRequest.toString())

        val call: Call<Void> = apiInterface.passwordReset(passwordResetRequest)

        call.enqueue(object : Callback<Void> {

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                val code = response.code()
                Log.d("PasswordResetActivity", code.toString())
                // Only a status of exactly 200 counts as success; any other code, even another 2xx
                // such as 204, takes the else branch and shows the invalid-input message.
                if (code == 200) {

                    val eventLogger = EventLogger(this@PasswordResetActivity)
                    val params = Bundle()
                    eventLogger.logEvent("passwordReset", params)

                    val progressBar = findViewById<ProgressBar>(R.id.passwordResetProgress)
                    progressBar.visibility = View.INVISIBLE;
                    Toast.makeText(this@PasswordResetActivity
                        , "You have successfully requested to reset your password. Please check your email for further instructions."
                        , Toast.LENGTH_LONG).show()
                    // finish closes this screen and returns to the screen that started it, while
                    // the lines after the if-block still run.
                    this@PasswordResetActivity.finish()
                } else {
                    val progressBar = findViewById<ProgressBar>(R.id.passwordResetProgress)
                    progressBar.visibility = View.INVISIBLE;
                    Snackbar.make(findViewById<Button>(R.id.passwordResetBtn), "Invalid email or username.", Snackbar.LENGTH_SHORT)
                        .show()
                }
                // Runs in both branches, including after finish, where it no longer has a visible
                // effect.
                val button = findViewById<Button>(R.id.passwordResetBtn)
                button.isClickable = true
            }

            // Runs when no HTTP reply arrives, e.g. with no connection; the cause, message and
            // full text of the throwable are logged separately.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.d("PasswordResetActivity", t.cause.toString())
                Log.d("PasswordResetActivity", t.message.toString())
                Log.d("PasswordResetActivity", t.toString())
                val progressBar = findViewById<ProgressBar>(R.id.passwordResetProgress)
                progressBar.visibility = View.INVISIBLE;
                Snackbar.make(findViewById<Button>(R.id.passwordResetBtn), "Unable to reset password, check connection", Snackbar.LENGTH_SHORT)
                    .show()
                val button = findViewById<Button>(R.id.passwordResetBtn)
                button.isClickable = true
            }
        })
    }
}
