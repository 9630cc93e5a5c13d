/*
 * Robolectric tests for the screen reached after login: the navigation drawer built from the
 * cached login, the grids its headers open, where each tile leads, the toolbar's overflow menu,
 * and logout. Each test logs in through main with an entry code and an organisation; the role and
 * the organisation's settings decide which drawer items, tiles, messaging topics and phone number
 * appear. Navigation is checked by reading the NavController's current back stack entry and then
 * popping it, so a destination's own screen is never drawn. Drawer rows and grid tiles are read by
 * laying out their RecyclerView tall enough to hold every row, and Server.settle waits for
 * drawers, grids and dialogs to appear.
 */
package com.zalmeno.zurichmunicipal

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.zalmeno.zurichmunicipal.activities.EntryCodeLoginActivity
import com.zalmeno.zurichmunicipal.adapters.NavigationDrawerAdapter
import com.zalmeno.zurichmunicipal.activities.HelpActivity
import com.zalmeno.zurichmunicipal.activities.HubspotActivity
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.activities.NotesActivity
import com.zalmeno.zurichmunicipal.activities.SearchActivity
import com.zalmeno.zurichmunicipal.activities.SelectOrganisationActivity
import com.zalmeno.zurichmunicipal.activities.TermsConditionsActivity
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.databasemanagement.SharedPreferencesManager
import com.zalmeno.zurichmunicipal.fragments.GridMenuFragment
import com.zalmeno.zurichmunicipal.models.menuitemmodels.BaseMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.HeaderMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.HeaderType
import com.zalmeno.zurichmunicipal.models.notes.Note
import com.zalmeno.zurichmunicipal.models.surveymodels.TakenSurveys
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen and its drawer, the grid menu, the overflow menu; the drawer's role, country and
 *  organisation rules, the grid's routing, logout. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * The number dialled by staff at both oakfield and lakeview; parents and pupils at oakfield
     * get the school's own number instead.
     */
    private val supportLine = "+44 (0) 1234 567 890"

    @Before
    fun setUp() {
        // Subscribed topics are cleared so that topic checks see only what this test's login adds.
        Server.start()
        Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
        FirebaseMessaging.subscribedTopics.clear()
    }

    @Test
    fun mainScreenShowsOrganisationRoleDrawerAndOpensHeaderScreensAndGrids() {
        val a = main("ST42", "oakfield")
        assertEquals("Oakfield Academy", a.findViewById<TextView>(R.id.userOrg).text.toString())
        assertEquals("Staff - Secondary", a.findViewById<TextView>(R.id.userRole).text.toString())
        // "OAKFIELD" is the organisation code in capitals; "OAKFIELDRoleStaffSecondary" adds the
        // role "Staff - Secondary" with its spaces and dash dropped; the country goes into
        // "SSPCountryengland".
        assertTrue(FirebaseMessaging.subscribedTopics.containsAll(
            listOf("SSP", "global", "OAKFIELD", "OAKFIELDRoleStaffSecondary", "SSPCountryengland")))
        // The full drawer for oakfield staff, in order.
        assertEquals(listOf("Alerts", "News Hub", "Calendar", "Online Safety", "Professional Development", "Risk Curriculum",
            "Quick Quizzes", "Digital Tests", "Teach Hub", "Discover More", "Technical Support Form"), a.drawer())

        assertEquals(R.id.notificationFragment, a.drawerTo("Alerts").first)
        assertEquals("https://www.oakfield.example/calendar", a.drawerTo("Calendar").second.getString("LINK"))
        // The first tile in the grid repeats the header's own name.
        assertEquals(listOf("Online Safety", "Gaming", "Online Safety Centre", "Online Safety Help"), tiles(a.open("Online Safety")))
        assertEquals(listOf("Online Safety Quiz", "Safeguarding Quiz"), tiles(a.open("Quick Quizzes")))

        // A header item above others shows its title in the header row.
        val adapter = NavigationDrawerAdapter(listOf(HeaderMenuItem("Learning", HeaderType.COURSES), BaseMenuItem()), a)
        // The view type of position 0 selects the header holder; the drawer's list is passed only
        // as the parent for inflation.
        val header = adapter.createViewHolder(a.findViewById(R.id.menuItemRecycler), adapter.getItemViewType(0))
        adapter.bindViewHolder(header, 0)
        assertEquals("Learning", (header.itemView as TextView).text.toString())
    }

    @Test
    fun gridTilesGoWhereTheirTypeSends() {
        val a = main("ST42", "oakfield")
        // Destinations are compared by resource entry name, so a failure shows readable names
        // labelled with the tile; the destination's arguments are returned.
        fun to(grid: RecyclerView, tile: String, destination: Int): Bundle = a.tap(grid, tile).let {
            assertEquals(tile, a.resources.getResourceEntryName(destination), a.resources.getResourceEntryName(it.first))
            it.second
        }
        var grid = a.open("Online Safety")
        // The content file named for this role.
        assertEquals("safety_staff_secondary_content.json", to(grid, "Online Safety", R.id.courseItemsListFragment).getString("JSONFILE"))
        assertEquals("https://centre.example/", to(grid, "Online Safety Centre", R.id.webViewFragment).getString("LINK"))
        // The general help file; lakeview staff get a regional one below.
        assertEquals("help_staff_all.html", to(grid, "Online Safety Help", R.id.helpFragment).getString("LINK"))
        // Gaming has no destination here and opens the feature dialog instead.
        a.click(grid, "Gaming")
        assertEquals("Gaming", a.featureDialog())

        assertEquals("safety_questions.json", to(a.open("Quick Quizzes"), "Online Safety Quiz", R.id.confidenceTestFragment).getString("QUESTIONFILE"))
        // The test tile carries both a passcode and the question file it shares with the quiz.
        to(a.open("Digital Tests"), "Online Safety Test", R.id.digitalTestPinFragment).let {
            assertEquals("7575", it.getString("PASSCODE"))
            assertEquals("safety_questions.json", it.getString("QUESTIONFILE"))
        }

        grid = a.open("News Hub")
        assertEquals("https://www.oakfield.example/news", to(grid, "News", R.id.webViewFragment).getString("LINK"))
        to(grid, "Group Messages", R.id.groupsListFragment)
        to(grid, "Online Safety News", R.id.rssFeedFragment)
        to(grid, "Online Safety Videos", R.id.youTubeAlertsFragment)
        to(grid, "Surveys", R.id.surveyListFragment)
        assertEquals("UCoakfield", to(grid, "Videos", R.id.ourYoutubeFragment).getString("CHANNEL_ID"))
        assertEquals("OakfieldAcademy", to(grid, "Twitter", R.id.twitterFragment).getString("HANDLE"))
        assertEquals("https://www.instagram.com/oakfieldacademy", to(grid, "Instagram", R.id.webViewFragment).getString("LINK"))
        // Email opens a chooser wrapping an intent whose data's scheme-specific part is the
        // organisation's address.
        a.click(grid, "Email")
        shadowOf(a).nextStartedActivity.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals("office@oakfield.example", it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)
        }

        grid = a.open("Discover More")
        assertEquals("wlcAll00001", to(grid, "Welcome", R.id.webViewWithVideoFragment).getString("VIDEO_ID"))
        assertEquals("header_resources", to(grid, "Resources", R.id.webViewWithImageHeader).getString("HEADERNAME"))
        to(grid, "LA Directory", R.id.directoryFragment)
        // Staff at oakfield dial the support line, not the school.
        assertEquals(supportLine, a.dial(grid))

        assertEquals(R.id.hubspotFragment, a.drawerTo("Technical Support Form").first)
    }

    @Test
    fun drawerFollowsRoleCountryAndOrganisationSettings() {
        // Parent/Carer, England: absence report and home learning, no staff items; calls the school's own number
        var a = main("PC42", "oakfield")
        assertEquals(listOf("Alerts", "News Hub", "Calendar", "Report Absence", "Online Safety", "Stories", "Quick Quizzes",
            "Digital Tests", "Home Learning Hub", "Discover More", "Technical Support Form"), a.drawer())
        assertTrue("COVID-19 Updates" in tiles(a.open("News Hub")))
        var grid = a.open("Discover More")
        assertEquals(listOf("Welcome", "Resources", "Call", "Email", "MAT News", "Northwind", "Contoso Cover",
            "Fabrikam Partners", "Contoso Holdings", "LA Directory"), tiles(grid))
        // Unlike staff, a parent at oakfield dials the school's own number.
        assertEquals("01865 000111", a.dial(grid))

        // Pupil: no COVID updates, social links or school videos, no LA directory, no absence report or hubs; calls the school too
        a = main("PU42", "oakfield")
        assertEquals(listOf("Alerts", "News Hub", "Calendar", "Online Safety", "Stories", "Quick Quizzes", "Digital Tests",
            "Discover More", "Technical Support Form"), a.drawer())
        assertTrue(tiles(a.open("News Hub")).none { it in listOf("COVID-19 Updates", "Facebook", "Twitter", "Instagram", "Videos") })
        grid = a.open("Discover More")
        assertFalse("LA Directory" in tiles(grid))
        assertEquals("01865 000111", a.dial(grid))

        // Parent/Carer at an organisation without an absence email: no absence report
        a = main("PC77", "lakeview")
        // The lakeview parent's drawer leaves out Report Absence.
        assertFalse("Report Absence" in a.drawer())

        // Staff, Northern Ireland, empty settings: no calendar, feeds or social links; News and Policies ask for
        // activation; no partner pages or LA directory; the regional help file; the support line; report asks too;
        // the role and country topic without the space
        a = main("ST77", "lakeview")
        // Built as "SSP", then "RoleStaffPrimary", then "Country" and "northernireland".
        assertTrue("SSPRoleStaffPrimaryCountrynorthernireland" in FirebaseMessaging.subscribedTopics)
        assertEquals(listOf("Alerts", "News Hub", "Online Safety", "Professional Development", "Risk Curriculum",
            "Quick Quizzes", "Digital Tests", "Teach Hub", "Discover More", "Technical Support Form"), a.drawer())
        grid = a.open("News Hub")
        assertEquals(listOf("News", "COVID-19 Updates", "Group Messages", "Online Safety News", "Online Safety Videos",
            "Policies", "Surveys"), tiles(grid))
        a.click(grid, "News")
        // With no news link set, the News tile opens a dialog titled "Your News" rather than a web
        // page.
        assertEquals("Your News", a.featureDialog())
        a.click(grid, "Policies")
        assertEquals("Policies", a.featureDialog())
        grid = a.open("Discover More")
        // Only Welcome, Resources, Call and one partner page remain for lakeview staff.
        assertEquals(listOf("Welcome", "Resources", "Call", "Fabrikam Partners"), tiles(grid))
        assertEquals(supportLine, a.dial(grid))
        assertEquals("help_staff_northern_ireland.html", a.tap(a.open("Online Safety"), "Online Safety Help").second.getString("LINK"))
        // At lakeview, report from the overflow menu opens the feature dialog; at oakfield it
        // sends an email instead.
        a.menu().performIdentifierAction(R.id.report, 0)
        assertEquals("Report", a.featureDialog())
    }

    @Test
    fun overflowMenuOpensItsScreensAndReportsByEmail() {
        val a = main("ST42", "oakfield")
        val menu = a.menu()
        // Six items are visible in order; changeSchool, walkthrough and hubspot are hidden once
        // logged in.
        assertEquals(listOf(true, true, true, true, true, true, false, false, false),
            listOf(R.id.search, R.id.notes, R.id.helpSupport, R.id.terms, R.id.report, R.id.logout,
                R.id.changeSchool, R.id.walkthrough, R.id.hubspot).map { menu.findItem(it).isVisible })
        // Runs the menu item, then names the activity it started.
        fun opens(item: Int) = menu.performIdentifierAction(item, 0).let { shadowOf(a).nextStartedActivity.component!!.className }
        assertEquals(SearchActivity::class.java.name, opens(R.id.search))
        assertEquals(NotesActivity::class.java.name, opens(R.id.notes))
        assertEquals(HelpActivity::class.java.name, opens(R.id.helpSupport))
        assertEquals(TermsConditionsActivity::class.java.name, opens(R.id.terms))
        // Report sends a chooser whose address is oakfield's safeguarding email.
        menu.performIdentifierAction(R.id.report, 0)
        assertEquals("safeguarding@oakfield.example",
            shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)

        // Before login, the entry code screen offers only changing school and the support form
        val login = Robolectric.buildActivity(EntryCodeLoginActivity::class.java,
            Intent().putExtra("orgCode", "oakfield").putExtra("schoolName", "Oakfield Academy")).setup().get()
        val loginMenu = login.menu()
        // Only the items that are visible, in menu order.
        assertEquals(listOf(R.id.changeSchool, R.id.hubspot),
            (0 until loginMenu.size()).map { loginMenu.getItem(it) }.filter { it.isVisible }.map { it.itemId })
        loginMenu.performIdentifierAction(R.id.changeSchool, 0)
        assertEquals(SelectOrganisationActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        loginMenu.performIdentifierAction(R.id.hubspot, 0)
        assertEquals(HubspotActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutUnsubscribesAndClearsAllButNotes() {
        val a = main("ST42", "oakfield")
        val realm = RealmManager()
        // A note, a taken survey and a saved timestamp are seeded, so logout has something to
        // clear or keep.
        realm.insertNote(Note(1, "Trip", "Bring a coat"))
        realm.saveTakenSurvey(TakenSurveys("survey-1"))
        SharedPreferencesManager(a.applicationContext).saveTimestamp()
        assertTrue("OAKFIELD" in FirebaseMessaging.subscribedTopics)

        a.menu().performIdentifierAction(R.id.logout, 0)
        // Only "SSP" and "global" remain; every topic the login added is unsubscribed.
        assertEquals(setOf("SSP", "global"), FirebaseMessaging.subscribedTopics.toSet())
        assertNull(realm.getLastLoginResponse())
        assertFalse(realm.doesUserExist())
        assertEquals(0, realm.getTakenSurveys().size)
        // Notes survive logout while the cached login, user and taken surveys are cleared.
        assertEquals(listOf("Trip"), realm.getAllNotes().map { it.title })
        assertEquals(0L, SharedPreferencesManager(a.applicationContext).getSavedTimestamp())
        assertEquals(SelectOrganisationActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    // ---- helpers

    /** Logs in with an entry code as EntryCodeLoginActivity does, then opens the main screen once its drawer is built. */
    private fun main(code: String, organisation: String): MainActivity {
        // The database is cleared first because a single test may log in several times and must
        // not see an earlier login.
        RealmManager().clearDatabase()
        Server.logIn(code, organisation)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The drawer exists only once its adapter is set; the test waits for that.
        assertTrue(Server.settle { a.findViewById<RecyclerView>(R.id.menuItemRecycler).adapter != null })
        return a
    }

    private fun MainActivity.nav(): NavController = Navigation.findNavController(this, R.id.nav_host_fragment)

    /**
     * The fragment the nav host currently shows is its child manager's primary navigation
     * fragment.
     */
    private fun MainActivity.shown(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    private fun RecyclerView.rows(): List<View> {
        // 20000 px tall, so every row is laid out; childCount counts only laid-out rows.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Only rows with a menuTitle are kept.
     */
    private fun MainActivity.drawerRows() = findViewById<RecyclerView>(R.id.menuItemRecycler).rows()
        .filter { it.findViewById<TextView>(R.id.menuTitle) != null }

    private fun MainActivity.drawer() = drawerRows().map { it.findViewById<TextView>(R.id.menuTitle).text.toString() }

    /** The destination just reached and its arguments; then goes back (before the screen is drawn: its own test covers it). */
    private fun MainActivity.reached(): Pair<Int, Bundle> {
        // The entry is read before popping, because popping makes the previous destination
        // current.
        val entry = nav().currentBackStackEntry!!
        nav().popBackStack()
        return entry.destination.id to (entry.arguments ?: Bundle())
    }

    private fun MainActivity.drawerTo(name: String): Pair<Int, Bundle> {
        // Clicks the first row whose title matches the name.
        drawerRows().first { it.findViewById<TextView>(R.id.menuTitle).text == name }.performClick()
        return reached()
    }

    /** Taps a drawer header and returns the grid of its children once shown. */
    private fun MainActivity.open(header: String): RecyclerView {
        // The previously shown fragment is recorded, so a grid already on screen from an earlier
        // open cannot satisfy the wait.
        val before = shown()
        drawerRows().first { it.findViewById<TextView>(R.id.menuTitle).text == header }.performClick()
        assertTrue(Server.settle { shown().let { it !== before && it is GridMenuFragment && it.view != null } })
        return shown()!!.requireView().findViewById(R.id.gridRecycler)
    }

    /**
     * Tiles come in two layouts: a normal one and a coming-soon one, each with its own name view.
     */
    private fun View.tileName() = (findViewById<TextView>(R.id.itemName) ?: findViewById(R.id.comingSoonItemName)).text.toString()

    private fun tiles(grid: RecyclerView) = grid.rows().map { it.tileName() }

    private fun MainActivity.click(grid: RecyclerView, tile: String) {
        // The first tile whose name matches; its clickable view is the card or the coming-soon
        // root, depending on the layout.
        val row = grid.rows().first { it.tileName() == tile }
        (row.findViewById<View>(R.id.cardItem) ?: row.findViewById(R.id.comingSoonRoot)).performClick()
    }

    private fun MainActivity.tap(grid: RecyclerView, tile: String): Pair<Int, Bundle> {
        click(grid, tile)
        return reached()
    }

    /** Taps the Call tile; the number put in the dialler. */
    private fun MainActivity.dial(grid: RecyclerView): String {
        click(grid, "Call")
        // The Call tile must start a dial intent; the number is its data's scheme-specific part.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        return intent.data!!.schemeSpecificPart
    }

    /** The title of the feature dialog now shown, which is then dismissed with its button. */
    private fun MainActivity.featureDialog(): String {
        var dialog: DialogFragment? = null
        assertTrue(Server.settle {
            // Looked up by its ACTIVATE tag until the dialog's view exists.
            dialog = supportFragmentManager.findFragmentByTag("ACTIVATE") as DialogFragment?
            dialog?.view != null
        })
        val view = dialog!!.requireView()
        val title = view.findViewById<TextView>(R.id.activateHeader).text.toString()
        view.findViewById<View>(R.id.dismissActivateDialog).performClick()
        // Waits until the dialog is removed, so the next call cannot find the dismissed one.
        assertTrue(Server.settle { supportFragmentManager.findFragmentByTag("ACTIVATE") == null })
        return title
    }

    /** The toolbar's overflow menu, once the activity has filled and prepared it. */
    private fun androidx.appcompat.app.AppCompatActivity.menu(): Menu {
        // Runs queued main looper tasks so the menu is inflated and prepared before it is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        return findViewById<Toolbar>(R.id.toolbar).menu
    }
}
