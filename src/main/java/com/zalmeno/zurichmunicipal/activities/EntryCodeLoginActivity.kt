/*
 * Lets a user sign in to an organisation with a four-character entry code and then opens
 * MainActivity. The organisation code arrives as the intent extra "orgCode", together with
 * "schoolName". onCreate wipes the local Realm data and surveys before any login is tried. A login
 * tap goes to requestLogin. When the reply has a body, the code pair is saved in
 * SharedPreferencesManager and the response is cached in Realm. On a first login,
 * updateOrganisationFromApi then fetches the organisation and stores it with that cached response
 * before MainActivity opens. The account-login button passes the same extras to LoginWithAccount
 * instead.
 */
package com.zalmeno.zurichmunicipal.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.snackbar.Snackbar
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.databasemanagement.SharedPreferencesManager
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse
import com.zalmeno.zurichmunicipal.models.organisationmodels.SingleOrganisationResponse
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import kotlinx.android.synthetic.main.activity_entry_code_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EntryCodeLoginActivity : BaseActivity() {


    /**
     * Read from the launching intent in onCreate. getStringExtra gives null when the extra is
     * absent, and a null orgCode makes every login tap show "Invalid Code".
     */
    private var orgCode: String? = ""
    private var schoolName: String? = ""
    private lateinit var sharedPreferencesManager: SharedPreferencesManager
    private var realmManager = RealmManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entry_code_login)
        // Runs every time this screen is created, so data from an earlier session is gone before a
        // new code is tried.
        realmManager.clearDatabase()
        realmManager.deleteSurveys()
        sharedPreferencesManager = SharedPreferencesManager(applicationContext)
        setSupportActionBar(toolbar)


        accountLogin.setOnClickListener { goToLoginActivity() }

        orgCode = intent.getStringExtra("orgCode")
        schoolName = intent.getStringExtra("schoolName")

        loginProgress.visibility = View.INVISIBLE

        loginBtn.setOnClickListener {
            // Example: " 12ab " trims to "12ab", which has length 4 and is sent; "123" or "12345"
            // is rejected.
            val code = codeField.text.toString().trim()
            // The code must be exactly four characters once surrounding spaces are trimmed, and
            // the trimmed text is what gets sent.
            if (code.length != 4 || orgCode == null){
                Snackbar.make(loginBtn, "Invalid Code", Snackbar.LENGTH_SHORT).show()
            }else{
                orgCode?.let { requestLogin(it, code) } ?: Snackbar.make(loginBtn, "Invalid Organisation Code", Snackbar.LENGTH_SHORT).show()
                // The button is disabled while a request is in flight, so repeated taps cannot
                // send duplicate logins; every response path that stays on this screen turns it
                // back on.
                loginProgress.visibility = View.VISIBLE
                loginBtn.isClickable = false
            }
        }

    }

    private fun requestLogin(organisationCode: String, loginCode: String) {
        var apiClient = ApiClient("https://api-host.example/api/")
        val apiInterface = apiClient.getGsonClient().create(ApiInterface::class.java)
        val call = apiInterface.loginWithCode(loginCode, organisationCode)

        call.enqueue(object : Callback<LoginWithCodeResponse> {
            // Reached on a transport error such as no connection. The spinner is hidden and the
            // button is re-enabled so the user can retry.
            override fun onFailure(call: Call<LoginWithCodeResponse>, t: Throwable) {
                loginProgress.visibility = View.INVISIBLE
                Snackbar.make(loginBtn, "Unable to login, check connection", Snackbar.LENGTH_LONG).show()
                loginBtn.isClickable = true
            }

            override fun onResponse(call: Call<LoginWithCodeResponse>, response: Response<LoginWithCodeResponse>) {

                // Retrofit gives a null body for a non-2xx response, so such a reply is reported
                // as a wrong entry code.
                val loginResponse = response.body()

                if (loginResponse != null){
                    // Saved only after the server accepted the pair. The Realm cache written next
                    // is read back by updateOrganisationFromApi as the last login response.
                    sharedPreferencesManager.saveLoginDetails(organisationCode, loginCode)
                    realmManager.cacheLoginResponse(loginResponse)

                    // A first login, as judged by checkIfFirstLogin, also pulls the organisation
                    // before leaving. Later logins go straight to MainActivity and finish this
                    // screen, so Back does not return here.
                    if (checkIfFirstLogin()){
                        updateOrganisationFromApi(organisationCode)
                    }else{

                        loginProgress.visibility = View.INVISIBLE
                        val mainActivityIntent = Intent(this@EntryCodeLoginActivity, MainActivity::class.java)
                        startActivity(mainActivityIntent)
                        finish()

                    }
                }else{
                    loginProgress.visibility = View.INVISIBLE
                    Snackbar.make(loginBtn, "Incorrect Entry Code", Snackbar.LENGTH_LONG).show()
                    loginBtn.isClickable = true
                }
            }
        })
    }

    private fun checkIfFirstLogin() : Boolean{
        // A saved timestamp of 0L counts as never having logged in; any other value means a
        // previous login.
        return sharedPreferencesManager.getSavedTimestamp() == 0L
    }

    private fun updateOrganisationFromApi(orgCode : String){
        var apiClient = ApiClient("https://api-host.example/api/")
        val apiInterface = apiClient.getGsonClient().create(ApiInterface::class.java)
        val call = apiInterface.getOrganisation(orgCode)
        Log.d("urlis", call.request().toString())
        // Every outcome here ends by opening MainActivity and finishing, so a failed organisation
        // fetch never blocks a login that has already succeeded.
        call.enqueue(object : Callback<SingleOrganisationResponse>{
            override fun onFailure(call: Call<SingleOrganisationResponse>, t: Throwable) {
                val mainActivityIntent = Intent(this@EntryCodeLoginActivity, MainActivity::class.java)
                startActivity(mainActivityIntent)
                finish()

            }

            override fun onResponse(
                call: Call<SingleOrganisationResponse>,
                response: Response<SingleOrganisationResponse>
            ) {
                val organisation = response.body()
                organisation?.let {
                    // Depends on cacheLoginResponse in requestLogin having run first, because the
                    // organisation is stored together with the last cached login response.
                    realmManager.updateOrganisationData(organisation, realmManager.getLastLoginResponse())
                    val mainActivityIntent = Intent(this@EntryCodeLoginActivity, MainActivity::class.java)
                    startActivity(mainActivityIntent)
                    hideKeyboard()
                    finish()
                } ?: run {
                    val mainActivityIntent = Intent(this@EntryCodeLoginActivity, MainActivity::class.java)
                    startActivity(mainActivityIntent)
                    hideKeyboard()
                    finish()
                }
            }
        })
    }

    private fun goToLoginActivity(){
        // Passes on the same orgCode and schoolName extras this screen received. This screen is
        // not finished, so Back returns to it.
        val goToLogIn = Intent(this,LoginWithAccount::class.java)

        goToLogIn.putExtra("orgCode",orgCode)
        goToLogIn.putExtra("schoolName",schoolName)


        startActivity(goToLogIn)
    }

    private fun hideKeyboard() {
        val imm = (getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
