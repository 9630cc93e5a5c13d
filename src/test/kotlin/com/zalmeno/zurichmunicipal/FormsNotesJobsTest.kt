/*
 * Robolectric tests drive the absence report, the concern alert, the support form, the help page,
 * notes and analytics, then check both the screens and what reached StubServer or local Realm
 * storage. setUp starts the stub server and deletes the default Realm, so no login, notes or
 * surveys carry over between tests. Helpers open MainActivity at a navigation destination, type
 * into fields, click and drain the main looper, and gather every visible text from a view tree.
 * Server.settle polls a condition while asynchronous work completes. The controller field is set
 * by openMain and is later used to pause, resume or recreate that same activity.
 */
package com.zalmeno.zurichmunicipal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.date.DatePicker
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalmeno.zurichmunicipal.activities.*
import com.zalmeno.zurichmunicipal.analytics.EventLogger
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.notes.Note
import com.zalmeno.zurichmunicipal.models.surveymodels.TakenSurveys
import com.zalmeno.zurichmunicipal.utilities.AbsenceDialog
import io.realm.Realm
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

/** Absence and concern, support form and help, notes, analytics, and their rules. */
@RunWith(RobolectricTestRunner::class)
class FormsNotesJobsTest {
    /**
     * Application context from Robolectric, used to resolve string resources in assertions.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Server.start()
        // Deleting the default Realm file drops any cached login, notes and taken surveys, so each
        // test begins logged out unless it calls Server.logIn.
        Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
    }

    /**
     * Robolectric holds posted main-thread work until the looper is idled, so dialogs, navigation
     * and toasts triggered by a click only appear after this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lifecycle handle for the activity from the latest openMain call; tests that drive pause,
     * stop or recreate rely on it pointing at that activity.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * setup() runs create, start and resume, so the nav host exists before navigate; the idle
     * afterwards lets the destination fragment build its view before fields are looked up.
     */
    private fun openMain(destination: Int): Pair<MainActivity, NavController> {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        nav.navigate(destination)
        idle()
        return activity to nav
    }

    /**
     * Depth-first walk that returns the text of every TextView in child order; EditText and Button
     * count because they extend TextView, and other leaves add nothing.
     */
    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Pairs are applied in order, so when a caller passes an id twice, the later text wins.
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /**
     * Idles after the click so any work the click posted has run before the caller asserts.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    private fun Activity.layout(id: Int) = findViewById<TextInputLayout>(id)

    /**
     * Reads the inner EditText when the id names a TextInputLayout, otherwise treats the view as a
     * TextView; any other view type throws ClassCastException.
     */
    private fun Activity.text(id: Int) = findViewById<View>(id).let { (it as? TextInputLayout)?.editText ?: it as TextView }.text.toString()

