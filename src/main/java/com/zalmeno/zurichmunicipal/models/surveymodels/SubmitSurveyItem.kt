package com.zalmeno.zurichmunicipal.models.surveymodels

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.fragments.SurveySubmittedDialogFragment
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.submit_survey_button.view.*
import java.util.UUID

/**
 * A list row holding the submit button. It checks that every question has an answer and prunes
 * unselected options before the survey is handed to the submitted dialog.
 */
class SubmitSurveyItem(private val recyclerView: RecyclerView, private val survey: Survey, private val activity: FragmentActivity?) : Item() {

	private var answeredQuestionCount: Int = 0

	private var totalQuestionCount: Int = 0


	override fun bind(viewHolder: ViewHolder, position: Int) {
		viewHolder.itemView.button.setOnClickListener {
			if (areAllQuestionsAnswered()) {
				this.prepareSurvey()
				this.showSurveySubmittedDialog()
			} else {
				Toast.makeText(viewHolder.itemView.button.context, "please answer all questions", Toast.LENGTH_SHORT).show()
			}
		}
	}

	/**
	 * This sets isAnswered on a question when any option is selected or has non-empty edit text,
	 * and clears it otherwise, so an answer taken back no longer counts. A section with no
	 * questions passes.
	 */
	private fun areAllQuestionsAnswered(): Boolean {

		fun markAnswered(questions: Questions) {
			questions.isAnswered = false
			for (options in questions.options) {

				if (options.isSelected || options.editTextValue.isNotEmpty()) {

					questions.isAnswered = true

				}

			}
		}

		// check if a option in what question is answered

		val sections = this.survey.sections
		// The first pass marks answers across every section. The second pass then fails on the
		// first question still unanswered.
		for (section in sections) {
			for (questions in section.questions) {
				markAnswered(questions)
			}
		}

		// every question must have been answered
		for (section in sections) {
			for (questions in section.questions) {
				if (!questions.isAnswered) {
					return false
				}
			}
		}

		return true
	}

	private fun prepareSurvey() {
		// remove all none selected Options so that we are only submitting selected Options.
		// If a question has empty options after removing unselected Options leave it, as it could be a answer with a edittext only.

		val sections = this.survey.sections

		// This list is shared across all questions and never cleared, so each removeAll also tries
		// to remove options already collected from earlier questions.
		val noneSelectedOptions = arrayListOf<Options>()

		for (section in sections) {
			for (questions in section.questions) {

				totalQuestionCount++

				for (options in questions.options) {
					if (!options.isSelected && options.editTextValue.isEmpty()) {
						noneSelectedOptions.add(options)
					}
				}
				// Options whose only answer is edit text are kept, with their text. A question can
				// end with zero options.
				questions.options.removeAll(noneSelectedOptions)

				// The counts accumulate across repeated clicks, since they are fields and are
				// never reset.
				if (questions.options.size > 0) answeredQuestionCount++

			}
		}
	}

	private fun showSurveySubmittedDialog() {
		val realmManager = RealmManager()
		val lastLoginResponse = realmManager.getLastLoginResponse()
		// Each value falls back to an empty string when there is no stored login response or
		// organisation.
		this.survey.role = lastLoginResponse?.roleString ?: ""
		this.survey.organisationCode = lastLoginResponse?.organisation?.code ?: ""
		this.survey.organisationName = lastLoginResponse?.organisation?.name ?: ""
		// A fresh random id is made on every submit, so each submission is distinct.
		this.survey.submit_id = UUID.randomUUID().toString()

		val fragment = SurveySubmittedDialogFragment.newInstance(survey)
		fragment.isCancelable = false
		// This throws if the activity is null.
		fragment.show(this.activity?.supportFragmentManager!!, null)
	}

	override fun getLayout(): Int {
		return R.layout.submit_survey_button
	}
}
