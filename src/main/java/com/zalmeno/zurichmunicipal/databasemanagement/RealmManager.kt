/*
 * Caches the app's models (user, login response, chat channels, notes, surveys, prompts, RSS
 * items) in one default Realm and reads them back. Writes run in Realm transactions, most
 * synchronous but some async on a background thread. Reads return live managed objects or
 * RealmResults tied to this instance, so callers must stay on the thread that built the manager.
 * Note, prompt and organisation edits change objects that are already managed, inside a
 * transaction, instead of inserting copies. clearDatabase empties every class except Note, and
 * cacheLoginResponse falls back to it when its first write throws.
 */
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
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import io.realm.kotlin.deleteFromRealm

class RealmManager : IRealmManager {
    /**
     * Opened once at construction and shared by every method; nothing here closes it.
     */
    private val realm: Realm = Realm.getDefaultInstance()


    override fun saveUser(user: User) {
        // The async transaction returns at once, so doesUserExist called straight after may still
        // report false until the background write commits.
        realm?.executeTransactionAsync(Realm.Transaction { realm -> realm.insert(user) })
    }

    override fun saveUserChatChannel(chatChannel: ChatChannel) {
        realm.executeTransaction(Realm.Transaction { realm ->
            try {
                // A duplicate primary key throws here; catching it inside the transaction keeps
                // the stored channel unchanged and lets the transaction commit.
                realm.copyToRealm(chatChannel)
            } catch (e: RealmPrimaryKeyConstraintException) {
                //channel is already stored
            }
        })
    }

    override fun clearDatabase() {
        val config = realm.configuration
        realm.executeTransaction(Realm.Transaction { realm ->
            for (clazz in config.getRealmObjectClasses()) {
                if (clazz != Note::class.java) {
                    realm.delete(clazz)
                }
            }

        })
    }

    override fun deleteSurveys() {
        realm.executeTransaction(Realm.Transaction {realm ->
            realm?.delete(SurveyItem::class.java)
        })
    }