    /** Opens a date field's picker, sets the day and presses its positive button. */
    private fun Activity.pickDate(id: Int, day: Int) {
        // Clicking the date field opens a MaterialDialog, which becomes the latest dialog
        // Robolectric recorded.
        click(id)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Local recursive search returning the first DatePicker found depth-first in the dialog's
        // view tree, or null.
        fun picker(v: View): DatePicker? = v as? DatePicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it)) } }
        // Only the day varies and the year and month stay fixed. Calendar.getInstance keeps the
        // current time of day, so the stored value carries whatever time the test runs at.
        picker(dialog.window!!.decorView)!!.setDate(Calendar.getInstance().apply { set(2025, Calendar.JUNE, day) }, false)
        // The positive button commits the picked day to the field that opened the dialog.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
    }

    /**
     * A complete, valid set of absence fields; tests that break a rule pass overriding pairs after
     * these.
     */
    private val absenceFields = arrayOf(
        R.id.etParentCarerName to "Mark Brown", R.id.etEmail to "mark.brown@mail.example", R.id.etFirstName to "Sam",
        R.id.etSurname to "Brown", R.id.etClass to "5B", R.id.etYearGroup to "5", R.id.etReason to "Dentist appointment"
    )

    /**
     * Submits a valid absence through its confirmation dialog, checks the stored request and the
     * thank-you dialog, then checks that leaving and returning ends on the grid menu. It then
     * follows the concern alert to a mail intent.
     */
    @Test
    fun absenceIsReportedAndAConcernOpensFromAnAlert() {
        Server.logIn("PC42")
        val (activity, nav) = openMain(R.id.reportAbsenceFragment)
        activity.type(*absenceFields)
        activity.pickDate(R.id.tvFirstDate, 10)
        activity.pickDate(R.id.tvLastDate, 12)
        // Day 12 appears first and the month is not zero-padded.
        assertEquals("12/6/2025", activity.text(R.id.tvLastDate))
        // Counts are compared to this baseline, not to zero, because StubServer may already hold
        // entries.
        val before = StubServer.stored("absences").size
        activity.click(R.id.btnAbsenceSubmit)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The post is asynchronous, so settle waits until a new absence is stored.
        assertTrue(Server.settle { StubServer.stored("absences").size > before })
        val sent = StubServer.stored("absences").last()
        // The organisation code comes from the cached login, not from any form field.
        assertEquals("oakfield", sent["organisation_code"].asString)
        // Only the date prefix is checked because the time after "T" depends on when the test
        // runs, as the picker keeps the current time of day.
        assertTrue(sent["first_absence_date"].asString.startsWith("2025-06-10T"))
        assertTrue(Server.settle { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.absence_dialog_description)) })
        // The app is left during the three seconds: the screen closes once the user is back.
        controller.pause().stop()
        // The clock moves past the three seconds while the activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The predicate is never true, so this call only gives queued work time to run.
        Server.settle(4) { false }
        controller.start().resume()
        // After returning to the foreground, the app is expected to navigate away from the absence
        // screen to gridMenu.
        assertTrue(Server.settle(5) { nav.currentDestination!!.id == R.id.gridMenu })

        // The concern alert opens the report concern screen, which mails the school.
        nav.navigate(R.id.notificationFragment)
        // The recycler is looked up again on each call because the notification fragment's view
        // may not exist yet; the safe call covers the null case.
        val list = { activity.findViewById<RecyclerView>(R.id.notificationRecycler) }
        assertTrue(Server.settle { (list()?.childCount ?: 0) > 0 })
        (0 until list().childCount).map { list().getChildAt(it) }
            .first { texts(it).contains("Worried about a child?") }.performClick()
        // Idling lets the navigation posted by the row click take effect.
        idle()
        assertEquals(R.id.reportConcernFragment, nav.currentDestination!!.id)
        assertEquals("concern@oakfield.example", activity.text(R.id.reportConcernEmail))
        activity.click(R.id.reportConcernButton)
        // The started activity is a chooser, and the mail intent is nested in EXTRA_INTENT; for a
        // mailto URI the scheme-specific part is the bare address.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("concern@oakfield.example", mail.data!!.schemeSpecificPart)
    }

    /**
     * Checks each validation path of the absence form, its cancel and server-error paths, and that
     * late answers or a recreated screen leave nothing behind.
     */
    @Test
    fun absenceFormRules() {
        Server.logIn("PC42")
        val (activity, _) = openMain(R.id.reportAbsenceFragment)
        val before = StubServer.stored("absences").size
        // A bad email, a year that is no number and no dates: each field says so, nothing is sent.
        activity.type(*absenceFields, R.id.etEmail to "mark.brown", R.id.etYearGroup to "Five")
        activity.click(R.id.btnAbsenceSubmit)
        // One toast covers every failed field, while errors are set per field, so first name stays
        // clear and the button stays enabled.
        assertEquals("Please complete all fields before submitting.", ShadowToast.getTextOfLatestToast())
        assertNotNull(activity.findViewById<EditText>(R.id.etEmail).error)
        assertNotNull(activity.findViewById<EditText>(R.id.etYearGroup).error)
        assertNotNull(activity.findViewById<TextView>(R.id.tvFirstDate).error)
        assertNull(activity.findViewById<EditText>(R.id.etFirstName).error)
        assertTrue(activity.findViewById<View>(R.id.btnAbsenceSubmit).isEnabled)

        // The last day may not come before the first.
        activity.pickDate(R.id.tvFirstDate, 10)
        activity.pickDate(R.id.tvLastDate, 1)
        assertEquals("Please select a future date", ShadowToast.getTextOfLatestToast())
        // A rejected last date leaves the field empty rather than keeping the earlier-than-first
        // value.
        assertEquals("", activity.text(R.id.tvLastDate))
        activity.pickDate(R.id.tvLastDate, 10)
        assertEquals("10/6/2025", activity.text(R.id.tvLastDate))

        // With every field right the report waits for confirmation; cancelling sends nothing.
        activity.type(R.id.etEmail to "mark.brown@mail.example", R.id.etYearGroup to "5")
        activity.click(R.id.btnAbsenceSubmit)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        idle()
        // Cancelling the confirmation re-enables nothing because nothing was disabled, and no
        // request is made.
        assertTrue(activity.findViewById<View>(R.id.btnAbsenceSubmit).isEnabled)
        assertEquals(before, StubServer.stored("absences").size)

        // The server refuses the report: the user is told and may send it again.
        fun confirm() {
            activity.click(R.id.btnAbsenceSubmit)
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        }
        Server.failing(500) {
            confirm()
            assertTrue(Server.settle { ShadowToast.getTextOfLatestToast() == "Unable to report absence" })
        }
        // The button is enabled again after the refused request, so the same report can be
        // resubmitted.
        assertTrue(activity.findViewById<View>(R.id.btnAbsenceSubmit).isEnabled)

        // Sent, then the screen is left before the answer comes: the answer touches nothing.
        confirm()
        activity.leave()
        Server.settle(2) { false }
        // Exactly one more absence: the cancelled attempt and the refused attempt stored none, and
        // only this last confirm did.
        assertEquals(before + 1, StubServer.stored("absences").size)

        // Sent, and the screen made anew (as on rotation) while its thank-you shows: no dialog is left that nothing closes.
        fun thanks() = controller.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.filterIsInstance<AbsenceDialog>()
        // A fresh copy of the form is opened, since the previous screen was left.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.reportAbsenceFragment)
        idle()
        activity.type(*absenceFields)
        activity.pickDate(R.id.tvFirstDate, 10)
        activity.pickDate(R.id.tvLastDate, 12)
        confirm()
        // Waits until the thank-you AbsenceDialog fragment is attached to the nav host's child
        // manager.
        assertTrue(Server.settle { thanks().isNotEmpty() })
        // Recreating rebuilds the activity and fragments as a configuration change would, while
        // the dialog's timer is pending.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Server.settle(4) { false }
        // Looks in the recreated activity's fragments, through controller.get(), for a restored
        // AbsenceDialog that nothing would dismiss.
        assertTrue(thanks().isEmpty())
    }

    /**
     * Checks that the logged-in support form is prefilled and submitted with the right fields,
     * that the standalone form opens from the help activity, and that the help page loads its
     * asset.
     */
    @Test
    fun supportFormIsPrefilledAndSentAndHelpShows() {
        Server.logIn("PC42")
        val (activity, nav) = openMain(R.id.hubspotFragment)
        assertEquals("Oakfield Academy", activity.text(R.id.schoolName))
        // The school name is shown but its field is disabled, so the user cannot change it.
        assertFalse(activity.layout(R.id.schoolName).editText!!.isEnabled)
        assertEquals("Parent/Carer", activity.text(R.id.roleField))
        // The description is a plain EditText, whereas the other fields sit in TextInputLayouts
        // and are set through their editText.
        activity.type(R.id.description to "Alerts do not show")
        listOf(R.id.firstName to "Mark", R.id.secondName to "Brown", R.id.hubEmail to "mark.brown@mail.example", R.id.hubIssue to "Alerts")
            .forEach { (id, text) -> activity.layout(id).editText!!.setText(text) }
        val before = StubServer.stored("forms").size
        activity.click(R.id.submitIssue)
        val thanks = "Thank you for your feedback. We received your message and will get back to you within 48 hours!"
        // A successful send replaces the form with the thank-you text, found anywhere in the
        // window.
        assertTrue(Server.settle { texts(activity.window.decorView).contains(thanks) })
        val form = StubServer.stored("forms")
        assertEquals(before + 1, form.size)
        listOf("email" to "mark.brown@mail.example", "company" to "Oakfield Academy", "role" to "Parent/Carer",
            "description" to "Alerts do not show").forEach { (key, value) -> assertEquals(value, form.last()[key].asString) }

        // The same form in its own activity, reached from the help screen.
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        help.click(R.id.techSupport)
        // HubspotActivity is built from the intent the help screen started, because Robolectric
        // records started activities rather than launching them.
        val hubspot = Robolectric.buildActivity(HubspotActivity::class.java, shadowOf(help).nextStartedActivity).setup().get()
        assertEquals("Parent/Carer", hubspot.text(R.id.roleField))

        // The help fragment reads its title and page from the TITLE and LINK arguments.
        nav.navigate(R.id.helpFragment, Bundle().apply { putString("TITLE", "Online Safety Help"); putString("LINK", "help_family_all.html") })
        idle()
        // The LINK file name is loaded from the app's assets folder.
        assertEquals("file:///android_asset/help_family_all.html", shadowOf(activity.findViewById<WebView>(R.id.sWebView)).lastLoadedUrl)
        assertTrue(activity.findViewById<TextView>(R.id.helpText).text.contains("in an emergency call 999", ignoreCase = true))
    }

    @Test
    fun supportFormFieldRules() {
        // No login was made after setUp deleted Realm, so the form has no cached school or role.
        val controller = Robolectric.buildActivity(HubspotActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(app.getString(R.string.not_logged_in), activity.text(R.id.schoolName))
        assertEquals(app.getString(R.string.not_logged_in), activity.text(R.id.roleField))
        val before = StubServer.stored("forms").size
        activity.click(R.id.submitIssue)
        // Each empty required field gets its own message on its TextInputLayout.
        assertEquals("Please enter a valid email", activity.layout(R.id.hubEmail).error)
        assertEquals("Please enter your first name", activity.layout(R.id.firstName).error)
        assertEquals("Please enter your second name", activity.layout(R.id.secondName).error)
        // The summary message is awaited with settle because it appears asynchronously.
        assertTrue(Server.settle { texts(activity.window.decorView).contains("Please complete required fields") })

        listOf(R.id.firstName to "Mark", R.id.secondName to "Brown", R.id.hubEmail to "mark.brown@")
            .forEach { (id, text) -> activity.layout(id).editText!!.setText(text) }
        activity.click(R.id.submitIssue)
        // A partial address is still refused, while the now-filled name fields lose their errors.
        assertEquals("Please enter a valid email", activity.layout(R.id.hubEmail).error)
        assertNull(activity.layout(R.id.firstName).error)
        // No submission reaches the server while any field is invalid.
        assertEquals(before, StubServer.stored("forms").size)

        // The form service answers with an error: the user is told the form was not received.
        activity.layout(R.id.hubEmail).editText!!.setText("mark.brown@mail.example")
        Server.failing(500) {
            activity.click(R.id.submitIssue)
            assertTrue(Server.settle { texts(activity.window.decorView).contains("Submission failed please try again") })
        }
        // The failed request stored no form.
        assertEquals(before, StubServer.stored("forms").size)

        // Sent, then the screen is closed before the answer comes: the answer touches nothing.
        activity.findViewById<View>(R.id.submitIssue).performClick()
        // The activity is destroyed while its request is still in flight.
        controller.pause().stop().destroy()
        // The request still completes on the server after the activity is gone.
        assertTrue(Server.settle { StubServer.stored("forms").size == before + 1 })
        // This only lets the late answer arrive; any crash from touching destroyed views would
        // fail the test.
        Server.settle(2) { false }
    }

    /**
     * Adds, edits and deletes a note through the notes screen, then checks that a note added after
     * a deletion gets a distinct id and that notes list newest first.
     */
    @Test
    fun notesAreAddedEditedAndDeleted() {
        val activity = Robolectric.buildActivity(NotesActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.notesRecycler)
        // The note editor is a dialog fragment added with the tag "dialog"; requireView throws if
        // it is not showing.
        fun dialog() = activity.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        activity.click(R.id.addNoteFab)
        dialog().findViewById<View>(R.id.saveNote).performClick()
        // Saving with an empty title and body is refused with a toast, and no note is stored.
        assertEquals("enter title and body", ShadowToast.getTextOfLatestToast())
        dialog().findViewById<EditText>(R.id.noteTitle).setText("Trip")
        dialog().findViewById<EditText>(R.id.noteBody).setText("Bring lunch")
        dialog().findViewById<View>(R.id.saveNote).performClick()
        assertTrue(Server.settle { rows.childCount == 1 })
        // A row's texts are the title, then the body.
        assertEquals(listOf("Trip", "Bring lunch"), texts(rows.getChildAt(0)))

        rows.getChildAt(0).findViewById<View>(R.id.editNote).performClick()
        idle()
        // Edit reuses the same dialog with the edit_note header, prefilled with the note's current
        // values.
        assertEquals(app.getString(R.string.edit_note), dialog().findViewById<TextView>(R.id.noteHeader).text.toString())
        assertEquals("Bring lunch", dialog().findViewById<EditText>(R.id.noteBody).text.toString())
        dialog().findViewById<EditText>(R.id.noteTitle).setText("Museum trip")
        dialog().findViewById<View>(R.id.saveNote).performClick()
        assertTrue(Server.settle { texts(rows).contains("Museum trip") })
        // Editing changes the stored note in place, so there is still exactly one.
        assertEquals("Museum trip", RealmManager().getAllNotes().single().title)

        rows.getChildAt(0).findViewById<View>(R.id.deleteNote).performClick()
        assertTrue(Server.settle { rows.childCount == 0 })
        assertTrue(RealmManager().getAllNotes().isEmpty())

        // A note added after one was deleted takes an id of its own, newest first.
        fun add(title: String) {
            activity.click(R.id.addNoteFab)
            dialog().findViewById<EditText>(R.id.noteTitle).setText(title)
            dialog().findViewById<EditText>(R.id.noteBody).setText("Tuesday")
            dialog().findViewById<View>(R.id.saveNote).performClick()
            idle()
        }
        add("Choir")
        add("Swim")
        // The deletion goes straight through RealmManager, bypassing the screen.
        RealmManager().deleteNote(RealmManager().getAllNotes().single { it.title == "Choir" })
        add("Art")
        val notes = RealmManager().getAllNotes()
        // Listing is newest first, so Art comes before Swim.
        assertEquals(listOf("Art", "Swim"), notes.map { it.title })
        // The two remaining notes have different ids, so the new note did not reuse an id.
        assertEquals(2, notes.map { it.id }.toSet().size)
    }

    /**
     * Checks that opening notes logs one event carrying the shared login and app fields, and that
     * an unknown event name is not logged.
     */
    @Test
    fun eventsCarryTheCommonFields() {
        Server.logIn("PC42")
        // The recorded events are cleared after login, so single() sees only what opening the
        // notes screen logs.
        FirebaseAnalytics.loggedEvents.clear()
        Robolectric.buildActivity(NotesActivity::class.java).setup()
        val event = FirebaseAnalytics.loggedEvents.single()
        assertEquals("notes_opened", event.name)
        listOf("school_name" to "Oakfield Academy", "organisation_code" to "oakfield", "role" to "Parent/Carer",
            "platform" to "Android", "app_version" to "259").forEach { (key, value) -> assertEquals(value, event.params.getString(key)) }
        // Only positivity is checked because the timestamp depends on when the test runs.
        assertTrue(event.params.getLong("timestamp") > 0)

        // A name that is not one of the events is dropped.
        EventLogger(app).logEvent("notesClosed", Bundle())
        // The count stays at one, because logEvent dropped the unknown name.
        assertEquals(1, FirebaseAnalytics.loggedEvents.size)
    }

    /**
     * Checks that login is cached in Realm and that clearDatabase removes the login and taken
     * surveys but keeps notes.
     */
    @Test
    fun loginIsCachedAndClearingKeepsNotes() {
        val realm = RealmManager()
        assertNull(realm.getLastLoginResponse())
        assertFalse(realm.doesUserExist())
        Server.logIn("PC42")
        val cached = realm.getLastLoginResponse()!!
        assertEquals("oakfield", cached.organisation.code)
        assertEquals("Parent/Carer", cached.user.role.name)
        // The cached response carries the organisation's full list of three login codes.
        assertEquals(3, cached.organisation.loginCodes.size)
        assertTrue(realm.doesUserExist())

        // Notes are inserted Trip (id 0) and then Choir (id 2).
        realm.insertNote(Note(0, "Trip", "Bring lunch"))
        realm.insertNote(Note(2, "Choir", "Tuesday"))
        realm.saveTakenSurvey(TakenSurveys("s1"))
        realm.clearDatabase()
        assertNull(realm.getLastLoginResponse())
        assertFalse(realm.doesUserExist())
        assertTrue(realm.getTakenSurveys().isEmpty())
        // Notes survive the clear, and the listing puts Choir (id 2) before Trip (id 0), the same
        // newest-first order the notes test shows.
        assertEquals(listOf("Choir", "Trip"), realm.getAllNotes().map { it.title })
    }
}
