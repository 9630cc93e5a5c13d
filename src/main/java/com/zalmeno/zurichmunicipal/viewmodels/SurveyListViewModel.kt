/*
 * Fetches the surveys for the logged-in user's organisation on the first read of surveyItems,
 * through one asynchronous Retrofit call. Later reads reuse the same LiveData without fetching
 * again.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyItem
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SurveyListViewModel : ViewModel() {

    /**
     * Falls back to a fixed code when there is no stored login or organisation code; it is
     * evaluated once, on first use.
     */
    val orgCode by lazy {
        val realmManager = RealmManager()
        val lastLoginResponse = realmManager.getLastLoginResponse()
        lastLoginResponse?.organisation?.code ?: "sspinq"
    }

    private val mutableSurveyItems: MutableLiveData<List<SurveyItem>> by lazy {
        MutableLiveData<List<SurveyItem>>().also {

            // Calling this inside the initializer does not recurse, because mutableSurveyItems is
            // only read in the callback, after the lazy value is stored.
            loadSurveyItems()
        }
    }

    val surveyItems: LiveData<List<SurveyItem>>
    get() = mutableSurveyItems

    private fun loadSurveyItems(){
        val apiClient: ApiClient =
            ApiClient(
                "https://survey-portal.example/api/"
            )

        val apiInterface = apiClient.getGsonClient().create(ApiInterface::class.java)

        val availableSurveys: Call<List<SurveyItem>> = apiInterface.getAvailableSurveys(orgCode)
        Log.d("Callis", availableSurveys.request().url().toString())

        availableSurveys.enqueue(object : Callback<List<SurveyItem>> {
            override fun onResponse(
                call: Call<List<SurveyItem>>,
                response: Response<List<SurveyItem>>
            ) {
                // Retrofit delivers this on the Android main thread, where setting value is
                // allowed; body() is null for non-2xx responses, so those set nothing.
                response.body()?.let { surveys ->
                    mutableSurveyItems.value = surveys
                }
            }

            override fun onFailure(call: Call<List<SurveyItem>>, t: Throwable) {
            }

        })
    }
}
