/*
 * Shows the surveys a signed-in user may take, in two groups. On view creation it starts a looping
 * loading animation, reads the user's role from the hosting MainActivity and asks the server for
 * the organisation's available surveys in the background. The reply is narrowed to surveys that
 * list that role, then to published ones. setUpRecyclerView merges these with organisation surveys
 * from local storage and leaves out any survey already recorded as taken. Tapping a row opens
 * either the in-app survey screen or a web screen, depending on which group the row came from.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.adapters.SurveyAdapter
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.surveymodels.BaseSurveyItem
import com.zalmeno.zurichmunicipal.models.surveymodels.SURVEYTYPE
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyItem
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyListHeaderItem
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyListItem
import com.zalmeno.zurichmunicipal.models.surveymodels.TakenSurveys
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil
import com.zalmeno.zurichmunicipal.viewmodels.SurveyListViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SurveyListFragment : Fragment() {
    /**
     * Reads login data, organisation surveys and taken-survey records from local storage, and is
     * shared by every method below.
     */
    private val realmManager = RealmManager()
    lateinit var model: SurveyListViewModel
    /**
     * Set in onViewCreated before loadSurveyItems runs, because the response callback filters on
     * it.
     */
    lateinit var userRole: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_survey_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playBookAnimation()
        // The cast throws ClassCastException if any other activity hosts this fragment.
        userRole = (activity as MainActivity).role
        loadSurveyItems()
    }

    private fun loadSurveyItems() {
        val loginResponse = realmManager.getLastLoginResponse()
        // Without a stored login or organisation, a fixed organisation code is used instead.
        val organisationCode = loginResponse?.organisation?.code ?: "sspinq"

        val retrofitClient = ApiClient("https://surveys-portal.example/api/")
        val apiInterface = retrofitClient.getGsonClient().create(ApiInterface::class.java)
        val call = apiInterface.getAvailableSurveys(organisationCode)
        Log.d("Callis", call.request().url().toString())
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they may touch views.
        call.enqueue(object : Callback<List<SurveyItem>> {
            override fun onResponse(
                call: Call<List<SurveyItem>>,
                response: Response<List<SurveyItem>>
            ) {
                // The screen may have been left while the request was in flight.
                if (view == null) return
                val responseBody = response.body()
                if (responseBody != null) {
                    // A survey passes only if its role list contains the user's exact role string;
                    // for a user with role "teacher", a survey listing only "pupil" is dropped.
                    val items: List<SurveyItem> = responseBody.filter { it.getRoles().contains(userRole) }
                    // An empty list can still show organisation surveys below, since
                    // setUpRecyclerView adds those from local storage whatever the server
                    // returned; only with none of those either is there no survey.
                    if (items.isEmpty() && realmManager.getOrganisationSurveys().isEmpty()) showNoSurveysMessage() else setUpRecyclerView(items.filter { it.isPublished() })
                } else {
                    // When the reply has no body, only a toast with the status code appears and
                    // the list is left unbuilt.
                    Toast.makeText(
                        requireContext(),
                        "unable to get surveys ${response.code()}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onFailure(call: Call<List<SurveyItem>>, t: Throwable) {
                if (view == null) return
                Toast.makeText(requireContext(), "unable to get surveys", Toast.LENGTH_LONG).show()
                // The organisation surveys kept on the device still show.
                setUpRecyclerView(emptyList())
            }
        })
    }

    private fun playBookAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.bookAnimation)
            .setAnimation("book_loading.json")
        requireView().findViewById<LottieAnimationView>(R.id.bookAnimation).playAnimation()
        requireView().findViewById<LottieAnimationView>(R.id.bookAnimation).repeatCount =
            LottieDrawable.INFINITE
    }

    private fun showNoSurveysMessage() {
        requireView().findViewById<TextView>(R.id.noSurveysMessage).visibility =
            View.VISIBLE
        requireView().findViewById<CardView>(R.id.noSurveyCard).visibility =
            View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.chickenAnimation)
            .setAnimation("chicken_animation.json")
        requireView().findViewById<LottieAnimationView>(R.id.chickenAnimation).playAnimation()
        requireView().findViewById<LottieAnimationView>(R.id.chickenAnimation)
            .repeatCount = LottieDrawable.INFINITE
    }

    /**
     * Rows of other kinds, such as the headers, match neither check below and do nothing when
     * tapped.
     */
    private fun registerClickListener(adapter: SurveyAdapter) {
        adapter.onItemClick = {
            if (it is SurveyListItem && it.surveyType == SURVEYTYPE.SAFER_SCHOOLS) {
                var showingSurvey = true
                // Taken records are read again at tap time, so a survey recorded after the list
                // was built still shows the toast instead of opening.
                for (takenId in takenSurveyIds()) {
                    if (it.id == takenId) {
                        Toast.makeText(
                            activity,
                            "You have already taken this survey",
                            Toast.LENGTH_SHORT
                        ).show()
                        showingSurvey = false
                    }
                }
                if (showingSurvey) {
                    val bundle = Bundle()
                    val uri = Uri.parse(it.link)
                    // Only the last path segment of the link is passed on, so a link ending in
                    // "/forms/abc" yields "abc".
                    val url = uri.lastPathSegment
                    bundle.putString("SURVEY_ID", it.id)
                    bundle.putString("SURVEY_URL", url)
                    NavigationUtil.openFragmentWithBundle(
                        R.id.surveyFragment,
                        bundle,
                        findNavController()
                    )
                }
            }

            if (it is SurveyListItem && it.surveyType == SURVEYTYPE.MONKEY_SURVEY) {
                val bundle = Bundle()
                // Web surveys get their full link, unlike the in-app surveys above.
                bundle.putString("LINK", it.link)
                NavigationUtil.openFragmentWithBundle(
                    R.id.webFragment,
                    bundle,
                    findNavController()
                )
            }
        }
    }

    /**
     * Builds the rows in a fixed order, for example header "Safer Schools Surveys", A, B, then
     * header "School Surveys", X, Y; each header appears only when its group has rows.
     */
    private fun setUpRecyclerView(surveys: List<SurveyItem>) {
        val itemsList = ArrayList<BaseSurveyItem>()
        val takenSurveyIds = takenSurveyIds()
        for (item in surveys) {
            // Surveys already taken are dropped here, so they never reach the list.
            if (takenSurveyIds.contains(item.getId())) continue
            itemsList.add(
                SurveyListItem(
                    item.getId(),
                    item.getTitle(),
                    item.getLink(),
                    SURVEYTYPE.SAFER_SCHOOLS
                )
            )
        }
        if (itemsList.isNotEmpty())
            // Inserted at index 0 after the loop, so this header exists only if some survey
            // survived the filter.
            itemsList.add(0, SurveyListHeaderItem("Safer Schools Surveys"))

        // Organisation surveys come from local storage and are not filtered by role, publication
        // or taken state.
        if (realmManager.getOrganisationSurveys().isNotEmpty()) {
            itemsList.add(SurveyListHeaderItem("School Surveys"))
            for (organisationItem in realmManager.getOrganisationSurveys()) {
                itemsList.add(
                    SurveyListItem(
                        organisationItem.getId(),
                        organisationItem.getTitle(),
                        organisationItem.getLink(),
                        SURVEYTYPE.MONKEY_SURVEY
                    )
                )
            }
        }

        val adapter = SurveyAdapter(itemsList)
        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.surveyRecycler).layoutManager =
            manager
        requireView().findViewById<RecyclerView>(R.id.surveyRecycler).adapter = adapter
        requireView().findViewById<ProgressBar>(R.id.surveyListProgress).visibility =
            View.INVISIBLE
        // The listener is attached to this new adapter; each call builds a fresh adapter, so a
        // listener set on an earlier one would not apply.
        registerClickListener(adapter)
    }

    /**
     * Keeps one entry per stored record, duplicates included; each contains check on the result
     * scans the whole list.
     */
    private fun takenSurveyIds(): List<String> {
        val result = ArrayList<String>()
        for (takenSurvey: TakenSurveys in realmManager.getTakenSurveys()) {
            result.add(takenSurvey.surveyId)
        }
        return result
    }
}
