/*
 * Robolectric tests that drive the start-up and login screens as a user would, then check what
 * each step leaves behind: the scheduled job, the Realm store, shared preferences, Firebase
 * documents and the next started activity. Before each test, the default Realm store is deleted
 * and Server is started, so a login cached by one test cannot satisfy another. Screens are chained
 * by building each next activity from the intent the previous one started, which carries its
 * extras forward. Results that arrive later are awaited by passing a condition to Server.settle.
 * Snackbar text is read from the view tree by the snackbar helper.
 */
package com.zalmeno.zurichmunicipal

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.zxing.client.android.Intents
import com.zalmeno.zurichmunicipal.activities.EntryCodeLoginActivity
import com.zalmeno.zurichmunicipal.activities.LoginWithAccount
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.activities.MyScanner
import com.zalmeno.zurichmunicipal.activities.PasswordResetActivity
import com.zalmeno.zurichmunicipal.activities.SelectOrganisationActivity
import com.zalmeno.zurichmunicipal.databasemanagement.DbMigration
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.databasemanagement.SharedPreferencesManager
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse
import com.zalmeno.zurichmunicipal.models.organisationmodels.Address
import com.zalmeno.zurichmunicipal.models.organisationmodels.GroupChatPinCodes
import com.zalmeno.zurichmunicipal.models.organisationmodels.Organisation
import com.zalmeno.zurichmunicipal.models.surveymodels.Survey
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyItem
import com.zalmeno.zurichmunicipal.services.UpdateOrganisationJobService
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.exceptions.RealmMigrationNeededException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.lang.reflect.Modifier
import java.time.Duration
import java.util.concurrent.TimeUnit

