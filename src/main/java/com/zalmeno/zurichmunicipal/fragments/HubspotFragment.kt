/*
 * Shows a support form that fills in and locks the organisation and role fields from the last
 * stored login, checks the required fields when submit is tapped, and then sends the form through
 * Retrofit to a forms endpoint. onViewCreated sets role and attaches the click listener. A tap
 * runs areFieldsValid and then submitForm, which builds the request from getFormData. The Retrofit
 * callbacks hide the progress bar, re-enable the button and show the outcome. The role field is
 * shared state: onViewCreated writes it and getFormData reads it, so it must be assigned before
 * any submit.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.DeviceName
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class HubspotFragment : Fragment() {
    /**
     * As a lateinit it would throw if read unset, but the click listener that leads to getFormData
     * is attached only after onViewCreated assigns it.
     */
    private lateinit var role: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hubspot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val realmManager = RealmManager()
        val loginResponse = realmManager.getLastLoginResponse()
        // The role field and the "role" form value both come from the user's role name. With no
        // stored login this is "", which the blank check below turns into the not-logged-in text.
        role = loginResponse?.user?.role?.name ?: ""

        // Uses the same fallback as role, so a missing login or a missing organisation both give
        // "".
        val organization = loginResponse?.organisation?.name ?: ""

        // Only a non-empty name is written and locked. Because getFormData reads the company value
        // back from this field, the stored name is what gets sent.
        if (organization != "") {
            requireView().findViewById<TextInputLayout>(R.id.schoolName).editText?.setText(organization, TextView.BufferType.EDITABLE)
            requireView().findViewById<TextInputLayout>(R.id.schoolName).editText?.isEnabled = false
        }

        if (role != "") {
            requireView().findViewById<TextInputLayout>(R.id.roleField).editText?.setText(role, TextView.BufferType.EDITABLE)
            requireView().findViewById<TextInputLayout>(R.id.roleField).editText?.isEnabled = false
        }

        // This runs after the non-empty check above. A whitespace-only name like "  " passes that
        // check and is written into the field, then gets replaced here with the not-logged-in text.
        // Either way the field ends up disabled.
        if (organization.isBlank()) {
            requireView().findViewById<TextInputLayout>(R.id.schoolName).editText?.setText(getString(R.string.not_logged_in), TextView.BufferType.EDITABLE)
            requireView().findViewById<TextInputLayout>(R.id.schoolName).editText?.isEnabled = false
        }

        if (role.isBlank()) {
            requireView().findViewById<TextInputLayout>(R.id.roleField).editText?.setText(getString(R.string.not_logged_in), TextView.BufferType.EDITABLE)
            requireView().findViewById<TextInputLayout>(R.id.roleField).editText?.isEnabled = false
        }

        // The submit control is an image view with a click listener, so validation always runs
        // before any network call. A failed check only shows a snackbar.
        val submit = requireView().findViewById<ImageFilterView>(R.id.submitIssue)
        submit.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(clickedView: View?) {

                    if(areFieldsValid()){
                        submitForm()
                    } else{
                        Snackbar.make(
                            requireView().findViewById(R.id.hubspotProgress),
                            "Please complete required fields",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        )
    }

    /**
     * Returns false if any of email, first name or second name fails. Setting error turns the
     * message on, and setting isErrorEnabled to false clears a message left over from an earlier
     * tap.
     */
    private fun areFieldsValid(): Boolean {
        // Every field is checked so that all errors are shown at once
        var check = true

        // A missing edit text falls back to "", which then fails the email check.
        val emailAddress = requireView().findViewById<TextInputLayout>(R.id.hubEmail).editText?.text ?: ""


        if(!isValidEmail(emailAddress)){
            requireView().findViewById<TextInputLayout>(R.id.hubEmail).error = "Please enter a valid email"
            check = false
        } else{
            requireView().findViewById<TextInputLayout>(R.id.hubEmail).isErrorEnabled = false
        }

        // TextUtils.isEmpty treats null as empty, so a missing edit text counts as a blank name. A
        // name made only of spaces is not empty and passes.
        if(TextUtils.isEmpty(requireView().findViewById<TextInputLayout>(R.id.firstName).editText?.text)){
            requireView().findViewById<TextInputLayout>(R.id.firstName).error = "Please enter your first name"
            check = false
        } else{
            requireView().findViewById<TextInputLayout>(R.id.firstName).isErrorEnabled = false
        }

        if(TextUtils.isEmpty(requireView().findViewById<TextInputLayout>(R.id.secondName).editText?.text)){
            requireView().findViewById<TextInputLayout>(R.id.secondName).error = "Please enter your second name"
            check = false
        } else{
            requireView().findViewById<TextInputLayout>(R.id.secondName).isErrorEnabled = false
        }

        return check
    }

    /**
     * Reads every field at the moment of the call and returns form keys merged with role and
     * device details. The second name is sent under lastname, and the school field under company.
     */
    private fun getFormData(): Map<String, String> {
        // If editText is null, Kotlin's toString on a null value gives the text "null" rather than
        // an empty string.
        val firstName = requireView().findViewById<TextInputLayout>(R.id.firstName).editText?.text.toString()
        val lastName = requireView().findViewById<TextInputLayout>(R.id.secondName).editText?.text.toString()
        val email = requireView().findViewById<TextInputLayout>(R.id.hubEmail).editText?.text.toString()
        val phone = requireView().findViewById<TextInputLayout>(R.id.phone).editText?.text.toString()
        val company = requireView().findViewById<TextInputLayout>(R.id.schoolName).editText?.text.toString()
        val issue = requireView().findViewById<TextInputLayout>(R.id.hubIssue).editText?.text.toString()
        val description = requireView().findViewById<AppCompatMultiAutoCompleteTextView>(R.id.description).text.toString()
        // Reads the same field as issue. In mapOf a repeated key keeps its later pair, and the two
        // values here are equal, so the map ends with a single issue entry and a single
        // description entry.
        val issueCategory = requireView().findViewById<TextInputLayout>(R.id.hubIssue).editText?.text.toString()
        val issueDescription = requireView().findViewById<AppCompatMultiAutoCompleteTextView>(R.id.description).text.toString()

        // The plus operator returns a new map holding both sets of pairs, with the right-hand map
        // winning on any shared key.
        return mapOf(
            "firstname" to firstName,
            "lastname" to lastName,
            "email" to email,
            "phone" to phone,
            "company" to company,
            "issue" to issue,
            "description" to description,
            "issue" to issueCategory,
            "description" to issueDescription,
            "subject" to "",
            "content" to ""
        ) + mapOf(
            "role" to role,
            "platform_type" to "Android",
            "device_type" to "Phone",
            "appversion" to 259.toString(),
            "os_version" to getAndroidVersion(),
            "device_model" to DeviceName.getDeviceName()
        )

    }

    private fun isValidEmail(target: CharSequence) : Boolean {
        val emailAddress = target.trim()
        return !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()
    }

    private fun getAndroidVersion() : String {
        // For example, SDK level 34 with release "14" gives "Android SDK: 34 (14)".
        val version = Build.VERSION.RELEASE;
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + version + ")"
    }

    /**
     * Disables the submit button and shows the progress bar. Both callbacks below hide the bar and
     * enable the button again.
     */
    private fun submitForm() {
        val submit = requireView().findViewById<ImageFilterView>(R.id.submitIssue)
        submit.isEnabled = false
        val progressBar = requireView().findViewById<ProgressBar>(R.id.hubspotProgress)
            progressBar.isVisible = true

        // A new client is built for every submission from this base URL, and the call's body type
        // is String.
        val apiInterface = ApiClient("https://forms.hubspot.com/").gsonClient.create(ApiInterface::class.java)
        // getFormData runs here, so the request holds the field values as they were when
        // validation passed.
        val call = apiInterface.submitHubspotForm(
            portal = "YOUR_HUBSPOT_PORTAL_ID",
            formId = "YOUR_HUBSPOT_FORM_ID",
            queryMap = getFormData()
        )

        Log.d("urlis", call.request().url().toString())

        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // directly, while the screen is still there. Success and failure reset the same state and
        // differ only in the message; a reply with an error status is a failure.
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Once the fragment's view has been destroyed, view is null and requireView would
                // throw, so the callback returns without touching the UI.
                if (view == null) return
                // A reply with a non-success status is wrapped in HttpException and passed to
                // onFailure, so the user sees the failure message instead of the thank-you text.
                if (!response.isSuccessful) return onFailure(call, HttpException(response))
                val progressBar = requireView().findViewById<ProgressBar>(R.id.hubspotProgress)
                    progressBar.isInvisible = true
                Snackbar.make(requireView().findViewById(R.id.hubspotProgress), "Thank you for your feedback. We received your message and will get back to you within 48 hours!", Snackbar.LENGTH_LONG).show()
                val submit = requireView().findViewById<ImageFilterView>(R.id.submitIssue)
                submit.isEnabled = true
            }
            override fun onFailure(call: Call<String>, t: Throwable) {
                // Uses the same view guard as onResponse, because a network error can also arrive
                // after the screen is gone.
                if (view == null) return
                val progressBar = requireView().findViewById<ProgressBar>(R.id.hubspotProgress)
                    progressBar.isInvisible = true
                Snackbar.make(requireView().findViewById(R.id.hubspotProgress), "Submission failed please try again", Snackbar.LENGTH_LONG).show()
                val submit = requireView().findViewById<ImageFilterView>(R.id.submitIssue)
                submit.isEnabled = true
            }
        })

        val submitButton = requireView().findViewById<ImageFilterView>(R.id.submitIssue)
        submitButton.isEnabled = true
    }
}
