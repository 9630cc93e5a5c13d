/*
 * Shows the result of a finished test with a score line and confetti, collects a name and email,
 * and posts the result to a remote API that can return a certificate link. Setup in onViewCreated
 * wires the buttons; a submit click runs validation first, then builds a request from the form,
 * the last stored login and the fragment arguments, and hands it to submitTestResult. The Retrofit
 * callbacks then hide the progress bar, set the button state and may show a snackbar. That
 * snackbar is kept in a field so onStop can dismiss it, and the action bar is hidden between
 * onResume and onStop.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse
import com.zalmeno.zurichmunicipal.models.submittestmodels.SubmitResultRequest
import com.zalmeno.zurichmunicipal.models.submittestmodels.SubmitResultResponse
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DigitalTestCompletedFragment : Fragment() {

    /**
     * Read from Realm on first use only, which in practice is the first submit click; later clicks
     * reuse the same response, which may be null.
     */
    private val loginInfo: LoginWithCodeResponse? by lazy {
        RealmManager().getLastLoginResponse()
    }
    /**
     * Kept so onStop can dismiss an indefinite snackbar that would otherwise stay on screen.
     */
    var snack: Snackbar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Pan mode shifts the window when the keyboard opens, so the focused name or email field
        // stays visible.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return inflater.inflate(R.layout.fragment_digital_test_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navController = Navigation.findNavController(view)
        // Pops every back stack entry above this destination while keeping this destination
        // itself.
        navController.popBackStack(R.id.digitalTestCompletedFragment,false)

        // The default of 10 applies only when there is no arguments bundle; a bundle without the
        // key gives 0.
        val rightAnswerCount = this.arguments?.getInt("RightAnswerCount") ?: 10

        val totalQuestionsCount = 15

        requireView().findViewById<TextView>(R.id.submitTestTv).text = resources.getString(
            R.string.submit_result_text,
            rightAnswerCount,
            totalQuestionsCount
        )

        val viewKonfetti = requireView().findViewById<KonfettiView>(R.id.viewKonfetti)
        // Confetti positions depend on the view's width, which is only known after layout; the
        // listener removes itself so it fires once.
        viewKonfetti.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewKonfetti.viewTreeObserver.removeOnGlobalLayoutListener(this)
                startConfetti()
            }
        })

        requireView().findViewById<ImageView>(R.id.trophyImage).setOnClickListener { startConfetti() }
        requireView().findViewById<Button>(R.id.submitTestBtn).setOnClickListener {
            if (validateEntryFields()) {
                // Hides the keyboard by using the window token of the form layout.
                hideKeyboardFrom(activity?.applicationContext, requireView().findViewById<ConstraintLayout>(R.id.linearLayout5))
                val submitResultRequest = SubmitResultRequest(
                    requireView().findViewById<TextInputLayout>(R.id.name).editText?.text.toString(),
                    loginInfo?.roleString ?: "",
                    requireView().findViewById<TextInputLayout>(R.id.email).editText?.text.toString(),
                    calculateScore(rightAnswerCount).toString(),
                    this.arguments?.getString("course_code") ?: "CZMNTK",
                    this.arguments?.getString("module_code") ?: "L1"
                )
                // An empty string is sent when no login or organisation is stored.
                val orgCode = loginInfo?.organisation?.code ?: ""
                // Disabled until a callback runs, so repeated taps cannot send duplicate
                // submissions.
                requireView().findViewById<Button>(R.id.submitTestBtn).isEnabled = false
                submitTestResult(
                    orgCode,
                    "qNWvPkyDiYUZ/YAGKKaRxIJ9TsXTJb0asqH2xXWo90sAJVshXMLAaw==",
                    submitResultRequest
                )
            }
        }


    }

    private fun startConfetti() {
        requireView().findViewById<KonfettiView>(R.id.viewKonfetti).build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
            .setDirection(0.0, 359.0)
            .setSpeed(4f, 7f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000L)
            .addShapes(Shape.RECT, Shape.CIRCLE)
            .addSizes(Size(12), Size(16, 6f))
            .setPosition(
                -50f, requireView().findViewById<KonfettiView>(R.id.viewKonfetti).width + 50f,
                -50f, -50f
            )
            .streamFor(300, 5000L)
    }

    private fun submitTestResult(
        organisationCode: String,
        accessCode: String,
        submitResultRequest: SubmitResultRequest
    ) {
        // Made visible here and hidden again by both callbacks.
        requireView().findViewById<ProgressBar>(R.id.testSubmissionProgress).visibility = View.VISIBLE
        val client = ApiClient("https://api-host.example/api/")
        val apiInterface = client.gsonClient.create(ApiInterface::class.java)
        val call =
            apiInterface.submitResultForPublicApp("application/json", organisationCode, accessCode,submitResultRequest = submitResultRequest)
        Log.d("calls", call.request().url().toString())
        call.enqueue(object : Callback<SubmitResultResponse> {
            override fun onResponse(
                call: Call<SubmitResultResponse>,
                response: Response<SubmitResultResponse>
            ) {
                // The screen may have been left while the request was in flight.
                if (view == null) return
                // The body is null for non-2xx responses, so only a successful response shows the
                // certificate snackbar, using the first submission's URL.
                response.body()?.also {
                    showSuccessSnackBar(it.submissions[0].certificateUrl)
                }

                requireView().findViewById<ProgressBar>(R.id.testSubmissionProgress).visibility = View.INVISIBLE
                // After success the button stays disabled; after an error response it is enabled
                // so the user can retry.
                requireView().findViewById<Button>(R.id.submitTestBtn).isEnabled = !response.isSuccessful
            }

            // Runs for network or parsing errors; the indefinite snackbar stays until dismissed
            // and the button is enabled for a retry.
            override fun onFailure(call: Call<SubmitResultResponse>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.testSubmissionProgress).visibility = View.INVISIBLE

                Snackbar
                    .make(requireView().findViewById<CoordinatorLayout>(R.id.clo), "Unable To Submit Result", Snackbar.LENGTH_INDEFINITE)
                    .show()

                requireView().findViewById<Button>(R.id.submitTestBtn).isEnabled = true
            }

        })
    }

    private fun showSuccessSnackBar(certUrl: String) {
        // The snackbar is stored in the field so that it can be dismissed later in onStop.
        snack = Snackbar
            .make(
                view ?: requireView().findViewById<ImageView>(R.id.trophyImage),
                "Submission Success!",
                Snackbar.LENGTH_INDEFINITE
            )
            .setAction("get certificate") {
                // Hands the certificate URL to whichever installed app handles ACTION_VIEW for
                // that URI.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(certUrl)
                startActivity(intent)
            }
        snack?.show()
    }

    /**
     * Both checks always run, so a form with a blank name and a bad email shows two toasts and
     * returns false.
     */
    private fun validateEntryFields(): Boolean {
        var result = true
        if (requireView().findViewById<TextInputLayout>(R.id.name).editText?.text.isNullOrBlank()) {
            Toast.makeText(requireContext(), "Please enter your name", Toast.LENGTH_SHORT).show()
            result = false
        }
        if (TextUtils.isEmpty(requireView().findViewById<TextInputLayout>(R.id.email).editText?.text) ||
            !isValidEmail(
                requireView().findViewById<TextInputLayout>(R.id.email).editText?.text.toString()
            )
        ) {
            Toast.makeText(requireContext(), "Please enter a valid email", Toast.LENGTH_SHORT)
                .show()
            result = false
        }
        return result
    }

    /**
     * The action bar is hidden while this screen is resumed; onStop shows it again.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.hide()
    }

    override fun onStop() {
        super.onStop()
        // Dismisses any success snackbar before leaving.
        snack?.dismiss()
        (activity as AppCompatActivity).supportActionBar?.show()
    }

    /**
     * The empty check comes first, so an empty email is rejected before the pattern is applied.
     */
    private fun isValidEmail(target: CharSequence): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * Integer division truncates the percentage: for example, 10 correct gives 1000/15 = 66, and
     * 15 correct gives 100.
     */
    private fun calculateScore(rightAnswerCount: Int) = ((rightAnswerCount * 100)/15)

    /**
     * The keyboard is hidden through the given view's window token, so that view must be attached
     * to a window.
     */
    private fun hideKeyboardFrom(context: Context?, view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
