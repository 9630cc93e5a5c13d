/*
 * Drives MainActivity under Robolectric through the directory, news feed, video and web screens,
 * checking what each one shows and what each tap starts. Every test starts from logIn. It starts
 * the stub Server, empties the Realm database and logs in with an entry code before MainActivity
 * is set up, so the activity comes up already logged in. The helpers all work on the shared
 * activity field, so tests that build a new MainActivity reassign it, and later calls to open and
 * shown then use the new one. Background loads are awaited by asserting the boolean that
 * Server.settle returns. UI steps are followed by idle, which drains the main looper.
 */
package com.zalmeno.zurichmunicipal

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.activities.YouTubeVideoActivity
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.fragments.ArticleContentFragment
import com.zalmeno.zurichmunicipal.fragments.DirectoryDetailFragment
import com.zalmeno.zurichmunicipal.fragments.WebViewWithHeaderFragment
import com.zalmeno.zurichmunicipal.fragments.YouTubeVideoFragment
import com.zalmeno.zurichmunicipal.models.directorymodels.Directory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** LA directory, news, videos and web pages, in MainActivity logged in as Oakfield staff (England). */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest {
    /**
     * Kept so the paging test can call recreate() and read the rebuilt activity back from it.
     * Tests that build a fresh MainActivity reassign only activity, so this controller still
     * points at the one made in logIn.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /**
     * The order matters here: the database is emptied and the login is stored before the activity
     * is built, so MainActivity reads the new login on creation.
     */
    @Before
    fun logIn() {
        Server.start()
        // Clears anything an earlier test stored, such as an organisation or cached content, so no
        // test sees another test's data.
        RealmManager().clearDatabase()
        Server.logIn("ST42")
        // setup() takes the activity through create, start and resume, so the nav host and its
        // start destination exist before any test navigates.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    // ---- helpers

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Navigates on the current activity's nav host, with the pairs packed into a Bundle as
     * arguments. It then idles the main looper so the fragment transaction and view creation run,
     * and returns the root view of the fragment now shown.
     */
    private fun open(destination: Int, vararg args: Pair<String, Any?>): View {
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(destination, bundleOf(*args))
        idle()
        return shown().requireView()
    }

    /**
     * Returns the nav host's primary navigation fragment, which is the current destination. Either
     * !! throws if no nav host or destination exists yet.
     */
    private fun shown(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Collects the text of every TextView under v, depth first and in child order. Views that are
     * neither a TextView nor a group add nothing, so a row with no text yields an empty list, as
     * the loading row does.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first TextView, depth first, whose text equals text exactly, or null when none
     * matches.
     */
    private fun textView(v: View, text: String): View? = when (v) {
        is TextView -> v.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { textView(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Scrolls the list to the row showing [text] and clicks it as the user would (the nearest clickable parent). */
    private fun tap(list: RecyclerView, text: String) {
        // A RecyclerView binds only the rows on screen, so each position is scrolled to and the
        // looper idled before its view holder is read. Positions still unbound, or rows without
        // the label, are skipped with continue.
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            idle()
            val label = list.findViewHolderForAdapterPosition(i)?.itemView?.let { textView(it, text) } ?: continue
            // Walks up from the label through its parents to the first view that has a click
            // listener, as a real tap would land there. first throws if no ancestor is clickable.
            generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            idle()
            return
        }
        // Reached only when no bound row contains the text.
        throw AssertionError("no row \"$text\"")
    }

    /**
     * Returns one list of texts per adapter position, in order. The !! requires every position to
     * be bound once it has been scrolled to.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { i ->
        list.scrollToPosition(i)
        idle()
        texts(list.findViewHolderForAdapterPosition(i)!!.itemView)
    }

    /**
     * Waits until the adapter reports exactly count items. The message names the expected count
     * when the wait fails.
     */
    private fun settleCount(list: RecyclerView, count: Int) =
        assertTrue("list of $count", Server.settle { list.adapter?.itemCount == count })

    /**
     * Each call takes the next intent the activity started off Robolectric's queue, so each tap is
     * checked against its own intent.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * lastLoadedUrl reflects loadUrl calls, so this reads pages loaded by URL, not HTML handed
     * over through loadDataWithBaseURL.
     */
    private fun lastUrl(v: View, id: Int) = shadowOf(v.findViewById<WebView>(id)).lastLoadedUrl

    /**
     * The !! fails when the player view has not been given a player yet.
     */
    private fun player(v: View, id: Int): YouTubePlayer = v.findViewById<YouTubePlayerView>(id).youTubePlayer!!

    // ---- tests

    @Test
    fun directoryListsFiltersDialsAndOpensAnAuthority() {
        // The directory loads in the background, so its row count is awaited before the rows are
        // read. The first text of each row is the authority name, in server order.
        val screen = open(R.id.directoryFragment)
        val list = screen.findViewById<RecyclerView>(R.id.directoryDetailRecycler)
        settleCount(list, 2)
        assertEquals(listOf("Oxfordshire", "Kent"), rows(list).map { it.first() })

        val search = screen.findViewById<SearchView>(R.id.searchDirectory)
        // setQuery with submit set to false filters as the user types. "KEN" and "kent" both leave
        // one row, so matching ignores case, and an empty query brings both rows back.
        search.setQuery("KEN", false)
        settleCount(list, 1)
        search.setQuery("", false)
        settleCount(list, 2)
        search.setQuery("kent", false)
        settleCount(list, 1)

        // After the "kent" filter, position 0 is that authority. Its phone view starts an
        // ACTION_DIAL intent with a tel: URI built from the phone number.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.laPhone).performClick()
        started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:03000 41 11 11", it.data.toString()) }

        // Tapping the row opens the detail screen. Its recycler lists label and value pairs,
        // eleven rows for this authority, with the phone first.
        tap(list, "Kent")
        val detail = shown().requireView()
        assertTrue(shown() is DirectoryDetailFragment)
        assertEquals("Kent", detail.findViewById<TextView>(R.id.laDetailName).text.toString())
        val fields = rows(detail.findViewById(R.id.directoryDetailRecycler))
        assertEquals(listOf("Phone", "03000 41 11 11"), fields.first())
        assertEquals(listOf("Safeguarding Children", "https://www.kent.example/safeguarding"), fields.last())
        assertEquals(11, fields.size)

        // Left before the directory fails to come: the failure touches nothing.
        Server.failing { activity.openAndLeave(R.id.directoryFragment) }
        // No organisation, so the country "all", for which the server has no file: the error shows.
        RealmManager().clearDatabase()
        // With the database cleared, the rebuilt activity has no organisation. activity is
        // reassigned so that open navigates on the new instance.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val missing = open(R.id.directoryFragment)
        // The failure is reported by toast once the load settles, and the progress view is hidden
        // afterwards.
        assertTrue(Server.settle { ShadowToast.getTextOfLatestToast() == "unable to load directory" })
        assertEquals(View.GONE, missing.findViewById<View>(R.id.directoryListProgress).visibility)
    }

    /**
     * Checks the feed, opening an article, the feed chosen by login type, and article page events
     * that arrive after the article has been left.
     */
    @Test
    fun newsShowsTheFeedAndAnArticleOpensWithItsContent() {
        // News left before the feed comes: the late feed touches nothing.
        activity.openAndLeave(R.id.rssFeedFragment)
        // The news screen is opened again after the earlier openAndLeave, so this list belongs to
        // a fresh fragment.
        val list = open(R.id.rssFeedFragment).findViewById<RecyclerView>(R.id.newsFeedRecycler)
        // The feed length comes from the server, so the test only waits for a non-empty list. The
        // first row then holds the title followed by the formatted date.
        assertTrue(Server.settle { (list.adapter?.itemCount ?: 0) > 0 })
        assertEquals(listOf("Five tips for safer gaming", "06 May 2024"), rows(list).first())

        tap(list, "Five tips for safer gaming")
        assertTrue(shown() is ArticleContentFragment)
        // The article HTML reaches the WebView through loadDataWithBaseURL. page is kept so the
        // same HTML can be passed to articleWebFragment further down.
        val page = shadowOf(shown().requireView().findViewById<WebView>(R.id.articleWebview)).lastLoadDataWithBaseURL
        assertEquals("<p>Keep chat settings to friends only.</p>", page.data)

        // A parent's feed is the parents' one.
        RealmManager().clearDatabase()
        // A different entry code after clearing the database stores a new login. The next
        // MainActivity therefore requests the feed for that kind of user.
        Server.logIn("PC42")
        // Reassigned so that open and shown act on the new activity.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val parents = open(R.id.rssFeedFragment).findViewById<RecyclerView>(R.id.newsFeedRecycler)
        assertTrue(Server.settle { (parents.adapter?.itemCount ?: 0) > 0 })
        assertTrue(rows(parents).any { it.firstOrNull() == "Setting up parental controls" })

        // An article left while it still loads: its page events touch nothing.
        val web = open(R.id.articleWebFragment, "CONTENT" to page.data).findViewById<WebView>(R.id.articleWebview)
        // The activity is left first, then the captured WebView's client is called as if loading
        // finished. The test passes if that late callback throws nothing.
        activity.leave()
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
    }

    /**
     * Covers the alerts video list and its search, a channel list chosen by argument, and
     * YouTubeVideoActivity started directly with an id.
     */
    @Test
    fun videosListFilterAndPlay() {
        // The online safety videos: every channel, under a header row
        var list = open(R.id.youTubeAlertsFragment).findViewById<RecyclerView>(R.id.youTubeRecycler)
        // Waits for six adapter items before filtering. The uppercase "GAMING" then matches a
        // lowercase title, so the search ignores case.
        settleCount(list, 6)
        shown().requireView().findViewById<SearchView>(R.id.youTubeSearch).setQuery("GAMING", false)
        settleCount(list, 1)
        tap(list, "Staying safe while gaming")
        assertTrue(shown() is YouTubeVideoFragment)
        player(shown().requireView(), R.id.youTubeVideoPlayer).let {
            // The video fragment starts the tapped video at once, so the player reports the id and
            // the PLAYING state.
            assertEquals("vid002", it.videoId); assertEquals(YouTubePlayer.PLAYING, it.state)
        }

        // The school's own channel
        list = open(R.id.ourYoutubeFragment, "CHANNEL_ID" to "UCoakfield").findViewById(R.id.youTubeRecycler)
        // The CHANNEL_ID argument selects which channel's videos are listed, three here.
        settleCount(list, 3)
        tap(list, "Welcome to Oakfield Academy")
        assertEquals("vid102", player(shown().requireView(), R.id.youTubeVideoPlayer).videoId)

        // The video screen outside the main navigation (search hits, pushes)
        val intent = Intent(activity, YouTubeVideoActivity::class.java).putExtra("ID", "vid003")
        // The activity reads the video id from the "ID" extra and plays it straight away.
        val videoActivity = Robolectric.buildActivity(YouTubeVideoActivity::class.java, intent).setup().get()
        // The player view is looked up inside videoContainer of the separate activity, not in
        // MainActivity.
        val playing = player(videoActivity.findViewById(R.id.videoContainer), R.id.youTubeVideoPlayer)
        assertEquals("vid003", playing.videoId)
        assertEquals(YouTubePlayer.PLAYING, playing.state)
    }

    /**
     * Reaches the resources page through the navigation drawer and a grid screen, as a user would.
     */
    @Test
    fun discoverMoreResourcesOpensThePageUnderItsImageHeader() {
        val drawer = activity.findViewById<RecyclerView>(R.id.menuItemRecycler)
        // The drawer's adapter is set after a background load, so it is awaited before tapping.
        assertTrue(Server.settle { drawer.adapter != null })
        // Each tap both scrolls to and clicks its row, so the drawer item and then the grid item
        // are found wherever they sit in their lists.
        tap(drawer, "Discover More")
        tap(shown().requireView().findViewById(R.id.gridRecycler), "Resources")

        val page = shown().requireView()
        assertTrue(shown() is WebViewWithHeaderFragment)
        // Opened from the grid, the header shows its image and hides its title. The page is an
        // asset whose name includes the role and the region part "all".
        assertEquals(View.VISIBLE, page.findViewById<ImageView>(R.id.webHeaderImage).visibility)
        assertEquals(View.GONE, page.findViewById<TextView>(R.id.webHeaderTitle).visibility)
        assertEquals("file:///android_asset/resources_staff_all.html", lastUrl(page, R.id.headerWebView))
    }

    // ---- rules

    @Test
    fun newsPagesAppendKeepTheLastArticleAboveTheLoadingRowAndRetryAfterAFailure() {
        // Only the initial load runs while the server fails. Server.failing hands back the block's
        // RecyclerView, so the retry below runs against a working server.
        var list = Server.failing {
            open(R.id.rssFeedFragment).findViewById<RecyclerView>(R.id.newsFeedRecycler).also {
                assertTrue(Server.settle { textView(activity.window.decorView, "unable to fetch news feed") != null })
            }
        }
        // After the failure the list holds nothing, and the error row offers Retry.
        assertEquals(0, list.adapter?.itemCount ?: 0)
        // Retry is clicked through its nearest clickable ancestor, the same way tap does it.
        generateSequence(textView(activity.window.decorView, "Retry")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        // A full first page of ten: the loading row is an eleventh row, the tenth article stays an article
        settleCount(list, 11)
        // Position 9 is the tenth article. Position 10 has no text at all, which marks it as the
        // loading row.
        val firstPage = rows(list)
        assertEquals("Smart speakers at home", firstPage[9].first())
        assertEquals(emptyList<String>(), firstPage[10])

        // The screen made anew (as on rotation) shows the articles kept, and the next page follows them
        controller.recreate()
        activity = controller.get()
        // The rebuilt screen still shows eleven items, meaning the loaded articles and the loading
        // row survive the rebuild.
        list = shown().requireView().findViewById(R.id.newsFeedRecycler)
        settleCount(list, 11)

        // Scrolling down to the end asks for the next page, appended below the first
        list.scrollToPosition(0)
        // The list is laid out from the top before a scroll far past its end, which reaches the
        // last row and asks for the next page.
        idle()
        list.scrollBy(0, 100_000)
        // 10 articles plus 2 from the next page give 12. Because the count is exact and the last
        // two rows are titles, no loading row remains after this page.
        settleCount(list, 12)
        val titles = rows(list).map { it.first() }
        // The first ten titles keep their order, and the new page is appended after them.
        assertEquals(firstPage.take(10).map { it.first() }, titles.take(10))
        assertEquals(listOf("In-app purchases explained", "Online challenges and hoaxes"), titles.drop(10))
    }

    @Test
    fun directoryDetailFieldsOpenDiallerMailWebAndMap() {
        // Gson builds a Directory holding only some of its fields, so the detail screen has absent
        // values to leave out.
        val authority = Gson().fromJson(
            """{"localAuthority": "Kent", "phone": "03000 41 11 11", "email": "frontdoor@kent.example",
               "address": "Sessions House, Maidstone", "mashPhone": "03000 41 11 12", "website": "https://www.kent.example"}""",
            Directory::class.java
        )
        // The Directory object itself is passed as the DIRECTORY argument, not looked up by name.
        val list = open(R.id.directoryDetailFragment, "DIRECTORY" to authority).findViewById<RecyclerView>(R.id.directoryDetailRecycler)
        // Fields without a value are left out
        assertEquals(listOf("Phone", "Email", "Address", "Mash Phone", "Website"), rows(list).map { it.first() })

        // A tap on the Mash Phone row dials that field's own number, not the main phone number.
        tap(list, "Mash Phone")
        started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:03000 41 11 12", it.data.toString()) }

        tap(list, "Email")
        // Email goes through a chooser. The wrapped intent is ACTION_SENDTO with a mailto URI
        // whose scheme-specific part is the address.
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.let {
            assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto", it.scheme); assertEquals("frontdoor@kent.example", it.data!!.schemeSpecificPart)
        }

        // The website value is opened as it stands with ACTION_VIEW.
        tap(list, "Website")
        started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://www.kent.example", it.data.toString()) }

        // The address becomes a driving-directions query in Google Maps. It is URL-encoded, so
        // "Sessions House, Maidstone" becomes Sessions%20House%2C%20Maidstone, with %20 for each
        // space and %2C for the comma.
        tap(list, "Address")
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://www.google.com/maps/dir/?api=1&destination=Sessions%20House%2C%20Maidstone&travelmode=driving", it.data.toString())
        }
    }

    @Test
    fun webDestinationsLoadWhatTheirArgumentsName() {
        // webFragment loads its LINK argument with loadUrl unchanged.
        val teachHub = open(R.id.webFragment, "LINK" to "https://portal.example/teachhub/").findViewById<WebView>(R.id.contentWebView)
        assertEquals("https://portal.example/teachhub/", shadowOf(teachHub).lastLoadedUrl)
        // Left while the page still loads: its page events touch nothing.
        activity.leave()
        // The client is called directly after leave(), as a page finishing late would call it.
        // Nothing must throw.
        shadowOf(teachHub).webViewClient.onPageFinished(teachHub, "https://portal.example/teachhub/")
        // No link: the content site
        assertEquals("https://content.example/", lastUrl(open(R.id.webViewFragment), R.id.contentWebView))

        // With a TITLE argument, the header shows the title and hides the image, the reverse of
        // the Discover More page.
        var page = open(R.id.webViewWithHeaderFragment, "TITLE" to "Instagram", "LINK" to "https://www.instagram.com/oakfieldacademy")
        assertEquals("https://www.instagram.com/oakfieldacademy", lastUrl(page, R.id.headerWebView))
        assertEquals("Instagram", page.findViewById<TextView>(R.id.webHeaderTitle).text.toString())
        assertEquals(View.GONE, page.findViewById<ImageView>(R.id.webHeaderImage).visibility)

        page = open(R.id.webViewWithVideoFragment, "VIDEO_ID" to "wel123", "LINK" to "welcome_all.html", "TITLE" to "Welcome")
        assertEquals("file:///android_asset/welcome_all.html", lastUrl(page, R.id.sWebView))
        player(page, R.id.hVideo).let { assertEquals("wel123", it.videoId); assertEquals(YouTubePlayer.VIDEO_CUED, it.state) }

        // The loaded URL carries the handle without its leading @.
        assertEquals("https://twitter.com/OakfieldAcademy",
            lastUrl(open(R.id.twitterFragment, "HANDLE" to "@OakfieldAcademy"), R.id.twitterWebView))
    }
}
