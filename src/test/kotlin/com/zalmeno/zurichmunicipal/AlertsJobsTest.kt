/*
 * Runs MainActivity, the messaging service, the refresh job and NotificationRouter under
 * Robolectric, with calls answered by the test Server. Each test starts from an empty Realm. It
 * logs in through Server.logIn, then either opens MainActivity and drives its NavController or
 * calls a service directly. Asynchronous work is awaited with Server.settle inside assertTrue, so
 * a condition that never holds fails the test instead of hanging it. Routing results are read from
 * the current destination and its arguments, or from the activities the shadow records as started.
 */
package com.zalmeno.zurichmunicipal

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.zalmeno.zurichmunicipal.activities.*
import com.zalmeno.zurichmunicipal.adapters.NotificationAdapter
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.databasemanagement.SharedPreferencesManager
import com.zalmeno.zurichmunicipal.firebase.FireStoreManager
import com.zalmeno.zurichmunicipal.firebase.MyFirebaseMessagingService
import com.zalmeno.zurichmunicipal.firebase.NotificationRouter
import com.zalmeno.zurichmunicipal.models.IndexedPage
import com.zalmeno.zurichmunicipal.models.chatmodels.FireStoreUser
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithUserNameRequest
import com.zalmeno.zurichmunicipal.models.notificationmodels.Notification
import com.zalmeno.zurichmunicipal.models.notificationmodels.PayloadData
import com.zalmeno.zurichmunicipal.models.surveymodels.TakenSurveys
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.services.UpdateOrganisationJobService
import io.realm.Realm
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Alerts, pushes, organisation refresh and notification routing rules. */
@RunWith(RobolectricTestRunner::class)
class AlertsJobsTest {
    /**
     * This is a getter, so each read returns the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each test starts with the server up and no leftover Realm data.
     */
    @Before
    fun setUp() {
        Server.start()
        // Deleting the default Realm removes any cached login, taken surveys and notes that an
        // earlier test left behind.
        Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
    }

    /** Logs in with an Oakfield entry code the way EntryCodeLoginActivity stores it. */
    private fun logIn(code: String) = Server.logIn(code).also { SharedPreferencesManager(app).saveLoginDetails("oakfield", code) }

    /**
     * A null intent gives the activity its default launch intent. A push's tap intent instead
     * makes MainActivity route that push.
     */
    private fun openMain(intent: Intent? = null): Pair<MainActivity, NavController> {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // setup() only reaches onResume. Work that was posted to the paused main looper, such as
        // ApiClient callbacks and navigation, runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to Navigation.findNavController(activity, R.id.nav_host_fragment)
    }

    /** Opens the alerts screen and waits for its list; gives the rows by title. */
    private fun openAlerts(activity: MainActivity, nav: NavController): Map<String, android.view.View> {
        nav.navigate(R.id.notificationFragment)
        // This is a lambda because the list view exists only once the fragment has been created,
        // so every poll looks it up again.
        val recycler = { activity.findViewById<RecyclerView>(R.id.notificationRecycler) }
        assertTrue(Server.settle { (recycler()?.childCount ?: 0) > 0 })
        val list = recycler()
        // childCount counts only the rows that are laid out, so the map holds the visible alerts.
        // If two rows share a title, the later one is kept.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.notificationTitle).text.toString() }
    }

    private fun arg(nav: NavController, destination: Int, key: String): String? {
        // The destination is checked first, so a wrong screen fails here and is not reported as a
        // missing argument.
        assertEquals(destination, nav.currentDestination!!.id)
        return nav.currentBackStackEntry!!.arguments?.getString(key)
    }

    @Test
    fun alertsForRoleAndOrganisationOpenTheirDestination() {
        logIn("PC42")
        val (activity, nav) = openMain()
        val rows = openAlerts(activity, nav)
        // Only the alerts for PC42's role and organisation are listed, and no others.
        assertEquals(setOf("New online safety video", "Worried about a child?", "Sports day"), rows.keys)
        assertEquals("Action: news", rows.getValue("Sports day").findViewById<TextView>(R.id.notificationAction).text.toString())
        // A path without a scheme has no action; a digital test's path has its own.
        val adapter = NotificationAdapter(listOf(Notification(payloadData = PayloadData(path = "news")),
            Notification(payloadData = PayloadData(path = "app://digital-test-safety"))))
        // The view holder is created against the real list as its parent, with view type 0, and
        // then bound to row i.
        fun action(i: Int) = adapter.createViewHolder(activity.findViewById(R.id.notificationRecycler), 0)
            .also { adapter.bindViewHolder(it, i) }.view.findViewById<TextView>(R.id.notificationAction).text.toString()
        assertEquals(listOf("", "Action: take digital test"), listOf(action(0), action(1)))
        rows.getValue("Sports day").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the news alert opens the web view on the alert's own article link.
        assertEquals("https://www.oakfield.example/news/sports-day", arg(nav, R.id.webViewFragment, "LINK"))
    }