    override fun cacheLoginResponse(response: LoginWithCodeResponse) {
        // Any exception from the first write clears everything but notes and retries once; a
        // second failure reaches the caller.
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    realm.insertOrUpdate(response)
                }
            })
        } catch (e: Exception) {
            clearDatabase()
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    realm.insertOrUpdate(response)
                }
            })
        }
    }

    override fun insertNote(note: Note) {
        realm?.executeTransaction {
            // insert throws if a note with the same primary key is already stored, and that
            // exception propagates out of the transaction.
            it.insert(note)
        }
    }

    override fun deleteNote(note: Note?) {
        realm?.executeTransaction {
            // The note must be managed by this Realm; a null note just commits an empty
            // transaction.
            note?.deleteFromRealm()
        }
    }

    override fun cacheSurvey(survey: Survey) {
        realm?.executeTransaction {
            it.insert(survey)
        }
    }

    override fun updatePromptCount(prompt: Prompts) {
        realm?.executeTransaction {
            // Persisted only because the prompt is managed and changed inside the transaction; a
            // count of 4 becomes 5.
            prompt.count = prompt.count + 1
        }
    }

    override fun editNote(note: Note?, title: String, body: String) {
        realm?.executeTransaction {
            // A null note leaves both fields untouched and commits nothing.
            note?.title = title
            note?.body = body
        }
    }

    override fun getPrompts(): PromptList? {
        // savePrompts inserts without clearing, so several PromptList rows can exist and only one
        // is returned here.
        return realm.where(PromptList::class.java).findFirst()
    }

    override fun savePrompts(prompts: PromptList) {
        realm?.executeTransactionAsync(Realm.Transaction { realm -> realm.insert(prompts) })
    }

    override fun getAllNotes(): RealmResults<Note> {
        // Highest id first: ids 3, 7 and 5 come back as 7, 5, 3.
        return realm.where(Note::class.java).findAll().sort("id", Sort.DESCENDING)
    }

    override fun getSurveyById(surveyId: String?): Survey? {
        return realm.where(Survey::class.java).equalTo("surveyId", surveyId)?.findFirst()
    }

    override fun getLastLoginResponse(): LoginWithCodeResponse? {
        var response:LoginWithCodeResponse? = null
        // The object read here stays live after the transaction, so it reflects later writes.
        realm.executeTransaction(object : Realm.Transaction{
            override fun execute(realm: Realm) {
                response = realm.where(LoginWithCodeResponse::class.java)?.findFirst()
            }

        })
        return response
    }

    override fun doesUserExist(): Boolean {
        // The placeholder User is always overwritten by findFirst, so the result depends only on
        // whether any User row is stored.
        var user:User? = User()
        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                user = realm.where(User::class.java)?.findFirst() //User may be null
            }
        })

        return user != null
    }

    override fun cacheRssItems(items: List<Item>) {
        // Items are gathered into an unmanaged RealmList so one async transaction writes them all;
        // cached items are kept, not replaced.
        val list: RealmList<Item> = RealmList()
        list.addAll(items)

        realm.executeTransactionAsync(Realm.Transaction { realm ->
            realm.insert(list)
        })
    }

    override fun getTakenSurveys(): RealmResults<TakenSurveys> {
        // findAll yields empty results rather than null when nothing is stored.
        return realm?.where(TakenSurveys::class.java)?.findAll()!!
    }

    override fun getRssFeedFromCache(): RealmResults<Item> {
        return realm?.where(Item::class.java)?.findAll()!!
    }

    override fun getJoinedChannels(): RealmResults<ChatChannel> {
        return realm.where(ChatChannel::class.java).findAll()!!
    }

    override fun deleteChatChannel(chatChannel: ChatChannel) {
        realm?.executeTransaction {
            // The channel must be a managed object of this Realm, or deleteFromRealm throws.
            chatChannel.deleteFromRealm()
        }
    }

    override fun getChannelById( id: String): ChatChannel? {
        return realm.where(ChatChannel::class.java).equalTo("channelId", id)?.findFirst()
    }

    override fun saveTakenSurvey(takenSurveys: TakenSurveys) {
        realm?.executeTransaction {
            // The outer realm field is the same instance the transaction runs on.
            realm.insert(takenSurveys)
        }
    }

    override fun getOrganisationSurveys(): RealmResults<SurveyItem> {
        return realm?.where(SurveyItem::class.java)?.findAll()!!
    }

    override fun updateOrganisationData(
        organisation: SingleOrganisationResponse,
        organisationInDatabase: LoginWithCodeResponse?
    ) {
        realm?.executeTransaction {
            // Without a stored login response or organisation, the transaction changes nothing.
            val dbOrganisation = organisationInDatabase?.organisation
            if (dbOrganisation != null) {
                // Fields set before an exception stay set, and because it is swallowed the
                // transaction commits that partial update.
                try {
                    dbOrganisation.id = organisation.id
                    dbOrganisation.code = organisation.code

                    dbOrganisation.organisationEmail = organisation.organisationEmail
                    dbOrganisation.instagramUrl = organisation.instagramUrl
                    dbOrganisation.facebookUrl = organisation.facebookUrl
                    dbOrganisation.twitterId = organisation.twitterId
                    dbOrganisation.youtubeChannelId = organisation.youtubeChannelId
                    dbOrganisation.name = organisation.name
                    dbOrganisation.imageUrl = organisation.imageUrl

                    dbOrganisation.news_url = organisation.news_url
                    dbOrganisation.calendar_url = organisation.calendar_url

                    dbOrganisation.reportEmail = organisation.reportEmail

                    dbOrganisation.schoolPolicy = organisation.schoolPolicy

                    dbOrganisation.leaUrl = organisation.leaUrl
                    dbOrganisation.matUrl = organisation.matUrl
                    dbOrganisation.code = organisation.code
                    dbOrganisation._ts = organisation._ts

                    dbOrganisation.countryName = organisation.countryName
                    dbOrganisation.countryCode = organisation.countryCode

                    dbOrganisation.absenceEmail = organisation.absenceEmail
                    // A null list from the server leaves the stored pin codes as they are.
                    if (organisation.createGroupChatPinCodes != null) {
                        // The stored pin codes are replaced by the organisation's, so they match
                        // the server however often this runs.
                        dbOrganisation.createGroupChatPinCodes.clear()
                        dbOrganisation.createGroupChatPinCodes.addAll(organisation.createGroupChatPinCodes)
                    }

                    dbOrganisation.schoolPrimaryHeaderUrl = organisation.schoolPrimaryHeaderUrl
                    dbOrganisation.schoolSecondaryHeaderHeader =
                        organisation.schoolSecondaryHeaderHeader
                } catch (exception: Exception) {
                    //update failures are ignored
                }
            }
        }
    }


}
