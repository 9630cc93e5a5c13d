/*
 * Collects an absence report from a form, checks each field, asks for confirmation and sends it to
 * the server, then shows a timed completion dialog and leaves the screen. Field values pass from
 * the views through per-field validators into the view model through setAbsence. That call runs on
 * pause, on back and on submit. The submit path reads the view model's absence back and rejects it
 * if any field is null or empty. The two date pickers fill a display text, an API-formatted string
 * and, for the first date, the raw millis that the last date is checked against.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.afollestad.date.dayOfMonth
import com.afollestad.date.month
import com.afollestad.date.year
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.datetime.datePicker
import com.google.android.material.button.MaterialButton
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.absence.AbsenceApiResponse
import com.zalmeno.zurichmunicipal.models.absence.AbsenceModel
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.AbsenceDialog
import com.zalmeno.zurichmunicipal.viewmodels.AbsenceViewModel
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator
import kotlinx.coroutines.delay
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

/**
 * Handles all four clickable views in one onClick that dispatches on view id; the submit button
 * stays disabled from the tap until a field is missing, the user cancels, or the request fails.
 */
class ReportAbsenceFragment : Fragment(R.layout.fragment_report_absence), View.OnClickListener {
    private lateinit var viewModel: AbsenceViewModel
    /**
     * Snapshot of the report that the confirmation dialog sends; replaced from the view model on
     * each submit tap.
     */
    private var absence: AbsenceModel? = null
    private var parentCarerName: EditText? = null
    private var userEmail: EditText? = null
    private var userfName: EditText? = null
    private var userlName: EditText? = null
    private var userClass: EditText? = null
    private var userYear: EditText? = null
    private var userReason: EditText? = null
    var userFirstDate: TextView? = null
    var userLastDate: TextView? = null
    /**
     * API-formatted strings from convertDate; they stay null until a date is picked and are what
     * the date validators return.
     */
    var firstDate: String? = null
    var lastDate: String? = null
    /**
     * Raw millis of the picked first date, kept only so the last-date picker can reject an earlier
     * date.
     */
    var firstDateLong: Long? = null
    /**
     * Read once, on the first request; it is null when there is no stored login response or it has
     * no organisation.
     */
    private val orgCode by lazy {
        val realmManager = RealmManager()
        realmManager.getLastLoginResponse()?.organisation?.code
    }


