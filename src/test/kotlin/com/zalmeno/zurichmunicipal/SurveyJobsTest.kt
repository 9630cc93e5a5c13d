package com.zalmeno.zurichmunicipal

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.fragments.SurveySubmittedDialogFragment
import com.zalmeno.zurichmunicipal.models.surveymodels.TakenSurveys
import com.zalmeno.zurichmunicipal.viewmodels.SurveyViewModel
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.StubServer

/** Surveys and the survey list's filtering rules, in MainActivity's navigation graph. */
@RunWith(RobolectricTestRunner::class)
class SurveyJobsTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController

    @Before
    fun setUp() {
        Server.start()
        // The Realm is wiped so a cached login and taken surveys from earlier tests don't carry
        // over.
        Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
    }

    /** Logs in with an entry code as the app does, opens MainActivity and the survey list. */
    private fun openSurveyList(code: String, organisation: String = "oakfield") {
        // Wiping here lets one test log in as several users in turn.
        Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
        Server.logIn(code, organisation)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        nav.navigate(R.id.surveyListFragment)
    }

    /**
     * This is the screen currently shown by the nav host, whose fragments live in its child
     * manager.
     */
    private fun current(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun RecyclerView.rows(): List<View> {
        // A 20000 px high layout makes the RecyclerView bind rows down to that height, and only
        // bound rows are children.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * This gives null when the row lacks that view, so titles can try the header id and then the
     * survey id.
     */
    private fun View.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    /** The survey list's rows (headers and surveys) once the server has answered. */
    private fun listRows(): List<View> {
        lateinit var recycler: RecyclerView
        // The recycler is looked up again each round because the screen's view can be remade while
        // waiting.
        assertTrue(Server.settle { recycler = current().requireView().findViewById(R.id.surveyRecycler); recycler.adapter != null })
        return recycler.rows()
    }

    private fun titles(rows: List<View>) = rows.map { it.text(R.id.surveyHeaderTitle) ?: it.text(R.id.surveyTitle) }

    @Test
    fun surveyIsListedAnsweredSubmittedAndMarkedTaken() {
        openSurveyList("ST42")
        val rows = listRows()
        // Headers and surveys interleave, so rows[1] is the first survey under the first header.
        assertEquals(listOf("Safer Schools Surveys", "Staff wellbeing", "School Surveys", "Parents' evening feedback"), titles(rows))

        rows[1].findViewById<View>(R.id.cardViewSurveySectionItem).performClick()
        assertTrue(Server.settle { nav.currentDestination?.id == R.id.surveyFragment && current().view?.text(R.id.surveyTitle) == "Staff wellbeing" })
        val survey = current().requireView().findViewById<RecyclerView>(R.id.surveyRecycler)
        fun row(text: String) = survey.rows().first { it.text(R.id.radioTitle) == text }
        row("Manageable").performClick()
        row("Training").performClick()
        // The submit button sits in the last row.
        survey.rows().last().findViewById<Button>(R.id.button).performClick()

        lateinit var dialog: SurveySubmittedDialogFragment
        assertTrue(Server.settle {
            // single() throws instead of returning false, so the dialog must already exist after
            // the first idle.
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<SurveySubmittedDialogFragment>().single()
            dialog.view?.findViewById<View>(R.id.surveyOk)?.visibility == View.VISIBLE
        })
        assertEquals("Thank you for telling us how you are.", dialog.requireView().text(R.id.surveySubmittedMessage))
        val sent = StubServer.stored("surveys").last()
        assertEquals("s1", sent["survey_id"].asString)
        assertEquals("oakfield", sent["organisation_code"].asString)
        val questions = sent["sections"].asJsonArray[0].asJsonObject["questions"].asJsonArray
        // Each answered question sends only the option that was picked.
        assertEquals(listOf("Manageable", "Training"), questions.map { it.asJsonObject["options"].asJsonArray.single().asJsonObject["option"].asString })

        dialog.requireView().findViewById<Button>(R.id.surveyOk).performClick()
        // This lets the OK click's work finish before the taken surveys are read.
        Server.settle(3) { false }
        assertEquals(listOf("s1"), RealmManager().getTakenSurveys().map { it.surveyId })
        assertEquals(R.id.surveyListFragment, nav.currentDestination?.id)
    }

    @Test
    fun listLeavesOutUnpublishedOtherRolesAndTakenSurveysAndAddsSchoolSurveys() {
        // Staff: s3 (unpublished) and s2 (parents only) are never listed; s1 is until it is taken.
        openSurveyList("ST42")
        val rows = listRows()
        // The survey is marked taken after the list is shown, so its row is still there and the
        // click reaches the taken check.
        RealmManager().saveTakenSurvey(TakenSurveys("s1"))
        rows[1].findViewById<View>(R.id.cardViewSurveySectionItem).performClick()
        assertEquals("You have already taken this survey", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.surveyListFragment, nav.currentDestination?.id)
        // Navigating again rebuilds the list, now without s1.
        nav.navigate(R.id.surveyListFragment)
        val schoolOnly = listRows()
        assertEquals(listOf("School Surveys", "Parents' evening feedback"), titles(schoolOnly))
        // A school survey opens its link in the web screen, however often.
        schoolOnly[1].findViewById<View>(R.id.cardViewSurveySectionItem).performClick()
        Server.settle(3) { false }
        assertEquals(R.id.webFragment, nav.currentDestination?.id)
        assertEquals("https://forms.oakfield.example/parents-evening", current().requireArguments().getString("LINK"))

        // A pupil has no survey for the role: the school's own surveys still show.
        openSurveyList("PU42")
        assertEquals(listOf("School Surveys", "Parents' evening feedback"), titles(listRows()))
        // A parent whose school has no survey for the role nor any of its own: the no-surveys message shows.
        openSurveyList("PC77", "lakeview")
        assertTrue(Server.settle { current().view?.findViewById<View>(R.id.noSurveysMessage)?.visibility == View.VISIBLE })
    }

    @Test
    fun typedAnswersAreSentAndFailedOrLateRepliesAreHandled() {
        openSurveyList("ST42")
        listRows()
        // The list left before the server answers: the late answer touches nothing.
        activity.openAndLeave(R.id.surveyListFragment)

        // The survey cannot be fetched: the user is told, and the loading stops.
        val s1 = bundleOf("SURVEY_ID" to "s1", "SURVEY_URL" to "staff-wellbeing.json")
        // With no status, no server answers at all.
        Server.failing {
            nav.navigate(R.id.surveyFragment, s1)
            assertTrue(Server.settle { ShadowToast.getTextOfLatestToast() == "unable to get survey" })
        }
        // The progress bar is checked after the server address has been restored.
        assertEquals(View.INVISIBLE, current().requireView().findViewById<View>(R.id.surveyProgress).visibility)

        /** Opens s1 and answers the first question by its option and the second by typed text only; gives Submit. */
        fun answer(): Button {
            nav.navigate(R.id.surveyFragment, s1)
            assertTrue(Server.settle { current().view?.text(R.id.surveyTitle) == "Staff wellbeing" })
            val survey = current().requireView().findViewById<RecyclerView>(R.id.surveyRecycler)
            survey.rows().first { it.text(R.id.radioTitle) == "Manageable" }.performClick()
            // The typed text is set on the view model's survey, not entered in a view. options[2]
            // of the second question is the one sent as "Other".
            ViewModelProvider(current()).get(SurveyViewModel::class.java).survey.value!!
                .sections[0].questions[1].options[2].editTextValue = "Mentoring"
            return survey.rows().last().findViewById(R.id.button)
        }
        fun dialogs() = activity.supportFragmentManager.fragments.filterIsInstance<SurveySubmittedDialogFragment>()

        // The server refuses the answers: the user is told, and the survey is not taken.
        val before = StubServer.stored("surveys").size
        // The survey is fetched before failing, so it loads from StubServer. Only the click goes
        // to the server that answers 500.
        val submit = answer()
        Server.failing(500) {
            submit.performClick()
            assertTrue(Server.settle { dialogs().singleOrNull()?.view?.findViewById<View>(R.id.surveyOk)?.visibility == View.VISIBLE })
        }
        assertEquals(activity.getString(R.string.survey_submission_failed_message), dialogs().single().requireView().text(R.id.surveySubmittedMessage))
        dialogs().single().requireView().findViewById<Button>(R.id.surveyOk).performClick()
        Server.settle(2) { false }
        assertTrue(RealmManager().getTakenSurveys().isEmpty())

        // Sent again, and the screen made anew (as on rotation) before the answer: the typed answer is
        // sent, the survey is taken, and no dialog is left waiting.
        answer().performClick()
        // The screen is remade before the reply is handled. activity is reassigned because the old
        // one is destroyed.
        controller.recreate()
        activity = controller.get()
        assertTrue(Server.settle { StubServer.stored("surveys").size == before + 1 })
        // This gives the reply time to reach the new screen, so a left-over dialog would show
        // before the check below.
        Server.settle(2) { false }
        val answers = StubServer.stored("surveys").last()["sections"].asJsonArray[0].asJsonObject["questions"].asJsonArray
        val typed = answers[1].asJsonObject["options"].asJsonArray.single().asJsonObject
        assertEquals("Other" to "Mentoring", typed["option"].asString to typed["editTextValue"].asString)
        assertEquals(listOf("s1"), RealmManager().getTakenSurveys().map { it.surveyId })
        assertTrue(dialogs().isEmpty())
    }
}
