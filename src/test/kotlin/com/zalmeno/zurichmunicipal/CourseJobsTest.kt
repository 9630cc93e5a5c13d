/*
 * Runs the course, search, quiz and digital test screens under Robolectric and checks the rules
 * for PINs, pass marks and regional content files. setUp deletes the default Realm and starts the
 * stub Server. Most tests then call main, which logs in with an entry code and organisation,
 * builds MainActivity, and stores its controller for lifecycle round trips. Navigation goes
 * through go, which waits until a new fragment with a view is shown. page does the same for course
 * pages and records the fragment in lastPage, so each call waits for a fresh page. The digital
 * test helpers skip the first and last rows of the test list, since the last holds the submit
 * button. Answers are looked up in the raw safety_questions_all resource.
 */
package com.zalmeno.zurichmunicipal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.chaos.view.PinView
import com.example.lib.Deck
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.zalmeno.zurichmunicipal.activities.ContentSearchResult
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.activities.SearchActivity
import com.zalmeno.zurichmunicipal.activities.YouTubeVideoActivity
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.fragments.CoursePageFragment
import com.zalmeno.zurichmunicipal.fragments.DigitalTestCompletedFragment
import com.zalmeno.zurichmunicipal.fragments.DigitalTestFragment
import com.zalmeno.zurichmunicipal.fragments.DigitalTestPinFragment
import com.zalmeno.zurichmunicipal.fragments.SearchCoursesFragment
import com.zalmeno.zurichmunicipal.fragments.SearchVideosFragment
import com.zalmeno.zurichmunicipal.models.IndexedPage
import com.zalmeno.zurichmunicipal.models.coursemodels.TrimmedPage
import com.zalmeno.zurichmunicipal.models.questionmodels.Questions
import io.realm.Realm
import lib.kingja.switchbutton.SwitchMultiButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

/** Courses, course and video search, quick quiz, digital test; the PIN, pass mark and regional file rules. */
@RunWith(RobolectricTestRunner::class)
class CourseJobsTest {

    /**
     * Runs before each test, removing stored data before the Server starts.
     */
    @Before
    fun setUp() {
        // Deletes the default Realm's files so that no login, prompt or content stored by an
        // earlier test remains.
        Realm.deleteRealm(Realm.getDefaultInstance().configuration)
        Server.start()
    }

