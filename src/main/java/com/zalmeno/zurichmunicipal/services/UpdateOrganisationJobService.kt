package com.zalmeno.zurichmunicipal.services

import android.app.job.JobParameters
import android.app.job.JobService
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.databasemanagement.SharedPreferencesManager
import com.zalmeno.zurichmunicipal.models.organisationmodels.SingleOrganisationResponse
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the organisation of the cached login response and writes it into the cached login
 * response, then saves the time of the update. A failed request asks for the job to be retried.
 */
class UpdateOrganisationJobService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        val sharedPreferencesManager = SharedPreferencesManager(applicationContext)
        // Both logins cache their response, which holds the organisation.
        val organisationCode = RealmManager().getLastLoginResponse()?.organisation?.code ?: ""

        // Each run builds its own client, so an api.server override is honoured by the job too.
        ApiClient("https://api-host.example/api/").gsonClient.create(ApiInterface::class.java)
            .getOrganisation(organisationCode)
            .enqueue(object : Callback<SingleOrganisationResponse> {
                override fun onResponse(
                    call: Call<SingleOrganisationResponse>,
                    response: Response<SingleOrganisationResponse>
                ) {
                    // Without a cached login there is nothing to update.
                    val organisation = response.body()
                    // The login is read again when the answer arrives, so a logout during the
                    // request leaves nothing to update.
                    val realmManager = RealmManager()
                    val loginResponse = realmManager.getLastLoginResponse()
                    // A non-2xx answer has a null body. It updates nothing and is not retried.
                    if (organisation != null && loginResponse != null) {
                        realmManager.updateOrganisationData(organisation, loginResponse)
                        // The timestamp is saved only after the organisation has been written.
                        sharedPreferencesManager.saveTimestamp()
                    }
                    // false means no reschedule, even when nothing was written.
                    jobFinished(params, false)
                }

                override fun onFailure(call: Call<SingleOrganisationResponse>, t: Throwable) {
                    // true asks JobScheduler to run the job again under its backoff policy.
                    jobFinished(params, true)
                }
            })
        // The request runs on, and jobFinished ends the job.
        return true
    }

    /**
     * A job stopped before finishing is rescheduled.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}
