/*
 * Retrofit turns each method into an HTTP request: @Path and @Query fill the relative path and the
 * query string, @Header adds a header, and @Body is written by the client's converter. Responses
 * are parsed into the declared type, by Gson for model classes and by the scalars converter for
 * Call<String>; both ApiClient builders include the scalars converter. Nothing is sent until the
 * caller runs the returned Call, either with enqueue, whose callback ApiClient posts to the main
 * thread, or with execute, which blocks. When api.server is set, every call declared here passes
 * through ApiClient's interceptor.
 */
package com.zalmeno.zurichmunicipal.retrofit

import com.zalmeno.zurichmunicipal.models.absence.AbsenceApiResponse
import com.zalmeno.zurichmunicipal.models.absence.AbsenceModel
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatNotification
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatNotificationResponse
import com.zalmeno.zurichmunicipal.models.directorymodels.DirectoryResponse
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithUserNameRequest
import com.zalmeno.zurichmunicipal.models.notificationmodels.Notification
import com.zalmeno.zurichmunicipal.models.organisationmodels.OrganisationResponse
import com.zalmeno.zurichmunicipal.models.organisationmodels.SingleOrganisationResponse
import com.zalmeno.zurichmunicipal.models.passwordresetmodels.PasswordResetRequest
import com.zalmeno.zurichmunicipal.models.rssnewsmodels.RssResponse
import com.zalmeno.zurichmunicipal.models.submittestmodels.SubmitResultRequest
import com.zalmeno.zurichmunicipal.models.submittestmodels.SubmitResultResponse
import com.zalmeno.zurichmunicipal.models.surveymodels.Survey
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyItem
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyResponse
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeSearchApiResponse
import retrofit2.Call
import retrofit2.http.*

/**
 * Every call the app makes; the base URL of each comes from its caller's ApiClient. Paths are
 * relative to that base, and a file name passed as @Url is fetched relative to it.
 */
interface ApiInterface {

    // api-host.example/api/
    @GET("login")
    fun loginWithCode(@Query("code") code: String, @Query("organisation_code") organisationCode: String): Call<LoginWithCodeResponse>

    // Takes no parameters, and the whole JSON body is parsed into OrganisationResponse.
    @GET("organisations")
    fun getOrganisations(): Call<OrganisationResponse>

    // Retrofit percent-encodes the code into one path segment, unlike getNotifications below.
    // UpdateOrganisationJobService passes an empty code when no login is cached; if that response
    // has no body, the job saves nothing.
    @GET("organisations/{organisationCode}")
    fun getOrganisation(@Path("organisationCode") organisationCode: String): Call<SingleOrganisationResponse>

    // The code's type allows null, but Retrofit refuses a null @Path value when it builds the
    // request, so the caller must hold an organisation code. The AbsenceModel is sent as JSON.
    @POST("organisations/{organisationCode}/absences")
    fun reportAbsence(@Body absence: AbsenceModel, @Path("organisationCode") organisationCode: String?): Call<AbsenceApiResponse>

    // A Content-Type passed here overrides the converter's media type for the body. The
    // organisation goes in the path and the access code in the query, so code ST42 for oakfield
    // gives organisations/oakfield/results?code=ST42.
    @POST("organisations/{organisationCode}/results")
    fun submitResultForPublicApp(
        @Header("Content-Type") contentType: String,
        @Path("organisationCode") organisationCode: String,
        @Query("code") accessCode: String,
        @Body submitResultRequest: SubmitResultRequest
    ): Call<SubmitResultResponse>

    // portal-api.example/api/
    @POST("account/login")
    fun login(@Body loginRequest: LoginWithUserNameRequest): Call<LoginWithCodeResponse>

    // Void discards any body, so the caller can judge success only from the response status.
    @POST("account/password-reset")
    fun passwordReset(@Body passwordResetRequest: PasswordResetRequest): Call<Void>

    // portal.example/api/; the organisation code arrives already encoded
    @GET("notifications/{role}/{organisationCode}")
    fun getNotifications(
        @Path("role") role: String,
        @Path("organisationCode", encoded = true) organisationCode: String?
    ): Call<List<Notification>?>

    // content.example/templates/mobileapps/html/<folder>/
    @GET
    fun getHtml(@Url url: String): Call<String>

    // content-store.example/
    @GET
    fun getDirectory(@Url fileName: String): Call<DirectoryResponse>

    // newsfeed.example/
    @GET("feed")
    fun getNewsRssFeed(@Query("role") role: String, @Query("country") country: String, @Query("page") page: String): Call<RssResponse>

    // surveys-portal.example/api/ and survey-portal.example/api/
    @GET("surveys/{organisationCode}")
    fun getAvailableSurveys(@Path("organisationCode") organisationCode: String): Call<List<SurveyItem>>

    // Uses the same path prefix as getAvailableSurveys, and the caller's base URL decides which of
    // the two survey hosts answers. The JSON keys of the body come from the @SerializedName names
    // in SurveySubmissionRequest.
    @POST("surveys/{organisationCode}/submissions")
    fun submitSurvey(
        @Header("Content-Type") contentType: String,
        @Path("organisationCode") organisationCode: String,
        @Body surveySubmissionRequest: SurveySubmissionRequest
    ): Call<SurveyResponse>

    // survey-storage.example/
    @GET
    fun getSurveyQuestions(@Url fileName: String): Call<Survey>

    // fcm.googleapis.com/fcm/
    @POST("send")
    fun sendNotification(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") authorization: String,
        @Body chatNotification: ChatNotification
    ): Call<ChatNotificationResponse?>

    // forms.hubspot.com/: every form value travels in the query
    @POST("uploads/form/v2/{portal}/{formId}")
    fun submitHubspotForm(
        @Path("portal") portal: String,
        @Path("formId") formId: String,
        @QueryMap queryMap: Map<String, String>
    ): Call<String>

    // ApiClient.YOUTUBE_BASE_URL; a null channelId searches every channel
    @GET("search?part=snippet&type=video")
    fun searchVideos(@Query("channelId") channelId: String?, @Query("q") query: String?): Call<YouTubeSearchApiResponse>
}