    //Date Conversion
    private val API_DATE_FORMAT: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    /**
     * Formats epoch millis with the pattern above in the default time zone, so the result ends in
     * a zone offset such as +0000.
     */
    fun convertDate(time: Long): String{
        return API_DATE_FORMAT.format(Date(time))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model is returned each time the view is
        // recreated while the fragment lives.
        viewModel = ViewModelProvider(this).get(AbsenceViewModel::class.java)
        absence = viewModel.absence
        //views
        parentCarerName = view.findViewById(R.id.etParentCarerName)
        userEmail = view.findViewById(R.id.etEmail)
        userfName = view.findViewById(R.id.etFirstName)
        userlName = view.findViewById(R.id.etSurname)
        userClass = view.findViewById(R.id.etClass)
        userYear = view.findViewById(R.id.etYearGroup)
        userFirstDate = view.findViewById(R.id.tvFirstDate)
        userLastDate = view.findViewById(R.id.tvLastDate)
        userReason = view.findViewById(R.id.etReason)


        // All four views share this fragment as listener, and onClick tells them apart by id.
        requireView().findViewById<ImageView>(R.id.btnBackAbsence)
            .setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btnAbsenceSubmit)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvFirstDate)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvLastDate)
            .setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Because this runs the validators, pausing also puts error messages on invalid fields.
        setAbsenceInViewmodel()
    }

    private fun completeDialog() {
        // The dialog is shown for three seconds and then the screen pops itself, including
        // reportAbsenceFragment, off the back stack. This waits while the screen is not in front
        // and is cancelled with its view.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            val dialog = AbsenceDialog()
                .newInstance(resources.getString(R.string.absence_dialog_description))

            dialog.show(parentFragmentManager, "")
            // Together with the caller's lack of any close path, the dialog can only go away
            // through the dismiss below.
            dialog.isCancelable = false
            delay(3000)
            dialog.dismiss()
            findNavController().popBackStack(R.id.reportAbsenceFragment, true)
        }
    }


    override
    fun onClick(viewToClick: View?) {
       // A null view gives a null id, which matches no branch, so nothing happens.
       when (viewToClick?.id) {
            R.id.btnBackAbsence -> {
                setAbsenceInViewmodel()
                findNavController().popBackStack(R.id.reportAbsenceFragment, true)
            }
            R.id.btnAbsenceSubmit -> {
                val button = requireView().findViewById<MaterialButton>(R.id.btnAbsenceSubmit)
                // Disabled first so repeated taps cannot open more confirmation dialogs or send
                // the report twice.
                button.isEnabled = false
                setAbsenceInViewmodel()
                val absenceInfo = viewModel.absence
                absence = absenceInfo
                // Each validator passes null for a field that fails any of its checks, not only an
                // empty one, for example an email that is present but malformed. Such a field
                // lands here and also shows its own error. A null absenceInfo also lands here,
                // which is why confirmDialog can rely on absence being non-null.
                if (absenceInfo?.parentCarerName.isNullOrEmpty()
                    || absenceInfo?.email.isNullOrEmpty()
                    || absenceInfo?.firstname.isNullOrEmpty()
                    || absenceInfo?.surname.isNullOrEmpty()
                    || absenceInfo?.class_.isNullOrEmpty()
                    || absenceInfo?.yearGroup.isNullOrEmpty()
                    || absenceInfo?.firstDate.isNullOrEmpty()
                    || absenceInfo?.lastDate.isNullOrEmpty()
                    || absenceInfo?.reason.isNullOrEmpty()){
                            Toast.makeText(requireContext(), "Please complete all fields before submitting.", Toast.LENGTH_LONG).show()
                            button.isEnabled = true
                        } else {
                        confirmDialog()
                }
            }
            R.id.tvFirstDate -> {
                // The picker's month is zero-based, so index 2 with day 5 is shown as 5/3/
                // followed by the year, with no zero padding.
                var month = 0
                MaterialDialog(requireContext()).show {
                    datePicker { _, date ->
                        month = date.month + 1
                        // The API string is what gets submitted; the raw millis are used only for
                        // the comparison in the last-date branch.
                        firstDate = convertDate(abs(date.timeInMillis))
                        firstDateLong = date.timeInMillis

                        userFirstDate?.text  = "${date.dayOfMonth}/${month}/${date.year}"
                    }
                }
            }
            R.id.tvLastDate -> {
                var dateLong = 0L
                var month = 0
                MaterialDialog(requireContext()).show{
                    datePicker { _, date ->
                        month = date.month + 1
                        dateLong = date.timeInMillis

                        val firstLong = firstDateLong
                        // A last date before the first is rejected with a toast and the earlier
                        // lastDate is kept. Equal millis are accepted, and any date is accepted
                        // while no first date has been picked.
                        if (firstLong != null && dateLong < firstLong){
                            Toast.makeText(requireContext(), "Please select a future date", Toast.LENGTH_LONG).show()
                        } else {
                            lastDate = convertDate(abs(date.timeInMillis))
                            userLastDate?.text  = "${date.dayOfMonth}/${month}/${date.year}"
                        }
                    }
                }
            }

        }
    }

    /**
     * Must only run after onViewCreated has bound the fields, since every validator ends in
     * check()!!, which throws when its view is null.
     */
    private fun setAbsenceInViewmodel() {
        viewModel.setAbsence(
            parentCarerName = parentCarerNameValidation(),
            email = emailValidation(),
            firstname = firstNameValidation(),
            surname = surnameValidation(),
            class_ = classValidation(),
            yearGroup = yearValidation(),
            firstDate = firstDateValidation(),
            lastDate = lastDateValidation(),
            reason = reasonValidation()
        )
    }

    /**
     * Builds a new client for each call and sends the model as given, together with orgCode, which
     * may be null. The callbacks end either in the completion dialog or in re-enabling the submit
     * button.
     */
    private fun submitAbsenceReport(absenceInfo: AbsenceModel) {
        val baseUrl = "https://api-host.example/api/"
        val apiManager = ApiClient(baseUrl)
        val apiService = apiManager.getGsonClient().create(ApiInterface::class.java)
        val call = apiService.reportAbsence(absenceInfo, orgCode)
        call.enqueue(object : Callback<AbsenceApiResponse> {
            override fun onResponse(call: Call<AbsenceApiResponse>, response: Response<AbsenceApiResponse>) {
                // The screen may have been left while the request was in flight.
                if (view == null) return
                // Only a non-null body counts as success; an error response with no body is
                // reported as a failure.
                if (response.body() != null) {
                    completeDialog()
                } else {
                    // Routes the empty-body case through the same toast and button re-enable as a
                    // network failure.
                    onFailure(call, HttpException(response))
                }
            }
            override fun onFailure(call: Call<AbsenceApiResponse>, t: Throwable) {
                // Failure runs on the main thread as a Retrofit callback, so the Toast and view
                // lookup are allowed here, once the view is known to be still there.
                if (view == null) return
                Toast.makeText(context, "Unable to report absence", Toast.LENGTH_LONG).show()
                val button = requireView().findViewById<MaterialButton>(R.id.btnAbsenceSubmit)
                button.isEnabled = true
            }
        })
    }

    /**
     * Reached only with a non-null absence, see the check in onClick. cancelable(false) leaves the
     * two buttons as the only way out, so the submit button is either re-enabled or the request is
     * sent.
     */
    private fun confirmDialog() = MaterialDialog(requireContext()).show {
        title(R.string.absence_dialog_confirm_title)
        message(R.string.absence_dialog_confirm_description)
        positiveButton(R.string.absence_dialog_confirm){
            submitAbsenceReport(absence!!)
        }
        negativeButton(R.string.absence_dialog_cancel){
            enableButton()
        }
        cancelable(false)
    }

    /**
     * Looks the button up again through requireView, so it must only be called while the view
     * exists.
     */
    private fun enableButton() {
        val button = requireView().findViewById<MaterialButton>(R.id.btnAbsenceSubmit)
        button.isEnabled = true
    }


