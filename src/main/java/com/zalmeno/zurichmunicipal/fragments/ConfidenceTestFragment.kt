/*
 * Runs a short question quiz. The QUESTIONFILE argument and the host MainActivity's country select
 * a raw JSON resource, which Gson parses into a list of questions. Three randomly chosen questions
 * are shown as pages of a Deck pager, with a dot indicator that follows the selected page. A
 * refresh button swaps in three new random picks from the same parsed list.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.example.lib.Deck
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.adapters.ConfidenceTestAdapter
import com.zalmeno.zurichmunicipal.models.questionmodels.ConfidenceTest
import com.zalmeno.zurichmunicipal.models.questionmodels.Questions
import com.zalmeno.zurichmunicipal.utilities.jsonutils.JsonUtil
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator

import java.io.InputStream

class ConfidenceTestFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confidence_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Test Questions
        val fileName = arguments?.getString("QUESTIONFILE")?.removeSuffix(".json")
        // The cast fails with an exception unless the fragment is hosted by MainActivity.
        val mainActivity = activity as  MainActivity
        // Example: QUESTIONFILE "quiz.json" with country "gb" looks up "quiz_gb" first, then
        // "quiz_all" when that lookup returns 0, which the code treats as no such resource.
        var fileId = JsonUtil.getRawResourceByName("${fileName}_${mainActivity.country}", resources, context)
        Log.d("fileis","${fileName}_${mainActivity.country}")
        if(fileId == 0){
            fileId = JsonUtil.getRawResourceByName("${fileName}_all", resources, context)
            Log.d("fileis","${fileName}_all")
        }
        // If the "_all" file is also missing, fileId is still 0 and openRawResource throws.
        val input: InputStream = resources.openRawResource(fileId)
        val stringData = JsonUtil.jsonFileToString(input)
        val gson = Gson()

        // Data for test
        val data = gson.fromJson(stringData, Questions::class.java).confidenceTest

        //Refresh Button
        requireView().findViewById<FloatingActionButton>(R.id.refreshQuestionsButton)!!.setOnClickListener {
            // Each tap shuffles a new copy of the full list and keeps its first three; the parsed
            // list itself is not reordered. With fewer than three questions, subList throws.
            refreshQuestions(data.shuffled().subList(0,3))
        }

        requireView().findViewById<Deck>(R.id.confidenceQuestionPage)!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                requireView().findViewById<DotIndicator>(R.id.confidenceIndicator)!!.setSelectedItem(position, true)
            }
        })
        // The limit equals the whole question count, which is at least the three pages shown, so
        // no page is destroyed while swiping.
        requireView().findViewById<Deck>(R.id.confidenceQuestionPage)!!.offscreenPageLimit = data.size
        requireView().findViewById<Deck>(R.id.confidenceQuestionPage)!!.adapter = ConfidenceTestAdapter(data.shuffled().subList(0,3),mainActivity?.applicationContext)


    }

    private fun refreshQuestions(question:List<ConfidenceTest>){
        // The indicator goes back to the first dot because a new adapter starts again at page 0.
        requireView().findViewById<DotIndicator>(R.id.confidenceIndicator)!!.setSelectedItem(0, true)
        requireView().findViewById<Deck>(R.id.confidenceQuestionPage)!!.adapter = ConfidenceTestAdapter(question, this@ConfidenceTestFragment.activity?.applicationContext)
        requireView().findViewById<Deck>(R.id.confidenceQuestionPage)!!.adapter?.notifyDataSetChanged()
    }
}
