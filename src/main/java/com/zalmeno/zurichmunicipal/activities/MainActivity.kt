/*
 * Hosts the main screen: a navigation drawer whose menu is built from the stored login response
 * and bundled JSON course files, next to a navigation host where menu choices open their screens.
 * onCreate reads the login into fields, fills the drawer header, subscribes to push topics and
 * routes any notification the launching intent carries. It then builds the menu list on an IO
 * coroutine and hands it to the drawer's RecyclerView on the main thread. Taps come back through
 * the adapter's callback and are sent by item type to navigation destinations, with a Bundle
 * carrying links, titles or child items.
 */
package com.zalmeno.zurichmunicipal.activities

import android.os.Bundle
import android.util.Log
import android.webkit.URLUtil
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.zalmeno.zurichmunicipal.PromptController
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.adapters.NavigationDrawerAdapter
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.firebase.FirebaseTopicManager
import com.zalmeno.zurichmunicipal.firebase.MyFirebaseMessagingService
import com.zalmeno.zurichmunicipal.firebase.NotificationRouter
import com.zalmeno.zurichmunicipal.models.app.App
import com.zalmeno.zurichmunicipal.models.coursemodels.Course
import com.zalmeno.zurichmunicipal.models.coursemodels.Header
import com.zalmeno.zurichmunicipal.models.coursemodels.Img
import com.zalmeno.zurichmunicipal.models.menuitemmodels.ActivateFeatureMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.BaseMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.ConfidenceTestMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.ContactSchoolMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.CourseMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.CovidMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.DigitalTestMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.DiscoverMoreMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.EmailUsMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.GeneralMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.GeneralMenuItemType
import com.zalmeno.zurichmunicipal.models.menuitemmodels.GroupsMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.HeaderType
import com.zalmeno.zurichmunicipal.models.menuitemmodels.HelpMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.HubspotMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.MenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.OurYoutubeMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.RssFeedMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.SafetyCenterMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.SchoolFeedMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.SurveyMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.TwitterMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.WebMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.YoutubeMenuItem
import com.zalmeno.zurichmunicipal.utilities.CovidLinkHelper
import com.zalmeno.zurichmunicipal.utilities.ImageHelper
import com.zalmeno.zurichmunicipal.utilities.RegionalisationHelper
import com.zalmeno.zurichmunicipal.utilities.jsonutils.JsonUtil
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class MainActivity : BaseActivity() {

    /**
     * Read from the store on first access, which is in onCreate, and kept for the activity's life.
     * It is null when no login is stored, and its uses here go through safe calls with fallbacks.
     */
    private val loginResponse by lazy {
        RealmManager().getLastLoginResponse()
    }
    private lateinit var navController: NavController
    /**
     * Fallback phone number. It is used when the organisation has no telephone and when
     * schoolPolicy is missing, and callSchoolNumber compares against it to tell a school's own
     * number from the fallback.
     */
    private val saferSchoolsNumber = "+44 (0) 1234 567 890"

    private lateinit var organisationName: String
    /**
     * Matched with case-insensitive contains checks for "parent/carer", "parent", "pupil" and
     * "staff", so one role name can match more than one of these checks.
     */
    lateinit var role: String
    private lateinit var organisationEmail: String
    lateinit var secondaryHeader: String
    private lateinit var ourInstagram: String
    private lateinit var ourTwitter: String
    private lateinit var ourVideos: String
    private lateinit var ourFacebook: String
    /**
     * Lower-cased with spaces turned into underscores, so "Northern Ireland" becomes
     * "northern_ireland", or "all" without a login. Menu building hides some items when it
     * contains "ireland" and passes it to the regionalisation and COVID link helpers.
     */
    lateinit var country: String
    private lateinit var phoneNumber: String

    private lateinit var newsFeedUrl: String
    private lateinit var calendarFeedUrl: String
    private lateinit var reportAbsenceEmail: String
    private var reportConcernEmail: String? = null

    /**
     * Filled only by setUpMenuItemList: one entry for each matching course role section whose
     * course file has a test title. The contents are then copied into the Digital Tests header;
     * the confidence list below feeds Quick Quizzes the same way.
     */
    private val digitalTestMenuItems: MutableList<DigitalTestMenuItem> = mutableListOf()
    private val confidenceTestMenuItems: MutableList<ConfidenceTestMenuItem> = mutableListOf()

    /**
     * onPostCreate runs after the system restores instance state, so syncing the toggle here makes
     * the icon match the drawer's restored open or closed state.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setUpHamburgerIcon()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Role and country are set before the content view, since the screens the system restores
        // with it read them as their views are made.
        // With no stored role, the menu is built as for secondary staff.
        role = loginResponse?.user?.role?.name ?: "Staff - Secondary"
        // Example: countryName "Republic of Ireland" gives "republic_of_ireland", which later
        // counts as Irish because it contains "ireland".
        country = loginResponse?.organisation?.countryName?.toLowerCase(Locale.ENGLISH)?.replace(" ", "_") ?: "all"
        setContentView(R.layout.activity_main)
        // drawer_layout and toolbar are synthetic view lookups, so this must come after
        // setContentView.
        setUpHamburgerIcon()
        setSupportActionBar(toolbar)

        // Logs the token only once Firebase delivers it; nothing else here waits on it.
        logFirebaseToken()

        // Every drawer navigation and the notification routing below go through this controller,
        // so it must be set before routeNotifications runs.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        // Missing organisation values become empty strings, which the later isNotEmpty and
        // isValidUrl checks treat as "feature not set up".
        organisationName = loginResponse?.organisation?.name ?: ""
        val primaryHeaderImage = loginResponse?.organisation?.schoolPrimaryHeaderUrl
        organisationEmail = loginResponse?.organisation?.organisationEmail ?: ""
        ourInstagram = loginResponse?.organisation?.instagramUrl ?: ""
        ourTwitter = loginResponse?.organisation?.twitterId ?: ""
        ourVideos = loginResponse?.organisation?.youtubeChannelId ?: ""
        ourFacebook = loginResponse?.organisation?.facebookUrl ?: ""
        // Unlike its neighbours, the phone number falls back to saferSchoolsNumber rather than to
        // an empty string.
        phoneNumber = loginResponse?.organisation?.address?.tel ?: saferSchoolsNumber
        secondaryHeader = loginResponse?.organisation?.schoolSecondaryHeaderHeader ?: ""

        // Gets the possibly-null login response; topic subscription is left to
        // FirebaseTopicManager.
        val firebaseTopicManager = FirebaseTopicManager(loginResponse)
        firebaseTopicManager.subscribeToTopics()

        // Header text and image are set at once, while the menu list fills in later from the
        // coroutine.
        setHeaderDetails(organisationName, role, primaryHeaderImage)
        // Prompts are built from resources only the first time, while none are stored.
        if (RealmManager().getPrompts() == null) PromptController(this, this).initPrompts(resources)
        // The feed URLs are assigned before routeNotifications, which passes both to the
        // notification router.
        newsFeedUrl = loginResponse?.organisation?.news_url ?: ""
        calendarFeedUrl = loginResponse?.organisation?.calendar_url ?: ""
        reportAbsenceEmail = loginResponse?.organisation?.absenceEmail ?: ""
        reportConcernEmail = loginResponse?.organisation?.reportConcernEmail ?: ""

        // A notification that launched the activity carries its payload under "DATA". When
        // present, it is routed now, after navController and the feed URLs are ready.
        val notificationData = intent.getParcelableExtra<MyFirebaseMessagingService.NotificationData>("DATA")
        if (notificationData != null) {
            routeNotifications(notificationData)
        }

        // Menu building reads and parses raw JSON resources, so it runs on the IO dispatcher. It
        // is launched only after every field above is assigned, because setUpMenuItemList reads
        // them, and is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher, so any exception from reading or parsing the JSON
            // resources is thrown inside this coroutine.
            val listToSet = setUpMenuItemList()
            // Switches itself to the main thread before touching the RecyclerView.
            setUpMenuItems(listToSet)
        }
    }

    /**
     * Shows the organisation name and role, then loads the header image with Glide. A valid URL
     * loads with a spinner placeholder and falls back to a bundled drawable on error. Otherwise,
     * including a null URL, for which URLUtil.isValidUrl returns false, the bundled drawable loads
     * directly. ImageHelper.getCorrectHeader picks that drawable's name from isPrimary, and
     * getIdentifier resolves it to an id.
     */
    private fun setHeaderDetails(organisationName: String, role: String, orgImageUrl: String?) {
        userOrg.text = organisationName
        userRole.text = role
        if (URLUtil.isValidUrl(orgImageUrl)) {
            // Spinner shown in headerImage until the remote image arrives or fails.
            val loading = CircularProgressDrawable(this)
            loading.strokeWidth = 5f
            loading.centerRadius = 30f
            loading.start()
            Glide.with(this)
                .load(orgImageUrl)
                .apply(
                    RequestOptions()
                        .placeholder(loading)
                        .error(
                            resources.getIdentifier(
                                ImageHelper.getCorrectHeader(loginResponse?.organisation?.isPrimary),
                                "drawable",
                                packageName
                            )
                        )
                )
                .into(headerImage)
        } else {
            // getIdentifier returns 0 when no drawable has the returned name.
            Glide.with(this)
                .load(
                    resources.getIdentifier(
                        ImageHelper.getCorrectHeader(loginResponse?.organisation?.isPrimary),
                        "drawable",
                        packageName
                    )
                )
                .into(headerImage)
        }
    }

    /**
     * Decides between a working feed and an "activate this feature" prompt. A valid url gives a
     * SchoolFeedMenuItem opening link. Anything else gives an ActivateFeatureMenuItem showing
     * featureTitle, featureText and animationFile. Only url is validated; callers here pass the
     * same string as url and link. Example: newsFeedUrl "" yields the "Your News" activation
     * prompt.
     */
    private fun checkUrlAndReturnCorrectTypeActivate(
        url: String,
        title: String,
        colour: String,
        iconName: String,
        link: String,
        featureTitle: String = "",
        featureText: String = "",
        animationFile: String = ""
    ): BaseMenuItem {
        return if (URLUtil.isValidUrl(url)) {
            SchoolFeedMenuItem(title, colour, iconName, link)
        } else {
            ActivateFeatureMenuItem(title, colour, iconName, featureTitle, featureText, animationFile)
        }
    }

    /**
     * Builds the whole drawer list and returns its top-level entries, in the order they are added.
     * It opens raw resources and parses JSON with Gson, which is why it runs off the main thread.
     * It reads the fields set in onCreate and appends to the two test lists as a side effect.
     * Courses come from the "app" raw resource parsed into App, and each matching role section's
     * own course file is parsed as well.
     */
    private fun setUpMenuItemList(): List<BaseMenuItem> {

        val fileId = JsonUtil.getRawResourceByName("app", resources, this)
        val inputStream = resources.openRawResource(fileId)
        val jsonString = JsonUtil.jsonFileToString(inputStream)
        val gson = Gson()
        val data = gson.fromJson(jsonString, App::class.java)
        // Reads the login again instead of using the lazy field. The local role shadows the field:
        // a bare role below means this local, and this.role means the field. Both use the same
        // fallback.
        val loginResponse = RealmManager().getLastLoginResponse()
        val role = loginResponse?.user?.role?.name ?: "Staff - Secondary"
        // Without a stored policy this is the phone number, which is not a valid URL. The Policies
        // entry then becomes an activation prompt.
        val schoolPolicy = loginResponse?.organisation?.schoolPolicy ?: saferSchoolsNumber
        val matUrl = loginResponse?.organisation?.matUrl
        val leaUrl = loginResponse?.organisation?.leaUrl

        val menuItems = mutableListOf<BaseMenuItem>()
        // Always first. handleMenuItemClicked opens the notification screen for ALERTS without
        // reading this item's link.
        menuItems.add(
            MenuItem(
                "Alerts",
                "#e5007d",
                HeaderType.ALERTS,
                null,
                "https://portal.example/teachhub/",
                "icon_alerts"
            )
        )

        // Added now so it stays second in the drawer. Its children are filled further down, after
        // the course loop, and they still show because the list holds this same object.
        val newsHubMenuItem = MenuItem("News Hub", "#00AFEA", HeaderType.NEWS, null, null, "icon_news")
        menuItems.add(newsHubMenuItem)

        // Calendar appears only when the organisation's calendar feed is a valid URL.
        if (URLUtil.isValidUrl(calendarFeedUrl)) {
            menuItems.add(
                WebMenuItem("Calendar", "#00A03B", "ic_icon_calendar", HeaderType.WEB, calendarFeedUrl)
            )
        }

        // Report Absence needs both a parent/carer role and an absence email.
        if (this.role.contains("parent/carer", ignoreCase = true)) {
            if (reportAbsenceEmail.isNotEmpty()) {
                val reportAbsenceMenu = MenuItem(
                    "Report Absence",
                    "#e5007d",
                    HeaderType.ABSENCE,
                    null,
                    null,
                    "ic_icon_report_absence"
                )
                menuItems.add(
                    reportAbsenceMenu
                )
            }
        }

        //COURSES

        val onlineSafetyMenuItem =
            MenuItem("Online Safety", "#00A03B", HeaderType.COURSES, null, null, "icon_lightbulb")
        // Online Safety is always added. Professional Development, Risk Curriculum and Stories are
        // added later, and only if the loop gives them children.
        menuItems.add(onlineSafetyMenuItem)

        val professionalDevelopment =
            MenuItem("Professional Development", "#F9BD00", HeaderType.COURSES)

        val stories =
            MenuItem("Stories", "#E5007D", HeaderType.COURSES)

        val riskCurriculumModules =
            MenuItem("Risk Curriculum", "#00AFEA", HeaderType.COURSES)


        // Only the first module's role sections decide whether a course appears and which file it
        // uses, and the role must match exactly. A course with two matching sections is processed
        // twice.
        for (course in data.courses) {
            for (roleSection in course.modules[0].roleSections) {
                if (roleSection.role == role) {
                    // Only Digital Safety entries pass releaseDate, taken from the app JSON's
                    // subGroup.
                    if (course.subGroup == "Digital Safety") {
                        onlineSafetyMenuItem.children.add(
                            CourseMenuItem(
                                course.name,
                                course.accentColor,
                                course.icon,
                                roleSection.file,
                                course.isComingSoon,
                                course.releaseDate
                            )
                        )
                    }

                    // The role section's file name without ".json" names a raw resource; for
                    // example, "intro.json" looks up raw resource "intro". It is parsed for every
                    // match because the Professional Development check and the test titles come
                    // from this course file, not from the app JSON entry.
                    val courseFileId = JsonUtil.getRawResourceByName(
                        roleSection.file.removeSuffix(".json"),
                        resources,
                        this
                    )
                    val fileInputStream = resources.openRawResource(courseFileId)
                    val fileJson = JsonUtil.jsonFileToString(fileInputStream)
                    val courseData = Gson().fromJson(fileJson, Course::class.java)
                    // This check reads subGroup from the course file (courseData), while the
                    // Digital Safety and Stories checks read it from the app JSON entry (course).
                    if (courseData.subGroup == "Professional Development") {
                        professionalDevelopment.children.add(
                            CourseMenuItem(
                                course.name,
                                course.accentColor,
                                course.icon,
                                roleSection.file,
                                course.isComingSoon
                            )
                        )
                    }

                    if (course.subGroup == "Stories") {
                        stories.children.add(
                            CourseMenuItem(
                                course.name,
                                course.accentColor,
                                course.icon,
                                roleSection.file,
                                course.isComingSoon
                            )
                        )
                    }

                    // Risk Curriculum membership is decided by these five exact course names, not
                    // by subGroup.
                    if (course.name == "Guide to Risk" || course.name == "Protecting Assets"
                        || course.name == "Protecting Reputations"
                        || course.name == "Managing Incidents"
                        || course.name == "Protecting People"
                    ) {
                        riskCurriculumModules.children.add(
                            CourseMenuItem(
                                course.name,
                                course.accentColor,
                                course.icon,
                                roleSection.file
                            )
                        )
                    }

                    // Both null and empty titles are skipped. Each added quiz carries the course's
                    // own questions list.
                    if (courseData.confidenceTestTitle != "" && courseData.confidenceTestTitle != null) {

                        val confidenceMenuItem = ConfidenceTestMenuItem(
                            courseData.confidenceTestTitle,
                            course.accentColor,
                            course.icon,
                            courseData.questions
                        )

                        confidenceTestMenuItems.add(confidenceMenuItem)
                    }

                    // Unlike the confidence test, the digital test keeps the whole parsed course
                    // along with its questions.
                    if (courseData.digitalTestTitle != "" && courseData.digitalTestTitle != null) {

                        val digitalTestMenuItem =
                            DigitalTestMenuItem(
                                courseData,
                                courseData.digitalTestTitle,
                                course.accentColor,
                                course.icon,
                                courseData.questions
                            )

                        digitalTestMenuItems.add(
                            digitalTestMenuItem
                        )
                    }
                }
            }
        }
        // Appended after the loop, so it follows all course entries under Online Safety.
        onlineSafetyMenuItem.children.add(
            SafetyCenterMenuItem(
                "Online Safety Centre",
                "#00afea",
                "icon_shield_tick",
                "https://centre.example/"
            )
        )

        // Each help file whose role matches adds one Online Safety Help item.
        // RegionalisationHelper picks its page from the file name and country.
        for (item in data.helpFiles) {
            if (item.role == role) {
                onlineSafetyMenuItem.children.add(
                    HelpMenuItem(
                        "Online Safety Help",
                        "#E30613",
                        "icon_help",
                        RegionalisationHelper.getHelpFile(item.file, country)
                    )
                )
            }
        }
        // Added only when the loop found at least one Professional Development course. It then
        // sits right after Online Safety.
        if (professionalDevelopment.children.size > 0) {
            menuItems.add(professionalDevelopment)
        }



        //NEWS HUB ITEMS
        newsHubMenuItem.children.add(
            checkUrlAndReturnCorrectTypeActivate(
                newsFeedUrl,
                "News",
                "#00AFEA",
                "icon_news",
                newsFeedUrl,
                "Your News",
                "To activate this feature and display your school news please contact a member of our Northwind Team\nCall: +44 (0) 1234 567 890\nEmail: support@mail.example\n Live chat: www.portal.example",
                "news_animation.json"
            )
        )

        // Pupils get no COVID item. The link is chosen from country and the role field.
        if (!role.contains("pupil", ignoreCase = true)) {
            newsHubMenuItem.children.add(
                SchoolFeedMenuItem(
                    "COVID-19 Updates",
                    "#E30613",
                    "ic_icon_virus",
                    CovidLinkHelper.getCovidLink(country, this.role)
                )
            )
        }

        // Group Messages opens the groups list through the GroupsMenuItem branch of
        // menuItemClicked.
        newsHubMenuItem.children.add(GroupsMenuItem("Group Messages", "#00A03B", "icon_groups"))

        newsHubMenuItem.children.add(
            RssFeedMenuItem("Online Safety News", "#E5007D", "icon_arrow_up", "")
        )

        newsHubMenuItem.children.add(
            YoutubeMenuItem("Online Safety Videos", "#F9BD00", "icon_video_hub", "")
        )


        // Goes through the same valid-URL test as News, so a missing or non-URL policy shows the
        // "Policies" activation prompt.
        newsHubMenuItem.children.add(
            checkUrlAndReturnCorrectTypeActivate(
                schoolPolicy,
                "Policies",
                "#00AFEA",
                "icon_policies",
                schoolPolicy,
                "Policies",
                "To activate this feature and display your school policies please contact a member of our Northwind Team\nCall: +44 (0) 1234 567 890\nEmail: support@mail.example\nLive chat: www.portal.example",
                "policies_animation.json"
            )
        )

        newsHubMenuItem.children.add(SurveyMenuItem("Surveys", "#E5007D", "icon_digital_footprint"))

        // Each social entry needs its organisation value set and a role that does not contain
        // "pupil".
        if (ourFacebook.isNotEmpty()) {
            if (!role.contains("pupil", ignoreCase = true)) {
                newsHubMenuItem.children.add(
                    GeneralMenuItem(
                        "Facebook",
                        "#e5007d",
                        "ic_icon_facebook",
                        ourFacebook,
                        type = GeneralMenuItemType.INSTAGRAM
                    )
                )
            }
        }

        if (ourTwitter.isNotEmpty()) {
            if (!role.contains("pupil", ignoreCase = true)) {
                newsHubMenuItem.children.add(
                    TwitterMenuItem(
                        "Twitter",
                        "#03A9F4",
                        "icon_twitter",
                        ourTwitter
                    )
                )
            }
        }

        if (ourInstagram.isNotEmpty()) {
            if (!role.contains("pupil", ignoreCase = true)) {
                newsHubMenuItem.children.add(
                    GeneralMenuItem(
                        "Instagram",
                        "#f9bd00",
                        "ic_icon_instagram",
                        ourInstagram,
                        type = GeneralMenuItemType.INSTAGRAM
                    )
                )
            }
        }

        if (ourVideos.isNotEmpty()) {
            if (!role.contains("pupil", ignoreCase = true)) {
                newsHubMenuItem.children.add(OurYoutubeMenuItem("Videos", "#00a03b", "ic_icon_our_video", ourVideos))
            }
        }

        // isValidUrl returns false for null, so the !! only runs on a non-null leaUrl. LA News is
        // also left out for Irish countries.
        if (URLUtil.isValidUrl(leaUrl)) {
            if (!country.contains("ireland")) {
                newsHubMenuItem.children.add(
                    SchoolFeedMenuItem(
                        "LA NEWS",
                        "#00AFEA",
                        "ic_icon_calendar",
                        leaUrl!!
                    )
                )
            }
        }
        // A valid MAT URL adds MAT News here and again under Discover More.
        if (URLUtil.isValidUrl(matUrl)) {
            newsHubMenuItem.children.add(
                SchoolFeedMenuItem(
                    "MAT News",
                    "#E5007D",
                    "icon_news",
                    matUrl!!
                )
            )
        }


        // Pupils, and parents whose school has its own number, call the school; everyone else calls the support line
        val callSchoolNumber = if (phoneNumber.isNotBlank()){
            // Example: a parent with school number "028 1234" gets that number. A parent whose
            // school has no number, or a member of staff, gets saferSchoolsNumber.
            if ((this.role.contains("pupil", ignoreCase = true)) ||
                (this.role.contains("parent", ignoreCase = true) && phoneNumber != saferSchoolsNumber)
            ) {
                // phoneNumber is blank only when the stored telephone is blank, because a missing
                // one already falls back to saferSchoolsNumber. A pupil without a school number
                // therefore still gets the fallback.
                phoneNumber
            } else saferSchoolsNumber
        } else saferSchoolsNumber

        // The email entry, when present, appears both here and under Discover More.
        if (organisationEmail.isNotEmpty()) {
            newsHubMenuItem.children.add(
                EmailUsMenuItem(
                    "Email",
                    "#00A03B",
                    "ic_icon_email",
                    organisationEmail
                )
            )
        }

        // Risk Curriculum and Stories are added only when non-empty, after Professional
        // Development and before the quiz and test headers.
        if (riskCurriculumModules.children.size > 0) {
            menuItems.add(riskCurriculumModules)
        }
        if (stories.children.size > 0) {
            menuItems.add(stories)
        }

        val quickQuizzesMenuItem = MenuItem(
            "Quick Quizzes", "#00A03B",
            HeaderType.QUIZZES, null, null, "icon_confidence_test"
        )
        // Quick Quizzes and Digital Tests are always added, even when no course gave them a test.
        // Tapping an empty one opens an empty grid.
        menuItems.add(quickQuizzesMenuItem)
        quickQuizzesMenuItem.children.addAll(confidenceTestMenuItems)

        val digitalTestsMenuItem = MenuItem(
            "Digital Tests", "#E5007D",
            HeaderType.TESTS, null, null, "icon_digital_certificate"
        )
        menuItems.add(digitalTestsMenuItem)
        digitalTestsMenuItem.children.addAll(digitalTestMenuItems)

        // Checked against the role field, so "parent/carer" roles get Home Learning Hub. A role
        // containing "staff" also gets Teach Hub below.
        if (this.role.contains("parent/carer", ignoreCase = true)){
            menuItems.add(
                    WebMenuItem(
                            "Home Learning Hub",
                            "#f9bd00",
                            "ic_icon_home_learning_hub",
                            HeaderType.WEB,
                            "https://portal.example/home-learning-hub"
                    )
            )
        }

        if (this.role.contains("staff", ignoreCase = true)){
            menuItems.add(
                WebMenuItem(
                    "Teach Hub",
                    "#e5007d",
                    "ic_icon_teach_hub",
                    HeaderType.WEB,
                    "https://portal.example/teachhub/"
                )
            )
        }

        // Discover More is always present. Its entries are DiscoverMoreMenuItem pages with
        // headers, plus the Call, Email and MAT items.
        val discoverMoreMenuItem =
            MenuItem("Discover More", "#00AFEA", HeaderType.GENERAL)
        menuItems.add(discoverMoreMenuItem)

        // The welcome page file and its header video id are both picked by country.
        discoverMoreMenuItem.children.add(
            DiscoverMoreMenuItem(
                "Welcome",
                "#29235c",
                "icon_welcome",
                RegionalisationHelper.getWelcomeFile(country),
                false,
                Header(Img(), RegionalisationHelper.getWelcomeVideoId(country))
            )
        )
        // The resources page depends on both the role field and country.
        discoverMoreMenuItem.children.add(
            DiscoverMoreMenuItem(
                "Resources",
                "#E5007D",
                "icon_books",
                RegionalisationHelper.getResourcesFile(this.role, country),
                false,
                Header(Img("header_resources"))
            )
        )
        // Call uses the number chosen above: the school's own for pupils and for parents with a
        // real school number, otherwise the fallback.
        discoverMoreMenuItem.children.add(
            ContactSchoolMenuItem(
                "Call",
                "#f9bd00",
                "icon_contact",
                callSchoolNumber
            )
        )

        if (organisationEmail.isNotEmpty()) {
            discoverMoreMenuItem.children.add(
                EmailUsMenuItem(
                    "Email",
                    "#00A03B",
                    "ic_icon_email",
                    organisationEmail
                )
            )
        }

        if (URLUtil.isValidUrl(matUrl)) {
            discoverMoreMenuItem.children.add(
                SchoolFeedMenuItem(
                    "MAT News",
                    "#E5007D",
                    "icon_calendar",
                    matUrl!!
                )
            )
        }
        // The next three "about" pages and LA Directory are left out when country contains
        // "ireland"; the Fabrikam Partners page is always added.
        if (!country.contains("ireland")) {
            discoverMoreMenuItem.children.add(
                DiscoverMoreMenuItem(
                    "Northwind",
                    "#29235c",
                    "ic_safer_schools_shield_white",
                    "about_saferschools.html",
                    false,
                    Header(Img("about_safer_schools"))
                )
            )
        }

        if (!country.contains("ireland")) {
            discoverMoreMenuItem.children.add(
                DiscoverMoreMenuItem(
                    "Contoso Cover",
                    "#003399",
                    "ic_icon_zm",
                    "about_zurichmunicipal.html",
                    false,
                    Header(Img("about_zurich_municipal"))
                )
            )
        }


        discoverMoreMenuItem.children.add(
            DiscoverMoreMenuItem(
                "Fabrikam Partners",
                "#00afea",
                "ic_icon_isg",
                "about_isg.html",
                false,
                Header(Img("about_isg"))
            )
        )
        if (!country.contains("ireland")) {
            discoverMoreMenuItem.children.add(
                DiscoverMoreMenuItem(
                    "Contoso Holdings",
                    "#003399",
                    "ic_icon_zurich",
                    "about_zurichuk.html",
                    false,
                    Header(Img("about_zurich_uk"))
                )
            )
        }
        // LA Directory is shown only to roles without "pupil" outside Irish countries, and passes
        // an empty link.
        if (!role.contains("pupil", ignoreCase = true)) {
            if (!country.contains("ireland")) {
                discoverMoreMenuItem.children.add(
                    GeneralMenuItem(
                        "LA Directory",
                        "#00A03B",
                        "ic_icon_la_directory",
                        "",
                        type = GeneralMenuItemType.LA_DIRECTORY
                    )
                )
            }
        }

        // Added at top level, so its tap reaches menuItemClicked and opens the HubSpot form
        // screen.
        menuItems.add(
            HubspotMenuItem(
                "Technical Support Form",
                "#E30613",
                "ic_icon_help"
            )
        )

        // A plain BaseMenuItem closes the list. It is neither MenuItem nor any type
        // menuItemClicked checks, so tapping it has no effect here.
        menuItems.add(BaseMenuItem())

        return menuItems
    }

    /**
     * Links the drawer to the toolbar's hamburger icon. The toggle registers as a drawer listener
     * so the icon follows the drawer as it slides. It runs from both onCreate and onPostCreate,
     * and each call creates and adds a new toggle.
     */
    private fun setUpHamburgerIcon() {
        val drawerToggle = ActionBarDrawerToggle(
            this,
            drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(drawerToggle)

        // Synchronise the state of the drawer indicator/affordance with the linked nav drawer
        drawerToggle.syncState()
    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Switches to the main thread because the RecyclerView can only be changed there. The click
     * callback is attached to the same adapter that is installed.
     */
    private suspend fun setUpMenuItems(menuItemList: List<BaseMenuItem>) {
        withContext(Dispatchers.Main) {
            val adapter = NavigationDrawerAdapter(menuItemList, this@MainActivity)
            val linearLayoutManager = LinearLayoutManager(this@MainActivity)
            menuItemRecycler.layoutManager = linearLayoutManager
            menuItemRecycler.adapter = adapter
            registerMenuClickListener(adapter)
        }
    }


    /**
     * Top-level headers (MenuItem) go straight to handleMenuItemClicked. Everything else goes
     * through menuItemClicked.
     */
    private fun registerMenuClickListener(navigationDrawerAdapter: NavigationDrawerAdapter) {
        navigationDrawerAdapter.onItemClick = {
            if (it is MenuItem) {
                handleMenuItemClicked(it)
            } else {
                menuItemClicked(it)
            }
        }
    }

    /**
     * The success listener is scoped to this activity, so the Tasks API drops it when the activity
     * stops.
     */
    private fun logFirebaseToken() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(this, OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                val newToken = instanceIdResult.token
                Log.d("newToken", newToken)
            })
    }

    /**
     * Sends a tapped item to its screen by runtime type, testing in the order written. An item
     * matching more than one check takes the first branch, and items matching none are ignored.
     * Each branch closes the drawer before navigating, except the COVID one, which waits for the
     * dialog.
     */
    private fun menuItemClicked(item: BaseMenuItem) {
        if (item is MenuItem) {
            handleMenuItemClicked(item)
        } else if (item is WebMenuItem) {
            handleMenuItemClicked(item)
        } else if (item is SurveyMenuItem) {
            drawer_layout.closeDrawer(GravityCompat.START)
            val bundle = Bundle()
            NavigationUtil.openFragmentWithBundle(R.id.surveyListFragment, bundle, navController)
        } else if (item is CovidMenuItem) {
            // Navigation waits for the user to confirm the dialog.
            showCovidDialog(item)
        } else if (item is GroupsMenuItem) {
            drawer_layout.closeDrawer(GravityCompat.START)
            val bundle = Bundle()
            NavigationUtil.openFragmentWithBundle(R.id.groupsListFragment, bundle, navController)
        } else if (item is HubspotMenuItem) {
            drawer_layout.closeDrawer(GravityCompat.START)
            val bundle = Bundle()
            NavigationUtil.openFragmentWithBundle(R.id.hubspotFragment, bundle, navController)
        } else if (item is SafetyCenterMenuItem) {
            drawer_layout.closeDrawer(GravityCompat.START)
            val bundle = Bundle()
            // The web screen reads its address from "LINK"; the help screen below also reads
            // "TITLE".
            bundle.putString("LINK", item.link)
            NavigationUtil.openFragmentWithBundle(R.id.webFragment, bundle, navController)
        } else if (item is HelpMenuItem) {
            drawer_layout.closeDrawer(GravityCompat.START)
            val bundle = Bundle()
            bundle.putString("TITLE", item.name)
            bundle.putString("LINK", item.helpPage)
            NavigationUtil.openFragmentWithBundle(R.id.helpFragment, bundle, navController)
        }
    }

    /**
     * Closes the drawer, then navigates. A WebMenuItem opens the web screen only for
     * HeaderType.WEB; other types just close the drawer. For a MenuItem, ALERTS, ABSENCE and
     * REPORT_CONCERN open their own screens with an empty bundle. Any other header opens the grid
     * with its children. WebMenuItem is tested first, so an item that is both goes the web way.
     */
    private fun handleMenuItemClicked(item: BaseMenuItem) {
        drawer_layout.closeDrawer(GravityCompat.START)
        val bundle = Bundle()
        if (item is WebMenuItem) {
            when (item.type) {
                HeaderType.WEB -> {
                    bundle.putString("LINK", item.link)
                    NavigationUtil.openFragmentWithBundle(R.id.webFragment, bundle, navController)
                }
                else -> {
                }
            }
        } else if (item is MenuItem) {
            when (item.type) {
                HeaderType.ALERTS -> {
                    NavigationUtil.openFragmentWithBundle(R.id.notificationFragment, bundle, navController)
                }
                HeaderType.ABSENCE -> {
                    NavigationUtil.openFragmentWithBundle(R.id.reportAbsenceFragment, bundle, navController)
                }
                HeaderType.REPORT_CONCERN -> {
                    NavigationUtil.openFragmentWithBundle(R.id.reportConcernFragment, bundle, navController)
                }
                else -> {
                    // Bundle only accepts an ArrayList of Parcelables, so the children are copied
                    // into one. The grid gets the list as it was at tap time.
                    bundle.putParcelableArrayList("ITEMS", ArrayList(item.children))
                    NavigationUtil.openFragmentWithBundle(R.id.gridMenu, bundle, navController)
                }
            }
        }
    }

    /**
     * Asks for acknowledgement before opening the COVID link in the web screen. Only the Ok button
     * navigates; dismissing the dialog leaves the drawer as it was.
     */
    private fun showCovidDialog(item: CovidMenuItem) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Covid 19 Update")
        dialogBuilder.setMessage("This information is provided to you by government")
        dialogBuilder.setPositiveButton("Ok") { _, _ ->
            drawer_layout.closeDrawer(GravityCompat.START)
            val bundle = Bundle()
            bundle.putString("TITLE", item.name)
            bundle.putString("LINK", item.link)
            NavigationUtil.openFragmentWithBundle(R.id.webFragment, bundle, navController)
        }
        dialogBuilder.create().show()
    }

    /**
     * Passes the feed URLs and the login's roleString to NotificationRouter, falling back to the
     * staff role when no login is stored. This role comes from roleString, not from the role field
     * set in onCreate.
     */
    private fun routeNotifications(notificationData: MyFirebaseMessagingService.NotificationData) {
        val notificationRouter = NotificationRouter()
        notificationRouter.openDestinationFromNotification(
            notificationData,
            navController,
            newsFeedUrl,
            calendarFeedUrl,
            this,
            loginResponse?.roleString ?: "Staff - Secondary"
        )
    }

    /**
     * Shows an information dialog whose single button only dismisses it.
     */
    private fun showTestingDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Absence Report Testing")
        dialogBuilder.setMessage("This is a test build available to open beta members. Contact alex@mail.example or sam@mail.example with any bug reports, thank you.")
        dialogBuilder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = dialogBuilder.create()
        dialog.show()
    }
}
