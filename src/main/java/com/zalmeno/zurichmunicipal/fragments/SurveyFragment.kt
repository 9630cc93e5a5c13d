/*
 * Loads one survey through SurveyViewModel and shows it as a single flat list. A factory makes the
 * view model from the "SURVEY_URL" and "SURVEY_ID" arguments. Its survey live data drives the
 * screen: each value builds a new adapter of description, sections, questions, options and a
 * submit row, and a null value means loading failed.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.surveymodels.DescriptionItem
import com.zalmeno.zurichmunicipal.models.surveymodels.QuestionItem
import com.zalmeno.zurichmunicipal.models.surveymodels.RadioGroupItem
import com.zalmeno.zurichmunicipal.models.surveymodels.RadioItem
import com.zalmeno.zurichmunicipal.models.surveymodels.SectionItem
import com.zalmeno.zurichmunicipal.models.surveymodels.SubmitSurveyItem
import com.zalmeno.zurichmunicipal.models.surveymodels.Survey
import com.zalmeno.zurichmunicipal.viewmodels.SurveyViewModel

/**
 * Shows the survey file "SURVEY_URL" from the survey store and lets the user answer and submit it.
 */
class SurveyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_survey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val surveyUrl = arguments?.getString("SURVEY_URL")
        val surveyId = arguments?.getString("SURVEY_ID")
        // ViewModelProvider keeps one view model per fragment, so the factory runs only on the
        // first get, and a recreated fragment reuses the survey already loaded.
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                SurveyViewModel(surveyUrl, surveyId, requireActivity().application) as T
        }).get(SurveyViewModel::class.java)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the view
        // captured here is never touched after it is gone.
        viewModel.survey.observe(viewLifecycleOwner, Observer { survey: Survey? ->
            if (survey == null) {
                view.findViewById<ProgressBar>(R.id.surveyProgress).visibility = View.INVISIBLE
                Toast.makeText(context, "unable to get survey", Toast.LENGTH_LONG).show()
                return@Observer
            }
            // A survey file without its own id takes the id it was opened with, so it is marked
            // as taken under that id.
            if (survey.surveyId.isEmpty() && surveyId != null) survey.surveyId = surveyId
            showSurvey(view, survey)
        })
    }

    private fun showSurvey(view: View, survey: Survey) {
        // The progress bar is hidden here as well as on failure, so it goes away on both paths.
        view.findViewById<ProgressBar>(R.id.surveyProgress).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.surveyTitle).text = survey.title

        val recycler = view.findViewById<RecyclerView>(R.id.surveyRecycler)
        val adapter = GroupAdapter<ViewHolder>()
        adapter.add(DescriptionItem(survey.description, survey.surveyHeaderImage))
        for (section in survey.sections) {
            adapter.add(SectionItem(section.title))
            // questionPosition is the index within its own section and restarts with each section,
            // so sections of two and one questions give the positions 0, 1 and 0.
            section.questions.forEachIndexed { position, question ->
                question.questionPosition = position
                // Each question row is followed directly by its option rows, so the list runs
                // question, its options, then the next question.
                adapter.add(QuestionItem(question.title, question.options))
                for (option in question.options) {
                    // Several answers may be ticked on a multi-option question, one otherwise.
                    adapter.add(
                        if (question.multiOption) RadioGroupItem(option, question, option.isSelected)
                        else RadioItem(option, question, adapter)
                    )
                }
            }
        }
        // The submit row comes last and is given the recycler, the survey and the activity.
        adapter.add(SubmitSurveyItem(recycler, survey, activity))

        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
    }
}
