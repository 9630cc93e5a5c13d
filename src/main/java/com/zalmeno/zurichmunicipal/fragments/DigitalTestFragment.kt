/*
 * Builds and grades a short quiz from a raw JSON question resource. onViewCreated first looks for
 * a country-specific resource and falls back to an "_all" variant. It then picks up to TEST_LENGTH
 * random questions and puts them in a RecyclerView between a header row and a submit row. Adapter
 * callbacks write each answer onto the question object itself. Submitting checks that every
 * question is answered, counts the correct ones, and opens the completion screen when at least
 * PASS_LENGTH are right.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.adapters.DigitalTestAdapter
import com.zalmeno.zurichmunicipal.adapters.DigitalTestMultipleChoiceAdapter
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalCertificate
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestHeader
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestQuestionBaseItem
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestSubmitItem
import com.zalmeno.zurichmunicipal.models.questionmodels.Questions
import com.zalmeno.zurichmunicipal.utilities.jsonutils.JsonUtil
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil
import com.zalmeno.zurichmunicipal.viewmodels.DigitalTestViewModel

/**
 * This Fragment displays a digital test made of randomly picked questions.
 */
class DigitalTestFragment : Fragment() {
    private lateinit var model: DigitalTestViewModel
    /**
     * Rows handed to the adapter: the header, the picked questions, then the submit item. It is
     * cleared before each refill, so recreating the view doesn't duplicate rows.
     */
    private val testItems = mutableListOf<DigitalTestQuestionBaseItem>()
    /**
     * Only the picked questions, without the header and submit rows, so scoring loops see real
     * questions only. The same objects are added to testItems, so answers set through row
     * callbacks show up here.
     */
    private lateinit var allQuestions: List<DigitalTestQuestionBaseItem>


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // We inflate the layout.
        return inflater.inflate(R.layout.fragment_digital_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = (this.activity as MainActivity)
        // Falls back to the staff question file when no file name was passed in.
        val file = arguments?.getString(QUESTIONFILE) ?: "staff_questions.json"
        // Prefer the question file for the current country, fall back to the shared one.
        val countryFileName = file.removeSuffix(".json") + "_${activity.country}"
        var questionFileId = JsonUtil.getRawResourceByName(countryFileName,resources,this.context)

        // A result of 0 is taken as "no such resource". If the "_all" name is also missing,
        // openRawResource throws Resources.NotFoundException.
        if(questionFileId == 0){
            val defaultLoad = file.removeSuffix(".json") + "_all"
            questionFileId = JsonUtil.getRawResourceByName(defaultLoad, resources, this.context)
        }

        val questionInputStream = resources.openRawResource(questionFileId)
        val jsonFileString = JsonUtil.jsonFileToString(questionInputStream)
        val questions =
            Gson().fromJson<Questions>(jsonFileString, Questions::class.java)
        // take returns the whole list when the file holds fewer than 15 questions, so the test can
        // be shorter. Scoring divides by allQuestions.size, not by TEST_LENGTH.
        allQuestions = questions.digitalCertificate.shuffled().take(Companion.TEST_LENGTH)
        testItems.clear()
        testItems.add(DigitalTestHeader(""))
        testItems.addAll(allQuestions)
        testItems.add(DigitalTestSubmitItem(""))
        model = ViewModelProvider(this).get(DigitalTestViewModel::class.java)
        // The observer ignores the emitted value and always binds testItems, so the header and
        // submit rows come from that list, not from the LiveData.
        model.questions.observe(viewLifecycleOwner, {
            setUpMultipleChoiceRecycler(testItems)
        })
        // Setting the value fires the observer once the view lifecycle is started, and that first
        // binds the recycler.
        model.questions.value = allQuestions
    }