/** App start, choosing the organisation, entry code and account login, password reset; their rules. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Fetched from RuntimeEnvironment on every use and cast to MyApplication, so its onCreate can
     * be called again partway through a test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun setUp() {
        // The default instance is opened only to get its configuration; deleting that store clears
        // any cached login or schema left by an earlier test.
        Realm.deleteRealm(Realm.getDefaultInstance().configuration)
        Server.start()
    }

    @Test
    fun appStartSchedulesTheDailyJobOnceSetsUpTheDatabaseSignsInAndOpensTheLauncher() {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        // The job is looked up by its fixed id; the !! fails the test at once if app start
        // scheduled nothing under that id.
        val job = scheduler.getPendingJob(8878787)!!
        assertEquals(UpdateOrganisationJobService::class.java.name, job.service.className)
        // One day is 86,400,000 ms between runs; the job runs only on an unmetered network and is
        // persisted across reboots.
        assertEquals(TimeUnit.DAYS.toMillis(1), job.intervalMillis)
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.networkType)
        assertTrue(job.isPersisted)

        // The next start, with nobody signed in and no database: the pending job is kept, not scheduled again.
        FirebaseAuth.getInstance().signOut()
        // Clearing the documents means the users/ check below can only be met by a document
        // written during this second start.
        FirebaseFirestore.documents.clear()
        app.onCreate()
        // assertSame needs the very same JobInfo object, so the pending job was not replaced; a
        // count of 1 shows no second job was added.
        assertSame(job, scheduler.getPendingJob(8878787))
        assertEquals(1, scheduler.allPendingJobs.size)
        // Opening the store at version 16 with no migration must throw, so this start left a store
        // on disk whose schema version is not 16.
        assertThrows(RealmMigrationNeededException::class.java) { Realm.getInstance(config(16)) }
        // currentUser is non-null even though the test signed out, so onCreate has signed in
        // again.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The new sign-in must produce a document under users/ whose userId is the new uid.
        assertTrue(Server.settle { FirebaseFirestore.documents.any { (path, doc) -> path.startsWith("users/") && doc["userId"] == uid } })

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SelectOrganisationActivity::class.java.name, launch.component!!.className)
        // With nobody logged in, the organisation picker opened from the launcher stays open.
        assertFalse(Robolectric.buildActivity(SelectOrganisationActivity::class.java, launch).setup().get().isFinishing)
    }

    @Test
    fun organisationsListFilterByNameAndOpenEntryCodeLoginDirectlyOrFromAScannedQrCode() {
        val a = Robolectric.buildActivity(SelectOrganisationActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.organisationRecycler)
        // With no query there are 3 items: position 0 holds the QR card used below, and positions
        // 1 and 2 hold the two organisations.
        assertTrue(Server.settle { list.adapter?.itemCount == 3 })
        assertEquals(listOf("Oakfield Academy", "Lakeview Primary School"),
            (1..2).map { list.row(it).findViewById<TextView>(R.id.organisationName).text.toString() })

        val search = a.findViewById<SearchView>(R.id.organisationSearch)
        // "OAK" in capitals still matches "Oakfield Academy", so the filter ignores case; the
        // single item left sits at position 0.
        search.setQuery("OAK", false)
        assertTrue(Server.settle { list.adapter!!.itemCount == 1 })
        list.row(0).performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(EntryCodeLoginActivity::class.java.name, it.component!!.className)
            // A row click passes both the organisation code and its display name as extras.
            assertEquals("oakfield" to "Oakfield Academy", it.getStringExtra("orgCode") to it.getStringExtra("schoolName"))
        }

        search.setQuery("", false)
        assertTrue(Server.settle { list.adapter!!.itemCount == 3 })
        list.row(0).findViewById<View>(R.id.qrCard).performClick()
        // The scanner is started for a result. Replying RESULT_OK with the scanned text "lakeview"
        // then opens entry code login for that code, with the matching name from the list.
        val scan = shadowOf(a).nextStartedActivityForResult
        assertEquals(MyScanner::class.java.name, scan.intent.component!!.className)
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "lakeview"))
        shadowOf(a).nextStartedActivity.let {
            assertEquals("lakeview" to "Lakeview Primary School", it.getStringExtra("orgCode") to it.getStringExtra("schoolName"))
        }
    }

    @Test
    fun entryCodeLoginCachesTheResponseSavesTheDetailsFetchesTheOrganisationAndOpensMain() {
        val a = entryCodeLogin("oakfield")
        // Four characters, and a code the server accepts for oakfield.
        a.type(R.id.codeField, "ST42")
        a.findViewById<View>(R.id.loginBtn).performClick()
        assertTrue(Server.settle { a.isFinishing })
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The whole login response is cached: the organisation code, the role string and the
        // organisation's group chat pin codes.
        val login = RealmManager().getLastLoginResponse()!!
        assertEquals("oakfield" to "Staff - Secondary", login.organisation.code to login.roleString)
        assertTrue(login.organisation.createGroupChatPinCodes.any { it.code == "4242" })
        // The organisation and entry code are also kept in shared preferences.
        val saved = SharedPreferencesManager(app).getLoginDetails()
        assertEquals("oakfield" to "ST42", saved.orgCode to saved.entryCode)
    }

    @Test
    fun entryCodeMustHaveFourCharactersAnOrganisationAndBeOneOfTheOrganisations() {
        val a = entryCodeLogin("oakfield")
        // Three characters fail locally; the message is read without any Server.settle.
        a.type(R.id.codeField, "ST4")
        a.findViewById<View>(R.id.loginBtn).performClick()
        assertEquals("Invalid Code", a.snackbar())

        // "ST77" has four characters and logs in at lakeview in MainScreenTest, but it is not a
        // code for oakfield, so the server rejects it.
        a.type(R.id.codeField, "ST77")
        a.findViewById<View>(R.id.loginBtn).performClick()
        // The login button becomes clickable again once the request has ended; waiting on that
        // gives the failure time to arrive.
        assertTrue(Server.settle { a.findViewById<View>(R.id.loginBtn).isClickable })
        assertEquals("Incorrect Entry Code", a.snackbar())
        // After a rejection, the progress spinner is hidden, nothing is cached and no screen is
        // opened.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.loginProgress).visibility)
        assertNull(RealmManager().getLastLoginResponse())
        assertNull(shadowOf(a).nextStartedActivity)

        // Without an organisation code, even an accepted code shape is refused with the same local
        // message.
        val noOrganisation = entryCodeLogin(null)
        noOrganisation.type(R.id.codeField, "ST42")
        noOrganisation.findViewById<View>(R.id.loginBtn).performClick()
        assertEquals("Invalid Code", noOrganisation.snackbar())
    }

    @Test
    fun accountLoginFromTheEntryCodeScreenCachesTheUserAndOpensMain() {
        // Reached through the entry code screen, so the oakfield organisation code arrives in the
        // extras.
        val a = accountLogin()
        a.type(R.id.emailField, "jsmith")
        a.type(R.id.passField, "Secret123")
        a.findViewById<View>(R.id.accountLoginBtn).performClick()
        // peekNextStartedActivity waits for the next activity without consuming it, so the
        // following line can still take it.
        assertTrue(Server.settle { shadowOf(a).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val login = RealmManager().getLastLoginResponse()!!
        assertEquals(listOf("jsmith", "Jane Smith", "Staff - Secondary", "oakfield"),
            listOf(login.user.username, login.user.name, login.roleString, login.organisation.code))
    }

    @Test
    fun accountLoginNeedsAUsernameOfFourAndAPasswordOfEightThenTheRightOnes() {
        val a = accountLogin()
        // Each case breaks one rule, checked in order: an empty username, a 3-character username,
        // an empty password, a 7-character password ("Secret1"), and finally "Secret12", which has
        // the right lengths but is the wrong password, so only the server can reject it.
        for ((username, password, message) in listOf(
            Triple("", "Secret123", "Please enter a username."),
            Triple("jsm", "Secret123", "Please enter a valid username with 4 characters or more."),
            Triple("jsmith", "", "Please enter a password."),
            Triple("jsmith", "Secret1", "Please enter a valid password with 8 characters or more."),
            Triple("jsmith", "Secret12", "Invalid username or password."))) {
            a.type(R.id.emailField, username)
            a.type(R.id.passField, password)
            a.findViewById<View>(R.id.accountLoginBtn).performClick()
            // Waiting for the button to become clickable again covers the case that goes to the
            // server; the local failures return at once.
            assertTrue(Server.settle { a.findViewById<View>(R.id.accountLoginBtn).isClickable })
            assertEquals(message, a.snackbar())
        }
        // No failure opened a screen or cached a login.
        assertNull(shadowOf(a).nextStartedActivity)
        assertNull(RealmManager().getLastLoginResponse())
    }

    @Test
    fun passwordResetFromTheAccountScreenSendsTheEmailToastsAndCloses() {
        // Built through the entry code and account screens, so the oakfield code reaches the reset
        // screen through the chained extras.
        val a = passwordReset()
        a.type(R.id.passwordResetEmailField, "Jane.Smith@oakfield.example")
        a.type(R.id.passwordResetUsernameField, "jsmith")
        a.findViewById<View>(R.id.passwordResetBtn).performClick()
        assertTrue(Server.settle { a.isFinishing })
        assertEquals("You have successfully requested to reset your password. Please check your email for further instructions.",
            ShadowToast.getTextOfLatestToast())
        // The last record the server stored for password resets: the email keeps the case it was
        // typed in, and organisationCode comes from the entry screen's extra.
        val sent = StubServer.stored("passwordResets").last()
        assertEquals("Jane.Smith@oakfield.example" to "oakfield", sent["email"].asString to sent["organisationCode"].asString)
    }

    @Test
    fun passwordResetNeedsAValidEmailAndAUsernameOfFourThenAKnownEmail() {
        val a = passwordReset()
        // Each case breaks one rule in turn. "jane.smith@" has nothing after the @. The last email
        // passes every local check but is unknown to the server.
        for ((email, username, message) in listOf(
            Triple("", "jsmith", "Please enter an email."),
            Triple("jane.smith@", "jsmith", "Please enter a valid email."),
            Triple("jane.smith@oakfield.example", "", "Please enter a username."),
            Triple("jane.smith@oakfield.example", "jsm", "Please enter a valid username with 4 characters or more."),
            Triple("nobody@oakfield.example", "jsmith", "Invalid email or username."))) {
            a.type(R.id.passwordResetEmailField, email)
            a.type(R.id.passwordResetUsernameField, username)
            a.findViewById<View>(R.id.passwordResetBtn).performClick()
            assertTrue(Server.settle { a.findViewById<View>(R.id.passwordResetBtn).isClickable })
            assertEquals(message, a.snackbar())
        }
        // None of the failures closes the screen.
        assertFalse(a.isFinishing)
    }

    @Test
    fun aStoredVersion6SchemaStepsUpTo17AndAnUnknownNewerOneIsReplaced() {
        // Organisation fields that a version 6 store lacks; the migration up to 17 must add every
        // one of them.
        val added = setOf("_ts", "address", "schoolPrimaryHeaderUrl", "schoolSecondaryHeaderHeader", "createGroupChatPinCodes",
            "isPrimary", "organisationEmail", "instagramUrl", "facebookUrl", "twitterId", "youtubeChannelId", "absenceEmail", "reportConcernEmail")
        // Classes that exist only in the old store, which the migration must remove.
        val youTube = listOf("YouTubeItems", "Snippet", "Thumbnails", "Standard")
        // The store is created at version 5 first, so that opening it at 6 is an upgrade and runs
        // the block below.
        Realm.getInstance(config(5))
        Realm.getInstance(config(6) { realm, _, _ ->
            for ((clazz, later) in listOf(Organisation::class.java to added, Survey::class.java to setOf("surveyHeaderImage"),
                    SurveyItem::class.java to setOf("isPublished"))) {
                // Each class gets every declared field except those added later, all typed as
                // String, which gives the version 6 layout.
                val schema = realm.schema.create(clazz.simpleName)
                fieldsOf(clazz).filter { it !in later }.forEach { schema.addField(it, String::class.java) }
            }
            youTube.forEach { realm.schema.create(it).addField("id", String::class.java) }
        })

        // Opening at 17 with DbMigration runs the steps from 6; the resulting per-class schema map
        // is then read by reflection through the store and schema fields.
        val stored = Realm.getInstance(config(17, DbMigration())).field("store")!!.field("schema") as Map<*, *>
        for (clazz in listOf(Organisation::class.java, Address::class.java, GroupChatPinCodes::class.java, Survey::class.java, SurveyItem::class.java)) {
            // For each class, the stored field names must equal its declared fields, with the
            // class name as the failure message; Address and GroupChatPinCodes must therefore
            // exist after migration.
            assertEquals(clazz.simpleName, fieldsOf(clazz), (stored[clazz.simpleName]!!.field("fields") as Map<*, *>).keys)
        }
        assertTrue(youTube.none { it in stored.keys })

        // A store newer than the app's schema cannot be migrated: the app starts on a fresh one.
        Realm.deleteRealm(config(17))
        // A store at version 18, newer than the one opened at 17 above, holding one cached login
        // response.
        Realm.getInstance(config(18)).executeTransaction { it.insert(LoginWithCodeResponse(status = "success")) }
        app.onCreate()
        // No cached response survives app start, so the newer store was replaced rather than read;
        // the next line shows the fresh store still is not at version 16.
        assertNull(RealmManager().getLastLoginResponse())
        assertThrows(RealmMigrationNeededException::class.java) { Realm.getInstance(config(16)) }
    }

    // ---- helpers

    /** The configuration MyApplication builds, at [version]. */
    private fun config(version: Long, migration: RealmMigration? = null): RealmConfiguration =
        RealmConfiguration.Builder().name("db.realm").apply { migration?.let { migration(it) } }.schemaVersion(version).build()

    /**
     * Instance fields declared on the class itself, without static or synthetic ones, compared
     * against the Realm schema by name.
     */
    private fun fieldsOf(clazz: Class<*>) =
        clazz.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.map { it.name }.toSet()

    /**
     * getDeclaredField searches only the receiver's own class, not its superclasses, and throws if
     * the name is absent.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /**
     * orgCode may be null to test a missing organisation; the school name is always Oakfield
     * Academy.
     */
    private fun entryCodeLogin(orgCode: String?): EntryCodeLoginActivity = Robolectric.buildActivity(EntryCodeLoginActivity::class.java,
        Intent(app, EntryCodeLoginActivity::class.java).putExtra("orgCode", orgCode).putExtra("schoolName", "Oakfield Academy")).setup().get()

    private fun accountLogin(): LoginWithAccount {
        val entry = entryCodeLogin("oakfield")
        // The account screen is built from the intent the entry screen started, so it receives
        // that screen's extras.
        entry.findViewById<View>(R.id.accountLogin).performClick()
        return Robolectric.buildActivity(LoginWithAccount::class.java, shadowOf(entry).nextStartedActivity).setup().get()
    }

    private fun passwordReset(): PasswordResetActivity {
        val account = accountLogin()
        account.findViewById<View>(R.id.forgotPasswordBtn).performClick()
        return Robolectric.buildActivity(PasswordResetActivity::class.java, shadowOf(account).nextStartedActivity).setup().get()
    }

    /**
     * Sets the text directly, with no key events.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The snackbar now shown, once it has come in; it is then let time out, so that the next one shows at once
     *  rather than queue behind it (a queued snackbar is held only weakly and a collection can drop it). */
    private fun Activity.snackbar(): String? {
        // One second on the main looper lets a pending snackbar appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Walks the whole view tree, collecting the text of every snackbar text view it finds.
        fun bars(v: View): List<String> = when {
            v is TextView && v.id == com.google.android.material.R.id.snackbar_text -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { bars(v.getChildAt(it)) }
            else -> emptyList()
        }
        // singleOrNull gives null when no snackbar is shown or when several are.
        return bars(window.decorView).singleOrNull().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) }
    }

    private fun RecyclerView.row(position: Int): View {
        // Measuring and laying out the list at 1080 by 4000 makes it create view holders for the
        // rows that fit.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        // The !! fails if the position was not laid out within that height.
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