    @Test
    fun pushIsShownAndItsTapRoutesIntoMainActivity() {
        logIn("ST42")
        // create() runs onCreate, so the service is ready to receive messages.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Of two pushes, the later one is shown and its tap goes where it says.
        service.onMessageReceived(RemoteMessage(mapOf("path" to "app://report-concern"), "Worried?", "Report a concern"))
        // Both pushes use notification id 1000, so the second push replaces the first.
        service.onMessageReceived(RemoteMessage(mapOf("path" to "app://groups"), "Class groups", "Join your class group"))
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // "android.title" and "android.text" are the extras keys that Android's Notification uses
        // for the title and the text.
        val shown = manager.getNotification(1000)
        assertEquals("Class groups", shown.extras.getCharSequence("android.title").toString())
        assertEquals("Join your class group", shown.extras.getCharSequence("android.text").toString())
        // savedIntent is the intent that the PendingIntent would start when the notification is
        // tapped.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val (_, nav) = openMain(tap)
        assertEquals(R.id.groupsListFragment, nav.currentDestination!!.id)

        // A push whose picture cannot be loaded still shows, without it (pushes arrive off the main thread).
        thread { service.onMessageReceived(RemoteMessage(mapOf("path" to "app://groups", "attachment" to "http://127.0.0.1:1/photo.png"), "Photo", "New photo")) }.join()
        // join() waits for the push that came in off the main thread. Its failed picture did not
        // stop it from replacing notification 1000.
        assertEquals("Photo", manager.getNotification(1000).extras.getCharSequence("android.title").toString())

        // An organisation update schedules the refresh job and shows nothing.
        service.onMessageReceived(RemoteMessage(mapOf("path" to "app://update-organisation"), null, null))
        // The refresh job is scheduled under id 123.
        val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(123)
        assertEquals(UpdateOrganisationJobService::class.java.name, job!!.service.className)
        // The data-only update push adds no notification, so only id 1000 remains.
        assertEquals(1, manager.allNotifications.size)

        // A new token is saved to the user's Firestore document, so the user's groups reach the new token.
        FirebaseFirestore.getInstance().collection("users").document("user-t6")
            .set(FireStoreUser(FireStoreManager.user!!.uid, "token-t5", mutableListOf("group-t6")))
        // The document already lists group-t6 with the old token, so only onNewToken can make the
        // channel's token list change.
        service.onNewToken("token-t6")
        var tokens = emptyList<String>()
        // Every poll queries the channel again, and the callback replaces tokens with what the
        // query returned.
        assertTrue(Server.settle { FireStoreManager.getAllFcmTokensForChannel("group-t6") { tokens = it }; tokens == listOf("token-t6") })

        // Opened from a push before anyone has logged in, the main screen still routes it.
        RealmManager().clearDatabase()
        // With no cached login, the same tap intent still reaches the groups list.
        assertEquals(R.id.groupsListFragment, openMain(tap).second.currentDestination!!.id)
    }

    /**
     * The job reads the organisation code from the cached login response, so an account login with
     * no saved entry code is enough for it.
     */
    @Test
    fun refreshJobUpdatesTheCachedOrganisation() {
        // An account login caches its response but saves no entry-code login details.
        RealmManager().cacheLoginResponse(ApiClient("https://portal-api.example/api/").gsonClient.create(ApiInterface::class.java)
            .login(LoginWithUserNameRequest("oakfield-jsmith", "Secret123", "Oakfield Academy", "oakfield")).execute().body()!!
            .also { it.organisation.name = "Oakfield (old name)"; it.organisation.news_url = "" })

        val controller = Robolectric.buildService(UpdateOrganisationJobService::class.java).create()
        // true means the work goes on asynchronously, and the job ends only when jobFinished is
        // called. A null params is passed through to jobFinished.
        assertTrue(controller.get().onStartJob(null))
        assertTrue(Server.settle { shadowOf(controller.get()).isJobFinished })
        val organisation = RealmManager().getLastLoginResponse()!!.organisation
        // The server's values overwrite the stale name and the empty news link.
        assertEquals("Oakfield Academy", organisation.name)
        assertEquals("https://www.oakfield.example/news", organisation.news_url)
        // The group codes are the organisation's, not added to those already cached.
        assertEquals(listOf("4242"), organisation.createGroupChatPinCodes.map { it.code })
        // The update time is saved only after a non-empty response has been written into the
        // cached login.
        assertTrue(SharedPreferencesManager(app).getSavedTimestamp() > 0)
        // The job finished from onResponse with jobFinished(params, false), so no retry was asked
        // for.
        assertFalse(shadowOf(controller.get()).isRescheduleNeeded)
    }

