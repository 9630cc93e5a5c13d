/*
 * Sends a finished survey to the server as soon as its dialog appears and reports the outcome.
 * onViewCreated starts the request and then hides the OK button. When the request ends, the
 * callbacks reveal the button together with either the server's message or a failure text, and
 * they hide the progress spinner. Only a successful reply stores the survey as taken in local
 * storage. OK closes the dialog and pops the navigation back stack past the survey screen.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.surveymodels.Survey
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyResponse
import com.zalmeno.zurichmunicipal.models.surveymodels.TakenSurveys
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.retrofit.SurveySubmissionRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SurveySubmittedDialogFragment : DialogFragment() {
    /**
     * Must be set through newInstance before the view is created.
     */
    lateinit var survey: Survey

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_survey_submitted_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request starts as soon as the view exists; survey is set through newInstance, and a
        // dialog the system recreated without it closes, leaving the survey to be sent again.
        if (!::survey.isInitialized) return dismiss()
        submitSurvey(survey)
        // OK stays hidden until a callback reports back.
        requireView().findViewById<Button>(R.id.surveyOk).visibility = View.INVISIBLE
        // popBackStack with inclusive true removes the survey screen itself as well as anything
        // above it, returning to the destination beneath it.
        requireView().findViewById<Button>(R.id.surveyOk).setOnClickListener {
            this.dismiss()
            findNavController().popBackStack(
                R.id.surveyFragment,
                true
            )
        }
    }

    private fun submitSurvey(surveySubmission: Survey) {
        val loginResponse = RealmManager().getLastLoginResponse()
        // Requires a stored login with an organisation; the !! below throws NullPointerException
        // when the code is missing, before any request is made.
        val organisationCode = loginResponse?.organisation?.code
        ApiClient("https://surveys-portal.example/api/")
            .getGsonClient()
            .create(ApiInterface::class.java)
            .submitSurvey(
                "application/json",
                organisationCode!!,
                createSurveySubmissionRequest(surveySubmission)
            )
            .enqueue(object : Callback<SurveyResponse> {
                override fun onResponse(
                    call: Call<SurveyResponse>,
                    response: Response<SurveyResponse>
                ) {
                    // A reply with an error status is a failure; only an accepted survey is
                    // recorded as taken, which hides it from the list from then on.
                    if (!response.isSuccessful) return onFailure(call, HttpException(response))
                    // Stored before the view check, so the survey counts as taken even if the
                    // dialog has already closed.
                    RealmManager().saveTakenSurvey(TakenSurveys(survey.surveyId))
                    // The dialog may have been closed while the request was in flight.
                    if (view == null) return
                    // A missing body or submit_id is logged as the text "null".
                    val submit_id: String = response.body()?.submit_id ?: "null"
                    Log.d("surveyid", submit_id)
                    requireView().findViewById<Button>(R.id.surveyOk).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.surveySubmittedMessage).text =
                        response.body()?.message ?: "Thanks for taking our survey!"
                    // Makes any web addresses in the message clickable.
                    Linkify.addLinks(
                        requireView().findViewById<TextView>(R.id.surveySubmittedMessage),
                        Linkify.WEB_URLS
                    )
                    requireView().findViewById<TextView>(R.id.surveySubmittedMessage).visibility =
                        View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.surveyDialogProgress).visibility =
                        View.INVISIBLE
                }

                // Reached for network errors and, through onResponse, for error status codes; the
                // survey is not recorded as taken, so it can be sent again.
                override fun onFailure(call: Call<SurveyResponse>, t: Throwable) {
                    if (view == null) return
                    requireView().findViewById<Button>(R.id.surveyOk).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.surveySubmittedMessage).text =
                        getString(R.string.survey_submission_failed_message)
                    requireView().findViewById<TextView>(R.id.surveySubmittedMessage).visibility =
                        View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.surveyDialogProgress).visibility =
                        View.INVISIBLE
                }
            })
    }

    /**
     * Copies the survey's fields and the stored login's organisation and role into the request,
     * with a fixed survey type; the arguments are positional, so their order must match the
     * SurveySubmissionRequest constructor.
     */
    private fun createSurveySubmissionRequest(survey: Survey): SurveySubmissionRequest {

        val loginResponse = RealmManager().getLastLoginResponse()
        val date_commissioned = survey.dateCommissioned
        val description = survey.description
        val message = survey.message
        // Both organisation fields are asserted non-null and throw NullPointerException if
        // missing.
        val organisation_code = loginResponse?.organisation?.code!!
        val organisation_name = loginResponse.organisation?.name!!
        val submit_id = survey.submit_id
        val sections = survey.sections
        val title = survey.title
        // The role sent comes from the stored login, not from the role the list screen read from
        // MainActivity.
        val role = loginResponse.roleString
        val surveyId = survey.surveyId
        return SurveySubmissionRequest(
            date_commissioned,
            description,
            message,
            organisation_code,
            organisation_name,
            role,
            "DigitalSurvey",
            sections,
            submit_id,
            surveyId,
            title
        )
    }

    companion object {
        /**
         * Survey is assigned as a plain property and is not kept in the arguments bundle, so a
         * fragment recreated by the system has no survey and closes.
         */
        fun newInstance(survey: Survey): SurveySubmittedDialogFragment {
            val fragment = SurveySubmittedDialogFragment()
            fragment.survey = survey
            return fragment
        }
    }
}
