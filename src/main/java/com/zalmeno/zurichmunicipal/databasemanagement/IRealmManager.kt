package com.zalmeno.zurichmunicipal.databasemanagement

import com.zalmeno.zurichmunicipal.models.chatmodels.ChatChannel
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse
import com.zalmeno.zurichmunicipal.models.loginmodels.User
import com.zalmeno.zurichmunicipal.models.notes.Note
import com.zalmeno.zurichmunicipal.models.organisationmodels.SingleOrganisationResponse
import com.zalmeno.zurichmunicipal.models.prompts.PromptList
import com.zalmeno.zurichmunicipal.models.prompts.Prompts
import com.zalmeno.zurichmunicipal.models.rssnewsmodels.Item
import com.zalmeno.zurichmunicipal.models.surveymodels.Survey
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyItem
import com.zalmeno.zurichmunicipal.models.surveymodels.TakenSurveys

import io.realm.RealmResults

/**
 * Single access point for locally cached data: login, organisation, notes, RSS, chat, surveys and
 * prompts.
 */
interface IRealmManager {
    /**
     * Method responsible for retrieving the last login response saved to the database
     */
    fun getLastLoginResponse(): LoginWithCodeResponse?

    fun updateOrganisationData(
        organisation: SingleOrganisationResponse,
        organisationInDatabase: LoginWithCodeResponse?
    )

    /**
     * Method to save the received user from the login process
     */
    fun saveUser(user: User)

    /**
     * Method to save the response of the login process
     */
    fun cacheLoginResponse(response: LoginWithCodeResponse)

    /**
     * Method to check if there is in a user profile saved
     */
    fun doesUserExist(): Boolean

    /**
     * Method to delete all entries in the Realm database
     *
     */
    fun clearDatabase()

    /**
     * Method to insert note into the database
     */
    fun insertNote(note: Note)

    /**
     * Method to get all notes from the database
     *
     */
    fun getAllNotes(): RealmResults<Note>

    /**
     * Method to delete a note from the database
     */
    fun deleteNote(note: Note?)

    /**
     * Method to edit a note in the database
     *
     */
    fun editNote(note: Note?, title: String, body: String)

    /**
     * Method to cache RSS items
     *
     */
    fun cacheRssItems(items: List<Item>)

    /**
     * Method to retrieve RSS from the cache
     */
    fun getRssFeedFromCache(): RealmResults<Item>

    /*
    ***************************************************************************************************
    ****************************************** CHAT METHODS ********************************************
    ***************************************************************************************************
     */

    fun saveUserChatChannel(chatChannel: ChatChannel)

    /**
     * Nullable, unlike the other queries, so callers must handle a missing result as well as an
     * empty one.
     */
    fun getJoinedChannels(): RealmResults<ChatChannel>?

    fun getChannelById(id: String): ChatChannel?

    fun deleteChatChannel(chatChannel: ChatChannel)

    /*
    ***************************************************************************************************
    ***************************************** SURVEYS METHODS ******************************************
    ***************************************************************************************************
     */

    fun cacheSurvey(survey: Survey)

    /**
     * Returns null when no cached survey has the given id.
     */
    fun getSurveyById(surveyId: String?): Survey?

    fun deleteSurveys()

    /**
     * Records a survey the user has completed so it can be checked later through getTakenSurveys.
     */
    fun saveTakenSurvey(takenSurveys: TakenSurveys)

    /**
     * Returned RealmResults are live views tied to the Realm instance and thread they were queried
     * on.
     */
    fun getTakenSurveys(): RealmResults<TakenSurveys>

    /**
     * Reads survey entries held under the organisation, separately from the full surveys stored by
     * cacheSurvey.
     */
    fun getOrganisationSurveys(): RealmResults<SurveyItem>

    /*
    ***************************************************************************************************
    ********************************************* PROMPTS **********************************************
    ***************************************************************************************************
     */

    fun savePrompts(prompts: PromptList)

    /**
     * Null when no prompts have been saved yet.
     */
    fun getPrompts(): PromptList?

    fun updatePromptCount(prompt: Prompts)
}