    @Test
    fun courseListOpensPagesWithHeaderAudioHtmlPreviousNextAndPrompt() {
        // Logs in with staff code ST42 for organisation oakfield, which is in England.
        val a = main("ST42", "oakfield")
        // Waits for the prompts to be stored. The result is not asserted, so a timeout does not
        // fail here.
        Server.settle { RealmManager().getPrompts() != null }
        // JSONFILE names the course file to read, and IMAGE names the icon for the list.
        val course = bundleOf("JSONFILE" to "safety_staff_secondary_content.json", "IMAGE" to "icon_shield_tick")
        // A list left before its course file is read: the late list touches nothing.
        assertEquals(emptyList<Throwable>(), uncaught { a.openAndLeave(R.id.courseItemsListFragment, course) })
        // go returns only once a new destination with a view is shown, so the list can be read at
        // once.
        a.go(R.id.courseItemsListFragment, course)
        val list = a.shown().requireView().findViewById<RecyclerView>(R.id.courseItemsRecycler)
        // The adapter is attached only after the course file is read, so it is awaited before rows
        // are read.
        assertTrue(Server.settle { list.adapter != null })
        // Rows 0 to 2 give the section titles in file order.
        assertEquals(listOf("Staying Safe Online", "Apps and Social Media", "Reporting Concerns"),
            (0..2).map { list.row(it).findViewById<TextView>(R.id.pageTitle).text.toString() })

        // Opening the first section shows a page without a video header. Its previous button is
        // hidden because the page is at position 0.
        list.row(0).findViewById<View>(R.id.cardViewSectionItem).performClick()
        var page = a.page()
        // The page HTML is read from the WebView's loadDataWithBaseURL data. The audio player's
        // media source URI is the page's audio URL.
        assertTrue(page.html().contains("Being safe online"))
        assertEquals(Uri.parse("https://content.example/audio/safety_staying_safe.mp3"),
            page.findViewById<SimpleExoPlayerView>(R.id.exoPlayerUi).player.mediaSource.uri)
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.videoHeader).visibility)
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.previous).visibility)
        // The app is left and come back to: the page's audio plays.
        controller.pause().stop().restart().resume()
        val audio = page.findViewById<SimpleExoPlayerView>(R.id.exoPlayerUi)
        // The audio is started by clicking the player view's first child. playWhenReady then shows
        // playback was requested.
        audio.getChildAt(0).performClick()
        assertTrue(audio.player.playWhenReady)

        // next moves to position 1, and page() waits for that new fragment and its HTML.
        page.findViewById<View>(R.id.next).performClick()
        page = a.page()
        // online_safety_apps_all.html is not on the content server: the England folder answers
        assertTrue(page.html().contains("Apps and children in England"))
        // This page has a video, so its header holds a YouTube player with the page's video id,
        // and previous is now visible.
        assertEquals("vidSocial01", page.findViewById<YouTubePlayerView>(R.id.videoHeader).youTubePlayer!!.videoId)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.previous).visibility)

        // the page's prompt shows on every second visit (or at once between midnight and 4 am)
        page.findViewById<View>(R.id.previous).performClick()
        // Going back and then forward makes this the second visit to the same page, which is the
        // visit that shows the prompt.
        a.page().findViewById<View>(R.id.next).performClick()
        a.page()
        // The prompt is the latest dialog shown. Its message comes from the stored prompt for this
        // page.
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        assertEquals("Would you like to find out more about social media settings?",
            prompt.findViewById<TextView>(android.R.id.message).text.toString())
    }

    /**
     * Uses a Northern Ireland login to check where the regional folder and the general one are
     * chosen.
     */
    @Test
    fun regionalFilesFallBackToTheCountryAndQuestionFilesPreferIt() {
        // Logs in with staff code ST77 for organisation lakeview, which the trailing comment
        // places in Northern Ireland.
        val a = main("ST77", "lakeview") // Northern Ireland
        // The page list is built directly and passed as PAGES with POSITION 0, so no course file
        // is read.
        val pages = arrayListOf(TrimmedPage("Apps", null, "online_safety_apps.html", "Online Safety", null),
            TrimmedPage("Reporting", null, "safety_reporting.html", "Online Safety", null))
        a.go(R.id.coursePageFragment, bundleOf("PAGES" to pages, "POSITION" to 0))
        // The first page's text comes from the Northern Ireland folder.
        val first = a.page()
        assertTrue(first.html().contains("Apps and children in Northern Ireland"))

        // missing in both folders: two requests, then the error
        first.findViewById<View>(R.id.next).performClick()
        // Uses loaded false because no HTML ever arrives for this page. Waiting for it would fail.
        val last = a.page(loaded = false)
        // The error is a toast. On the last page the next button is hidden even though the content
        // failed.
        assertTrue(Server.settle { ShadowToast.getTextOfLatestToast() == "could not load content" })
        assertEquals(View.INVISIBLE, last.findViewById<View>(R.id.next).visibility)

        // a page left before its text comes: the late answer touches nothing
        a.openAndLeave(R.id.coursePageFragment, bundleOf("PAGES" to pages, "POSITION" to 0))

        // For this question file the regional version is used, since one of its questions names
        // Northern Ireland.
        a.go(R.id.digitalTestFragment, bundleOf("QUESTIONFILE" to "safety_questions.json"))
        assertTrue("Someone is in danger right now in Northern Ireland. Who do you call?" in a.testQuestions())
        // For staff_questions the shown set equals the staff_questions_all resource. Sets are
        // compared because the test may show the questions in a different order.
        a.go(R.id.digitalTestFragment, bundleOf("QUESTIONFILE" to "staff_questions.json"))
        assertEquals(questions(a, "staff_questions_all").digitalCertificate.map { it.questionText }.toSet(), a.testQuestions().toSet())
    }

    @Test
    fun searchCoursesFiltersPagesAndTheHitOpensThePage() {
        // SearchActivity reads the stored login, so it is logged in before the activity is built.
        Server.logIn("ST42")
        val s = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Search left before its indexed pages are shown: the late list touches nothing.
        val early = SearchCoursesFragment()
        // uncaught returns the exceptions raised while its block runs. The fragment is added and
        // removed with a real 500 ms pause between, so its background load finishes only after
        // removal.
        assertEquals(emptyList<Throwable>(), uncaught {
            s.supportFragmentManager.beginTransaction().add(android.R.id.content, early).commitNow()
            Thread.sleep(500)
            s.supportFragmentManager.beginTransaction().remove(early).commitNow()
            // The predicate never holds, so this simply waits out the whole period set by 2,
            // giving the late result time to arrive.
            Server.settle(2) { false }
        })
        // Measures and lays out the window so RecyclerViews bind rows without a real screen.
        s.window.decorView.lay()
        // The early fragment was removed, so exactly one SearchCoursesFragment remains. single
        // throws otherwise.
        val f = s.supportFragmentManager.fragments.filterIsInstance<SearchCoursesFragment>().single()
        val list = f.requireView().findViewById<RecyclerView>(R.id.searchContentRecycler)
        assertTrue(Server.settle { list.adapter != null })
        // The unfiltered search lists seven indexed pages, and "privacy" narrows them to one.
        assertEquals(7, list.adapter!!.itemCount)
        f.requireView().findViewById<SearchView>(R.id.searchContentView).setQuery("privacy", false)
        assertTrue(Server.settle { list.adapter!!.itemCount == 1 })
        assertEquals("Apps and Social Media", list.row(0).findViewById<TextView>(R.id.indexedTitle).text.toString())

        // Tapping the hit starts ContentSearchResult with the page in the PAGE extra.
        list.row(0).findViewById<View>(R.id.indexedCard).performClick()
        val intent = shadowOf(s).nextStartedActivity
        assertEquals(ContentSearchResult::class.java.name, intent.component!!.className)
        // Between processes the page travels in a Parcel, and arrives with its section.
        val parcel = Parcel.obtain().apply { intent.getParcelableExtra<IndexedPage>("PAGE")!!.writeToParcel(this, 0); setDataPosition(0) }
        assertEquals("Online Safety", IndexedPage.createFromParcel(parcel).parentSectionTitle)
        // The result screen loads the page's HTML and sets up its video header, as the course page
        // does.
        val result = Robolectric.buildActivity(ContentSearchResult::class.java, intent).setup().get()
        val web = result.findViewById<WebView>(R.id.searchWebView)
        assertTrue(Server.settle { shadowOf(web).lastLoadDataWithBaseURL != null })
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Apps and children in England"))
        assertEquals("vidSocial01", result.findViewById<YouTubePlayerView>(R.id.searchVideoHeader).youTubePlayer!!.videoId)

        // A page with audio, left and come back to: its audio plays.
        val page = IndexedPage(null, url = "online_safety_intro.html", audioUrl = "https://content.example/audio/safety_staying_safe.mp3")
        // The page is given directly with an audio URL. The activity then goes through a full
        // lifecycle round trip before its audio is started.
        val withAudio = Robolectric.buildActivity(ContentSearchResult::class.java, Intent(s, ContentSearchResult::class.java).putExtra("PAGE", page))
            .setup().pause().stop().restart().resume().get()
        val audio = withAudio.findViewById<SimpleExoPlayerView>(R.id.searchExoPlayer)
        audio.getChildAt(0).performClick()
        assertTrue(audio.player.playWhenReady)
    }

    @Test
    fun searchVideosFiltersVideosAndTheHitPlays() {
        // No course fragment is involved. Only the video tab is used.
        val s = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        s.window.decorView.lay()
        // Selecting the second tab creates the SearchVideosFragment, and the lay() call above lets
        // it bind rows.
        s.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val f = s.supportFragmentManager.fragments.filterIsInstance<SearchVideosFragment>().single()
        val list = f.requireView().findViewById<RecyclerView>(R.id.youTubeRecycler)
        // Five videos before filtering. "GAMING" leaves the single matching video, matched
        // regardless of case.
        assertTrue(Server.settle { list.adapter?.itemCount == 5 })
        f.requireView().findViewById<SearchView>(R.id.youTubeSearch).setQuery("GAMING", false)
        assertTrue(Server.settle { list.adapter!!.itemCount == 1 })
        assertEquals("Staying safe while gaming", list.row(0).findViewById<TextView>(R.id.videoTitle).text.toString())

        // The card starts YouTubeVideoActivity. Building that activity from the same intent shows
        // which video it plays.
        list.row(0).findViewById<View>(R.id.cardView).performClick()
        val intent = shadowOf(s).nextStartedActivity
        assertEquals(YouTubeVideoActivity::class.java.name, intent.component!!.className)
        val video = Robolectric.buildActivity(YouTubeVideoActivity::class.java, intent).setup().get()
        // The player is attached after creation, so it is awaited before its id and state are
        // read.
        assertTrue(Server.settle { video.findViewById<YouTubePlayerView>(R.id.youTubeVideoPlayer)?.youTubePlayer != null })
        val player = video.findViewById<YouTubePlayerView>(R.id.youTubeVideoPlayer).youTubePlayer!!
        assertEquals("vid002", player.videoId)
        assertEquals(YouTubePlayer.PLAYING, player.state)
    }

    /**
     * Checks the three-card quiz: feedback on right and wrong answers, and a fresh set after
     * refresh.
     */
    @Test
    fun quickQuizShowsThreeCardsGivesFeedbackAndRefreshes() {
        val a = main("ST42", "oakfield") // England: no safety_questions_england, so _all
        // The quiz reads questions from safety_questions.json, resolved for this login as the
        // trailing comment on main's call says.
        a.go(R.id.confidenceTestFragment, bundleOf("QUESTIONFILE" to "safety_questions.json"))
        val view = a.shown().requireView()
        // The Deck is laid out by hand so its cards exist to be found.
        val deck = view.findViewById<Deck>(R.id.confidenceQuestionPage).lay() as Deck
        // Expected questions are read from the same raw resource the screen should use.
        val quiz = questions(a, "safety_questions_all").confidenceTest
        // Each card carries its index as its view tag.
        fun card(i: Int) = deck.findViewWithTag<View>(i)
        fun title(i: Int) = card(i).findViewById<TextView>(R.id.confidenceTestQuestionTitle).text.toString()
        // Reads the card's background colour, which the quiz changes once a card is answered.
        fun colour(i: Int) = card(i).findViewById<CardView>(R.id.card).cardBackgroundColor.defaultColor
        // Three cards are shown. Each card title matches exactly one quiz question, and all three
        // differ.
        assertEquals(3, deck.adapter!!.count)
        // single throws if a shown title matches no question or matches more than one.
        val asked = (0..2).map { i -> quiz.single { it.questionText == title(i) } }
        assertEquals(3, asked.toSet().size)

        // Tab 0 means true and tab 1 means false. Card 0 is given its right answer and card 1 its
        // wrong one.
        card(0).findViewById<SwitchMultiButton>(R.id.digitalTestAnswerButton).setSelectedTab(if (asked[0].answer) 0 else 1)
        card(1).findViewById<SwitchMultiButton>(R.id.digitalTestAnswerButton).setSelectedTab(if (asked[1].answer) 1 else 0)
        // Once answered, a card's title is replaced by the question's explanation. Right and wrong
        // answers get different colours.
        assertEquals(asked[0].explanationText, title(0))
        assertEquals(0xFF4CAF50.toInt(), colour(0))
        assertEquals(asked[1].explanationText, title(1))
        assertEquals(0xFFF44336.toInt(), colour(1))
        // An answered card's switch is disabled, so it cannot be answered a second time.
        assertTrue(!card(1).findViewById<View>(R.id.digitalTestAnswerButton).isEnabled)

        // Refresh deals a new set of three, re-laid out so the cards can be read again.
        view.findViewById<View>(R.id.refreshQuestionsButton).performClick()
        deck.lay()
        assertEquals(3, deck.adapter!!.count)
        assertEquals(3, (0..2).map { i -> quiz.single { it.questionText == title(i) } }.toSet().size)
        // After refresh, card 1 no longer carries the wrong-answer colour. It shows the same value
        // that card 0 showed when answered right.
        assertEquals(0xFF4CAF50.toInt(), colour(1))
    }

    /**
     * Walks the PIN check, a full pass, email validation, the result upload and the certificate
     * link.
     */
    @Test
    fun digitalTestPinRefusesAWrongPinThenTestCertificateAndResultSubmission() {
        val a = main("ST42", "oakfield")
        // PASSCODE is the PIN the screen expects. COURSE_DATA holds the title, course and module,
        // and the last two are submitted with the result.
        a.go(R.id.digitalTestPinFragment, bundleOf("QUESTIONFILE" to "safety_questions.json", "PASSCODE" to "7575",
            "COURSE_DATA" to arrayListOf("Online Safety Test", "OS", "OS1")))
        val pin = a.shown().requireView().findViewById<PinView>(R.id.pinView)
        // A wrong PIN shows the message, empties the field and keeps the PIN screen.
        pin.setText("1234")
        assertTrue(Server.settle { a.window.decorView.withText("Incorrect Pin try again") != null })
        assertEquals("", pin.text.toString())
        assertTrue(a.shown() is DigitalTestPinFragment)
        // The right PIN opens the digital test.
        pin.setText("7575")
        assertTrue(Server.settle { a.shown() is DigitalTestFragment })

        // Fifteen questions are shown, all answered right.
        assertEquals(15, a.testQuestions().size)
        a.answer(right = 15)
        a.submitTest()
        assertTrue(Server.settle { a.shown() is DigitalTestCompletedFragment })
        val done = a.shown() as DigitalTestCompletedFragment
        val v = done.requireView()
        // The score line is built from the right answers and the question count.
        assertEquals("You scored 15 out of 15", v.findViewById<TextView>(R.id.submitTestTv).text.toString())
        v.findViewById<TextInputLayout>(R.id.name).editText!!.setText("Jane Smith")
        // A malformed email shows exactly one toast and sends nothing.
        v.findViewById<TextInputLayout>(R.id.email).editText!!.setText("jane.smith@")
        val toasts = ShadowToast.shownToastCount()
        v.findViewById<Button>(R.id.submitTestBtn).performClick()
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast())
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        // Counts the stored results first, so exactly one new upload can be checked.
        val before = StubServer.stored("results").size
        v.findViewById<TextInputLayout>(R.id.email).editText!!.setText("jane.smith@oakfield.example")
        v.findViewById<Button>(R.id.submitTestBtn).performClick()
        // The snack field is set once the upload has answered, which marks the submission as done.
        assertTrue(Server.settle { done.snack != null })

        assertEquals(before + 1, StubServer.stored("results").size)
        val stored = StubServer.stored("results").last()
        // 15 of 15 is stored as certificate_score "100". The course and module come from
        // COURSE_DATA, and the organisation code comes from the login.
        assertEquals(listOf("Jane Smith", "jane.smith@oakfield.example", "100", "Staff - Secondary", "OS", "OS1", "oakfield"),
            listOf("submitted_name", "userId", "certificate_score", "role_name", "course", "module", "organisation_code").map { stored[it].asString })
        // After a successful submission, the button is disabled so the result cannot be sent
        // twice.
        assertTrue(!v.findViewById<Button>(R.id.submitTestBtn).isEnabled)
        assertNotNull(a.window.decorView.withText("Submission Success!"))
        // The certificate link opens with ACTION_VIEW on the certificate_url the server stored
        // with the result.
        a.window.decorView.withText("get certificate")!!.performClick()
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(stored["certificate_url"].asString, view.dataString)
    }

    /**
     * Checks that every question must be answered, and that ten right out of fifteen is the lowest
     * passing score.
     */
    @Test
    fun digitalTestNeedsEveryAnswerAndPassesFromTenRight() {
        val a = main("ST42", "oakfield")
        a.go(R.id.digitalTestFragment, bundleOf("QUESTIONFILE" to "safety_questions.json",
            "COURSE_DATA" to arrayListOf("Online Safety Test", "OS", "OS1")))
        // Submitting with nothing answered shows a toast and stays on the test.
        a.submitTest()
        assertEquals("Please Answer All Questions", ShadowToast.getTextOfLatestToast())
        // Nine right is refused with "Score too low", while ten right passes and opens the
        // completed screen.
        a.answer(right = 9)
        a.submitTest()
        assertEquals("Score too low", ShadowToast.getTextOfLatestToast())
        assertTrue(a.shown() is DigitalTestFragment)
        a.answer(right = 10)
        a.submitTest()
        assertTrue(Server.settle { a.shown() is DigitalTestCompletedFragment })
        assertEquals("You scored 10 out of 15", a.shown().requireView().findViewById<TextView>(R.id.submitTestTv).text.toString())

        // The result is sent and the screen left before the answer comes: the answer touches nothing.
        a.go(R.id.digitalTestCompletedFragment, bundleOf("RightAnswerCount" to 12))
        val v = a.shown().requireView()
        v.findViewById<TextInputLayout>(R.id.name).editText!!.setText("Jane Smith")
        v.findViewById<TextInputLayout>(R.id.email).editText!!.setText("jane.smith@oakfield.example")
        val before = StubServer.stored("results").size
        v.findViewById<Button>(R.id.submitTestBtn).performClick()
        // Leaves right after submitting. The server still stores the result, and the extra wait
        // lets the late answer reach the dead screen.
        a.leave()
        assertTrue(Server.settle { StubServer.stored("results").size == before + 1 })
        Server.settle(2) { false }
    }

    // ---- helpers

    /** Logs in with an entry code as EntryCodeLoginActivity does and opens MainActivity. */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Each call replaces controller, so lifecycle calls on it act on the latest MainActivity.
     */
    private fun main(code: String, organisation: String): MainActivity {
        Server.logIn(code, organisation)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get()
    }

    /**
     * Returns the nav host's primary navigation fragment. Either !! throws if nothing is shown
     * yet.
     */
    private fun MainActivity.shown(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Records the fragment shown before navigating. runCatching covers the case where none exists
     * yet.
     */
    private fun MainActivity.go(destination: Int, args: android.os.Bundle) {
        val before = runCatching { shown() }.getOrNull()
        findNavController(R.id.nav_host_fragment).navigate(destination, args)
        // Waits for a different fragment instance that has a view. Navigating to the same
        // destination again still passes, because the check compares identity.
        assertTrue(Server.settle { runCatching { shown() }.getOrNull().let { it != null && it !== before && it.view != null } })
    }

    /**
     * The last course page returned by page(), used to tell a fresh page from the previous one.
     */
    private var lastPage: Fragment? = null

    /** The course page now shown (a new one after a navigation), once its HTML is loaded unless [loaded] is false. */
    private fun MainActivity.page(loaded: Boolean = true): View {
        // Waits until the primary fragment is a CoursePageFragment other than lastPage and has its
        // view.
        assertTrue(Server.settle { shown().let { it is CoursePageFragment && it !== lastPage && it.view != null } })
        lastPage = shown()
        val view = shown().requireView()
        // With loaded true, also waits until the page WebView has received HTML through
        // loadDataWithBaseURL.
        if (loaded) assertTrue(Server.settle { shadowOf(view.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL != null })
        return view
    }

    private fun View.html(): String = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    /**
     * Finds the raw resource by name and parses it with Gson. A missing name gives id 0, and
     * openRawResource then throws.
     */
    private fun questions(a: Activity, file: String): Questions =
        Gson().fromJson(a.resources.openRawResource(a.resources.getIdentifier(file, "raw", a.packageName)).reader(), Questions::class.java)

    private fun MainActivity.testRows(): RecyclerView = shown().requireView().findViewById(R.id.digitalTestRecycler)

    /**
     * Question rows use one of two title ids, so the first id found is read.
     */
    private fun View.questionTitle(): String =
        (findViewById<TextView?>(R.id.digitalQuestionTitle) ?: findViewById<TextView>(R.id.title)).text.toString()

    /**
     * Positions 1 to itemCount - 2 are the questions. The first and last rows are skipped.
     */
    private fun MainActivity.testQuestions(): List<String> =
        testRows().let { list -> (1 until list.adapter!!.itemCount - 1).map { list.row(it).questionTitle() } }

    /** Answers every question of the digital test on screen, the first [right] rightly and the rest wrongly. */
    private fun MainActivity.answer(right: Int) {
        // Right answers come from safety_questions_all, so each shown question must also appear in
        // that file.
        val all = questions(this, "safety_questions_all").digitalCertificate
        val list = testRows()
        for (i in 1 until list.adapter!!.itemCount - 1) {
            val row = list.row(i)
            val q = all.single { it.questionText == row.questionTitle() }
            // Positions start at 1, so right = 10 answers positions 1 to 10 rightly and the rest
            // wrongly.
            val good = i <= right
            // A question without options is answered with the switch. Tab 0 is chosen when the
            // picked value should be "true". For example, answer "false" with good true gives tab
            // 1.
            if (q.options.isNullOrEmpty()) {
                row.findViewById<SwitchMultiButton>(R.id.digitalQuestionAnswer).setSelectedTab(if ((q.answer == "true") == good) 0 else 1)
            } else {
                // A wrong pick moves to the next of four options, wrapping round. With the answer
                // at index 3, the wrong pick is index 0.
                val k = q.options.indexOf(q.answer).let { if (good) it else (it + 1) % 4 }
                row.findViewById<RadioButton>(listOf(R.id.optionOne, R.id.optionTwo, R.id.optionThree, R.id.optionFour)[k]).performClick()
            }
        }
    }

    /**
     * The submit button sits in the test list's last row.
     */
    private fun MainActivity.submitTest() =
        testRows().let { it.row(it.adapter!!.itemCount - 1).findViewById<Button>(R.id.button).performClick() }

    /**
     * Measures and lays out the view at exactly 1080 wide and height tall from the origin. Without
     * a real window, this makes RecyclerViews and the Deck create their children. The default
     * 20000 is tall enough to bind many rows at once.
     */
    private fun View.lay(height: Int = 20000): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, height)
        return this
    }

    /**
     * Lays out the list before reading the view holder. The !! fails if the position is not bound.
     */
    private fun RecyclerView.row(position: Int): View {
        lay()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null when none
     * matches.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }
}