    private fun setUpMultipleChoiceRecycler(questions: List<DigitalTestQuestionBaseItem>) {
        // Each emission builds a new adapter, so the click listeners are registered again on it.
        val digitalTestAdapter = DigitalTestMultipleChoiceAdapter(questions)
        val linearLayoutManager = LinearLayoutManager(this.context)
        requireView().findViewById<RecyclerView>(R.id.digitalTestRecycler).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.digitalTestRecycler).adapter = digitalTestAdapter
        registerMultiClickListener(digitalTestAdapter)
    }


    /**
     * This allows us to handle when a user clicks a certain option, particularly the submit button
     * @param digitalTestAdapter The adapter we want to listen to events on
     */
    private fun registerMultiClickListener(
        digitalTestAdapter: DigitalTestMultipleChoiceAdapter,
    ) {
        // The list argument is ignored. Only a click on the submit row starts grading.
        digitalTestAdapter.onSubmitClicked = { _: List<DigitalTestQuestionBaseItem>, itemClicked: DigitalTestQuestionBaseItem ->
            if (itemClicked is DigitalTestSubmitItem) {
                submitScore()
            }
        }
        // The stored option's first value is what getRightAnswerCount compares with the question's
        // answer.
        digitalTestAdapter.onMultiOptionClicked = { question, optionSelected, _ ->
            question.optionSelected = optionSelected
        }
        digitalTestAdapter.onTrueFalseClicked = { question, userAnswer ->
            question.selectedAnswer = userAnswer
        }
    }

    /**
     * This allows us to handle when a user clicks on an item in the list, or when a user clicks
     * submit button
     * @param digitalTestAdapter The adapter we want to listen to events on
     */
    private fun registerTrueFalseClickListener(
        digitalTestAdapter: DigitalTestAdapter,
    ) {
        // Single-callback variant for DigitalTestAdapter, which sends true/false answers and
        // submit clicks through one handler.
        digitalTestAdapter.onItemClick = { question, userAnswer ->
            if (question is DigitalTestSubmitItem) {
                submitScore()
            } else {
                question.selectedAnswer = userAnswer
            }
        }
    }

    private fun getRightAnswerCount(): Int {
        // This will go through each item of the list and count the number of right answers.
        var correctAnswerCount = 0
        for (question in allQuestions) {
            // The cast throws ClassCastException if any picked question isn't a
            // DigitalCertificate.
            question as DigitalCertificate
            // A question counts as right when either its true/false answer or its chosen option's
            // first value equals the answer.
            if (question.selectedAnswer == question.answer ||
                question.optionSelected?.first == question.answer
                ) {
                correctAnswerCount++
            }
        }
        return correctAnswerCount
    }

    private fun areAllQuestionsAnswered(): Boolean {
        var questionsAnswered = 0
        for (question in allQuestions) {
            question as DigitalCertificate
            // A question counts as answered when either kind of answer is set.
            if (question.selectedAnswer != null || question.optionSelected != null)
                questionsAnswered++
        }
        return questionsAnswered == allQuestions.size
    }

    private fun submitScore() {
        // We check that every question has been answered.
        if (areAllQuestionsAnswered().not()) {
            Toast.makeText(this.context, "Please Answer All Questions", Toast.LENGTH_SHORT).show()
        } else {
            val correctAnswerCount = getRightAnswerCount()
            // For example, 11 correct out of 15 gives 73.33, which is stored as 73 by toInt.
            val score: Double = correctAnswerCount.toDouble() / allQuestions.size * 100
            // Expects name, course code and module code at indexes 0, 1 and 2. A list with fewer
            // than three entries throws on get.
            val courseData = arguments?.getStringArrayList(Companion.COURSE_DATA)
            val returnData = Bundle().apply {
                this.putString(Companion.COURSE_NAME, courseData?.get(0) ?: "")
                this.putString(Companion.COURSE_CODE, courseData?.get(1) ?: "")
                this.putString(Companion.MODULE_CODE, courseData?.get(2) ?: "")
                this.putInt(Companion.SCORE, score.toInt())
            }
            // Passing depends on the raw count, not the percentage, so 10 right out of 15 passes.
            val passed = PassDigitalTest(
                correctAnswerCount
            )
            // If enough answers are correct
            if (passed) {
                // The completion screen gets the raw correct count and the course and module
                // codes.
                val bundle = Bundle().apply {
                    this.putInt("RightAnswerCount", correctAnswerCount)
                    this.putString(Companion.COURSE_CODE, courseData?.get(1) ?: "")
                    this.putString(Companion.MODULE_CODE, courseData?.get(2) ?: "")
                }
                NavigationUtil.openFragmentWithBundle(
                    R.id.digitalTestCompletedFragment, bundle, findNavController()
                )
            }
            else {
                Toast.makeText(this.context, "Score too low", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only flags that state was saved. No answers or picked questions are stored.
        outState.putBoolean(SAVED_INSTANCE_STATE_NAME, true)
    }

    companion object {
        /**
         * Upper bound on the number of questions drawn from the file.
         */
        private const val TEST_LENGTH = 15 // Total amount of questions
        /**
         * Compared with the count of correct answers, so it stays meaningful only while it is no
         * more than the number of questions drawn.
         */
        private const val PASS_LENGTH = 10 //Amount of correct needed to progress
        private const val QUESTIONFILE = "QUESTIONFILE"
        private const val COURSE_DATA = "COURSE_DATA"
        private const val SAVED_INSTANCE_STATE_NAME = "RESUMED"
        private const val COURSE_NAME = "course_name"
        private const val COURSE_CODE = "course_code"
        private const val MODULE_CODE = "module_code"
        private const val SCORE = "score"
        private fun PassDigitalTest(
            rightAnswerCount: Int
        ) = rightAnswerCount >= PASS_LENGTH
    }
}
