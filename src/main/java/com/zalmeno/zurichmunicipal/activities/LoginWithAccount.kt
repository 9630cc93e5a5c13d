/*
 * Signs a user in with a username and password for the organisation passed in through the
 * launching intent, then opens the main screen. The click listener checks both fields locally, and
 * only when both pass does it build a request and hand it to requestLogin, which sends it
 * asynchronously and handles the reply in callbacks. The login button is made unclickable at each
 * tap and set clickable again when validation fails or when a reply or failure arrives. The
 * progress bar is shown only while a request is outstanding, and a reply with a body is cached
 * through RealmManager before MainActivity starts.
 */
package com.zalmeno.zurichmunicipal.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithUserNameRequest
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginWithAccount : AppCompatActivity() {

    /**
     * Organisation code from the launching intent, which is prefixed to the username, sent in the
     * request and forwarded to the password reset screen.
     */
    private lateinit var orgCode: String
    /**
     * School name from the launching intent, sent unchanged in the login request.
     */
    private lateinit var schoolName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_account)

        findViewById<Button>(R.id.forgotPasswordBtn).setOnClickListener {
            goToPasswordResetActivity()
        }

        orgCode = intent.getStringExtra("orgCode").toString()
        schoolName = intent.getStringExtra("schoolName").toString()

        val progress = findViewById<ProgressBar>(R.id.accountLoginProgress)
        progress.visibility = View.INVISIBLE

        findViewById<Button>(R.id.accountLoginBtn).setOnClickListener {
            val button = findViewById<Button>(R.id.accountLoginBtn)
            // Blocks repeated taps so that only one check or request runs at a time; the failure
            // branch below and both network callbacks make the button clickable again.
            button.isClickable = false

            var usernameOK = false
            var passwordOK = false

            val username = findViewById<TextInputEditText>(R.id.emailField).text.toString()
            val password = findViewById<TextInputEditText>(R.id.passField).text.toString()

            if (orgCode != "") {

                // Username must be non-empty and at least 4 characters long, e.g. "abc" (3
                // characters) shows the length message and leaves usernameOK false.
                if (username != "") {
                    if (username.length >= 4) {
                        usernameOK = true
                    } else {
                        Snackbar.make(findViewById<Button>(R.id.accountLoginBtn), "Please enter a valid username with 4 characters or more.", Snackbar.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Snackbar.make(findViewById<Button>(R.id.accountLoginBtn), "Please enter a username.", Snackbar.LENGTH_SHORT)
                        .show()
                }

                if (password != "") {
                    if (password.length >= 8) {
                        passwordOK = true
                    } else {
                        // Password messages appear only when the username passed, so each tap
                        // shows at most one snackbar, for the first bad field.
                        if (usernameOK) {
                            Snackbar.make(findViewById<Button>(R.id.accountLoginBtn), "Please enter a valid password with 8 characters or more.", Snackbar.LENGTH_SHORT)
                                .show()
                        }
                    }
                } else {
                    if (usernameOK) {
                        Snackbar.make(findViewById<Button>(R.id.accountLoginBtn), "Please enter a password.", Snackbar.LENGTH_SHORT)
                            .show()
                    }
                }

                if (passwordOK && usernameOK) {
                    // The server gets the username prefixed with the organisation code and a dash,
                    // e.g. orgCode "ab12" and username "jdoe" give "ab12-jdoe".
                    val prefixedUsername = "$orgCode-$username"
                    val loginRequest = LoginWithUserNameRequest(prefixedUsername, password, schoolName, orgCode)
                    requestLogin(loginRequest)
                    val progressBar = findViewById<ProgressBar>(R.id.accountLoginProgress)
                    // Shown after enqueueing, because the callbacks run later on the main thread
                    // and so cannot hide the bar before this line runs.
                    progressBar.visibility = View.VISIBLE
                } else {
                    val progressBar = findViewById<ProgressBar>(R.id.accountLoginProgress)
                    progressBar.visibility = View.INVISIBLE;  
                    val button = findViewById<Button>(R.id.accountLoginBtn)
                    button.isClickable = true
                }
            }
        }
        val progressBar = findViewById<ProgressBar>(R.id.accountLoginProgress)
        progressBar.visibility = View.INVISIBLE;
    }

    private fun requestLogin(loginRequest: LoginWithUserNameRequest) {
        // A new ApiClient and service are built on each call; the base URL ends in a slash, which
        // Retrofit requires before relative endpoint paths.
        val baseUrl = "https://portal-api.example/api/"

        val apiClient = ApiClient(baseUrl)
        val apiInterface = apiClient.gsonClient.create(ApiInterface::class.java)

        val call: Call<LoginWithCodeResponse> = apiInterface.login(loginRequest)
        Log.d("LoginWithAccount", call.request().url().toString())
        // enqueue sends the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they may update the views.
        call.enqueue(object : Callback<LoginWithCodeResponse> {
            override fun onResponse(call: Call<LoginWithCodeResponse>, response: Response<LoginWithCodeResponse>) {
                val loginResponse: LoginWithCodeResponse? = response.body()
                // Retrofit gives a null body for non-2xx replies such as a rejected login, and
                // this case is reported as bad credentials.
                if (loginResponse != null) {
                    val realmManager = RealmManager()
                    realmManager.cacheLoginResponse(loginResponse)
                    val progressBar = findViewById<ProgressBar>(R.id.accountLoginProgress)
                    progressBar.visibility = View.INVISIBLE;


                    val intent = Intent(this@LoginWithAccount, MainActivity::class.java)
                    // This screen is not finished, so Back from MainActivity returns here.
                    startActivity(intent)
                } else {
                    val progressBar = findViewById<ProgressBar>(R.id.accountLoginProgress)
                    progressBar.visibility = View.INVISIBLE;
                    Snackbar.make(findViewById<Button>(R.id.accountLoginBtn), "Invalid username or password.", Snackbar.LENGTH_SHORT)
                        .show()
                }
                val button = findViewById<Button>(R.id.accountLoginBtn)
                button.isClickable = true
            }

            // Runs when no HTTP reply arrives, such as on a network error, or when the reply
            // cannot be processed.
            override fun onFailure(call: Call<LoginWithCodeResponse>, t: Throwable) {
                val progressBar = findViewById<ProgressBar>(R.id.accountLoginProgress)
                progressBar.visibility = View.INVISIBLE;
                Snackbar.make(findViewById<Button>(R.id.accountLoginBtn), "Unable to login, check connection", Snackbar.LENGTH_SHORT)
                    .show()
                val button = findViewById<Button>(R.id.accountLoginBtn)
                button.isClickable = true
            }
        })
    }

    private fun goToPasswordResetActivity () {
        val intent = Intent(this, PasswordResetActivity::class.java)
        // The reset screen reads this extra and sends nothing when it is empty.
        intent.putExtra("orgCode", orgCode)
        startActivity(intent)
    }
}