    @Test
    fun takenSurveyAlertIsRefused() {
        logIn("ST42")
        // This marks the survey that the wellbeing alert points to as already taken.
        RealmManager().saveTakenSurvey(TakenSurveys("s1"))
        val (activity, nav) = openMain()
        val rows = openAlerts(activity, nav)
        rows.getValue("Staff wellbeing survey").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("You have already taken this survey", ShadowToast.getTextOfLatestToast())
        // The refused alert shows a toast and leaves the user on the alerts screen.
        assertEquals(R.id.notificationFragment, nav.currentDestination!!.id)
    }

    @Test
    fun routerSendsEachPathToItsDestination() {
        val login = logIn("ST42")
        val (activity, nav) = openMain()
        // Every route goes through the same NavController. The fixed news and calendar links stand
        // in for the organisation's own links.
        fun route(path: String, code: String = "", link: String = "", url: String = "", fromNotification: Boolean = true) {
            NotificationRouter().openDestinationFromNotification(
                MyFirebaseMessagingService.NotificationData(path, code, link, url), nav,
                "https://www.oakfield.example/news", "https://www.oakfield.example/calendar", activity, login.roleString, fromNotification
            )
            shadowOf(Looper.getMainLooper()).idle()
        }
        // "news-webview" is checked before "news": the feed, not the alert's link.
        route("app://news-webview", link = "https://elsewhere.example")
        assertEquals("https://www.oakfield.example/news", arg(nav, R.id.webViewFragment, "LINK"))
        route("app://news", link = "https://www.oakfield.example/news/sports-day")
        assertEquals("https://www.oakfield.example/news/sports-day", arg(nav, R.id.webViewFragment, "LINK"))
        route("app://h2bsafer-updates", code = "vid001")
        // The push's code becomes the video ID.
        assertEquals("vid001", arg(nav, R.id.youTubeVideoFragment, "ID"))
        route("app://digital-footprint", url = "https://survey-storage.example/staff-wellbeing.json")
        // Only the last path segment of the survey url is passed on as the survey file.
        assertEquals("staff-wellbeing.json", arg(nav, R.id.surveyFragment, "SURVEY_URL"))
        route("app://digital-test-safety")
        // The safety test path maps to a fixed question file that the push does not carry.
        assertEquals("safety_questions.json", arg(nav, R.id.digitalTestFragment, "QUESTIONFILE"))
        route("app://groups")
        assertEquals(R.id.groupsListFragment, nav.currentDestination!!.id)
        route("app://report-concern")
        assertEquals(R.id.reportConcernFragment, nav.currentDestination!!.id)
        route("app://nowhere")
        // An unknown path leaves the current destination unchanged.
        assertEquals(R.id.reportConcernFragment, nav.currentDestination!!.id)

        // Outside the navigation the video opens as its own activity.
        route("app://h2bsafer-updates", code = "vid002", fromNotification = false)
        // When fromNotification is false, the video starts YouTubeVideoActivity instead of a
        // navigation destination.
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(YouTubeVideoActivity::class.java.name, video.component!!.className)
        assertEquals("vid002", video.getStringExtra("ID"))

        // A path of five segments or more opens the course page named by its last two.
        route("app://course/online-safety/Online%20Safety/Screen%20Time")
        // The course page is started asynchronously, so the test waits until some activity has
        // been started.
        assertTrue(Server.settle { shadowOf(activity).peekNextStartedActivity() != null })
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(ContentSearchResult::class.java.name, page.component!!.className)
        // The last segment is percent-decoded, so Screen%20Time becomes the title Screen Time.
        assertEquals("Screen Time", page.getParcelableExtra<IndexedPage>("PAGE")!!.title)

        route("app://logout")
        assertEquals(SelectOrganisationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Logging out returns the user to organisation selection and deletes the cached login.
        assertNull(RealmManager().getLastLoginResponse())
    }
}