//Absence fields validation
    private fun parentCarerNameValidation(): String? {
        // Requires the field to be non-empty and at most 255 characters. On failure the callback
        // puts the message on the field's error; on success the text is re-read from the same view
        // by id.
        return if (parentCarerName
                ?.validator()
                ?.nonEmpty()
                ?.maxLength(255)
                ?.addErrorCallback {
                    parentCarerName!!.error = it
                }
                ?.check()!!) {
            requireView().findViewById<EditText>(R.id.etParentCarerName).text.toString()
        } else {
            null
        }
    }

    /**
     * Same as the other text fields, with a valid-email check between the empty and length checks.
     */
    private fun emailValidation(): String? {
        return if (userEmail
                ?.validator()
                ?.nonEmpty()
                ?.validEmail()
                ?.maxLength(255)
                ?.addErrorCallback {
                    userEmail!!.error = it
                }
                ?.check()!!) {
            requireView().findViewById<EditText>(R.id.etEmail).text.toString()
        } else {
            null
        }
    }

    /**
     * Non-empty, at most 255 characters; otherwise null and an error on the field.
     */
    private fun firstNameValidation(): String? {
        return if (userfName
                ?.validator()
                ?.nonEmpty()
                ?.maxLength(255)
                ?.addErrorCallback {
                    userfName!!.error = it
                }
                ?.check()!!) {
            requireView().findViewById<EditText>(R.id.etFirstName).text.toString()
        } else {
            null
        }
    }

    /**
     * Non-empty, at most 255 characters; otherwise null and an error on the field.
     */
    private fun surnameValidation(): String? {
        return if (userlName
                ?.validator()
                ?.nonEmpty()
                ?.maxLength(255)
                ?.addErrorCallback {
                    userlName!!.error = it
                }
                ?.check()!!) {
            requireView().findViewById<EditText>(R.id.etSurname).text.toString()
        } else {
            null
        }
    }

    /**
     * Non-empty, at most 255 characters; otherwise null and an error on the field.
     */
    private fun classValidation(): String? {
        return if (userClass
                ?.validator()
                ?.nonEmpty()
                ?.maxLength(255)
                ?.addErrorCallback {
                    userClass!!.error = it
                }
                ?.check()!!) {
            requireView().findViewById<EditText>(R.id.etClass).text.toString()
        } else {
            null
        }
    }

    /**
     * Additionally requires a number, so a year group such as text letters fails and passes null.
     */
    private fun yearValidation(): String? {
        return if (userYear
                ?.validator()
                ?.nonEmpty()
                ?.maxLength(255)
                ?.validNumber()
                ?.addErrorCallback {
                    userYear!!.error = it
                }
                ?.check()!!) {
            requireView().findViewById<EditText>(R.id.etYearGroup).text.toString()
        } else {
            null
        }
    }

    /**
     * Checks the displayed d/m/year text but returns the API string set by the picker, which is
     * null until a first date has been picked.
     */
    private fun firstDateValidation(): String? {
        return if (userFirstDate
                ?.validator()
                ?.nonEmpty()
                ?.addErrorCallback {
                    userFirstDate!!.error = it
                }
                ?.check()!!) {
            firstDate
        } else {
            null
        }
    }

    /**
     * Checks the displayed text but returns lastDate, which a rejected earlier-than-first pick
     * leaves unchanged.
     */
    private fun lastDateValidation(): String? {
        return if (userLastDate
                ?.validator()
                ?.nonEmpty()
                ?.addErrorCallback {
                    userLastDate!!.error = it
                }
                ?.check()!!) {
            lastDate
        } else {
            null
        }
    }

    /**
     * Allows up to 600 characters, more than the other text fields.
     */
    private fun reasonValidation(): String? {
        return if (userReason
                ?.validator()
                ?.nonEmpty()
                ?.maxLength(600)
                ?.addErrorCallback {
                    userReason!!.error = it
                }
                ?.check()!!) {
            requireView().findViewById<EditText>(R.id.etReason).text.toString()
        } else {
            null
        }
    }
}
