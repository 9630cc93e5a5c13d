/*
 * Requests the survey named by surveyUrl when survey is first read and publishes it through that
 * LiveData; a null surveyUrl is sent as an empty string. Because of the extra constructor
 * arguments, it must be created through a custom ViewModelProvider.Factory.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalmeno.zurichmunicipal.models.surveymodels.Survey
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SurveyViewModel(
    private val surveyUrl: String?,
    private val surveyId: String?,
    val context: Application
) : AndroidViewModel(context) {

    /**
     * The fetch starts in this initializer, so constructing the view model alone sends no request.
     */
    private val mutableSurvey: MutableLiveData<Survey> by lazy {
        MutableLiveData<Survey>().also {
            getSurveyFromBlobStorage()
        }
    }

    val survey: LiveData<Survey>
    get() = mutableSurvey

    private fun getSurveyFromBlobStorage(){

        val apiClient: ApiClient = ApiClient("https://survey-storage.example/")
        val apiInterface = apiClient.getGsonClient().create(ApiInterface::class.java)

        val surveyQuestions: Call<Survey> = apiInterface.getSurveyQuestions(surveyUrl ?: "")
        Log.d("callis", surveyQuestions.request().url().toString())

        surveyQuestions.enqueue(object : Callback<Survey> {
            override fun onResponse(call: Call<Survey>, response: Response<Survey>) {
                // A response with no body, such as an HTTP error, leaves the previous value in
                // place; only onFailure pushes null.
                response.body()?.let {survey ->

                    mutableSurvey.value = survey

                }
            }

            // A failure is told to observers as no survey.
            override fun onFailure(call: Call<Survey>, t: Throwable) {
                mutableSurvey.value = null
            }
        })
    }
}
