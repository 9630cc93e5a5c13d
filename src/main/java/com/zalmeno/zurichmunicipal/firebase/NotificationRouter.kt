/*
 * Routes a push-notification payload to a screen in the app. openDestinationFromNotification first
 * looks for an indexed content page keyed on the last two segments of the payload's path, in the
 * background. It then matches the text after "//" in that path against keywords to open a fragment
 * through the NavController, start an activity, or clear the database and go back to organisation
 * selection. For the test destinations, the course name in the path and the user's role pick a raw
 * JSON course resource, and its questions value is passed on. The content-page lookup and the
 * keyword routing are independent, so one notification can trigger both.
 */
package com.zalmeno.zurichmunicipal.firebase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.navigation.NavController
import com.google.gson.Gson
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.ContentSearchResult
import com.zalmeno.zurichmunicipal.activities.SelectOrganisationActivity
import com.zalmeno.zurichmunicipal.activities.YouTubeVideoActivity
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.coursemodels.Course
import com.zalmeno.zurichmunicipal.utilities.jsonutils.CourseContentIndexer
import com.zalmeno.zurichmunicipal.utilities.jsonutils.JsonUtil
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil
import java.net.URLDecoder
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps no state; each call builds its own Bundle, Intents and helpers.
 */
class NotificationRouter {

    /**
     * The default feed URLs are empty strings, so the webview branches that use them pass ""
     * unless the caller supplies a URL.
     */
    fun openDestinationFromNotification(
        notificationData: MyFirebaseMessagingService.NotificationData,
        navController: NavController,
        newsFeedUrl: String = "",
        calendarFeedUrl: String = "",
        context: Context,
        role: String,
        fromNotification: Boolean = true
    ) {
        val path = notificationData.path
        var redirectLink = ""

        // A null path gives null segments, which skips the content-page lookup.
        val pathSegments = path?.split("/")

        // The indexed page key is built from the last two path segments
        if (pathSegments != null && pathSegments.size > 4) {
            redirectLink = pathSegments[pathSegments.lastIndex] + pathSegments[pathSegments.lastIndex - 1]
            redirectLink = URLDecoder.decode(redirectLink, "UTF-8")
            redirectLink = redirectLink!!.replace(" ", "")
            // Returns at once because the lookup runs in a coroutine, so the routing below does
            // not wait for it.
            openAppPage(redirectLink, context)
        }


        // Takes the text after the first "//". If the path has no "//", the result is "" and
        // routing ends in the else branch; with more than one "//", only the piece between the
        // first two is kept.
        val destination =
            if (path != null && !path.isNullOrEmpty() && path!!.split("//").size >= 2) path!!.split(
                "//"
            )[1] else ""
        val bundle = Bundle()
        Log.d("pathis", destination)
        // Branches are plain substring checks and the first match wins. That is why "news-webview"
        // must stay above "news", or webview notifications would open the payload link instead of
        // the news feed.
        when {
            destination!!.contains("news-webview") -> {
                bundle.putString("LINK", newsFeedUrl)
                NavigationUtil.openFragmentWithBundle(
                    R.id.webViewFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("calendar-webview") -> {
                bundle.putString("LINK", calendarFeedUrl)
                NavigationUtil.openFragmentWithBundle(
                    R.id.webViewFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("h2bsafer-updates") -> {
                // In-app launches navigate within the current graph. Otherwise a standalone
                // activity is started, and the NEW_TASK flag lets startActivity work from a
                // context that is not an Activity.
                if (fromNotification) {
                    bundle.putString("ID", notificationData.code)
                    NavigationUtil.openFragmentWithBundle(
                        R.id.youTubeVideoFragment,
                        bundle,
                        navController
                    )
                } else {
                    val i = Intent(context, YouTubeVideoActivity::class.java)
                    i.putExtra("ID", notificationData.code)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(i)
                }
            }
            destination.contains("safety-centre") -> {
                bundle.putString("LINK", notificationData.link)
                NavigationUtil.openFragmentWithBundle(
                    R.id.webViewFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("digital-homework") -> {
                bundle.putString("LINK", notificationData.link)
                NavigationUtil.openFragmentWithBundle(
                    R.id.webViewFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("news") -> {
                bundle.putString("LINK", notificationData.link)
                NavigationUtil.openFragmentWithBundle(
                    R.id.webViewFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("alerts") -> {
                bundle.putString("LINK", notificationData.link)
                NavigationUtil.openFragmentWithBundle(
                    R.id.webViewFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("digital-footprint") -> {
                val uri = Uri.parse(notificationData.url)
                bundle.putString("SURVEY_URL", uri.lastPathSegment)
                NavigationUtil.openFragmentWithBundle(R.id.surveyFragment, bundle, navController)
            }
            destination.contains("update-app") -> {
                val i = Intent(Intent.ACTION_VIEW)
                // Opens the store listing for this app's package through the market scheme.
                i.data = Uri.parse("market://details?id=" + "com.zalmeno.zurichmunicipal")
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(i)
            }
            destination.contains("logout") -> {
                // Local data is wiped before the organisation picker is shown.
                val realmManager = RealmManager()
                realmManager.clearDatabase()
                val i = Intent(context, SelectOrganisationActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(i)
            }
            // Opens with an empty bundle because this screen needs no arguments.
            destination.contains("groups") -> {
                NavigationUtil.openFragmentWithBundle(
                    R.id.groupsListFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("organisation-survey") -> {
                bundle.putString("LINK", notificationData.link)
                NavigationUtil.openFragmentWithBundle(
                    R.id.webViewFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("digital-test") -> {
                // The question file is resolved synchronously from bundled resources before
                // navigating.
                bundle.putString("QUESTIONFILE", getContentFileName(path, role, context))
                NavigationUtil.openFragmentWithBundle(
                    R.id.digitalTestFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("confidence-test") -> {
                bundle.putString("QUESTIONFILE", getContentFileName(path, role, context))
                NavigationUtil.openFragmentWithBundle(
                    R.id.confidenceTestFragment,
                    bundle,
                    navController
                )
            }
            destination.contains("report-concern") -> {
                NavigationUtil.openFragmentWithBundle(
                    R.id.reportConcernFragment,
                    bundle,
                    navController
                )
            }
            else -> {
                Log.d("path", "not found")
            }
        }
    }
    
    private fun getContentFileName(path: String?, role: String, context: Context): String {
        val fileNameArray = path!!.split("-")
        val course = fileNameArray[2].lowercase(Locale.ENGLISH)
        // Removes whitespace and turns hyphens and slashes into underscores to form a raw resource
        // name, so "Parent/Carer" becomes "parent_carer" and the file name becomes
        // "safety_parent_carer_content".
        val userRole = role.replace("\\s".toRegex(), "").replace(Regex("[-/]"), "_").lowercase(Locale.ENGLISH)
        val fileName = "${course}_${userRole}_content"
        return getCourseQuestionsFileName(context, fileName)
    }

    /**
     * Resolves the raw resource by name, reads it as JSON into a Course, and returns that course's
     * questions value, which must not be null.
     */
    private fun getCourseQuestionsFileName(context: Context, fileName: String): String {
        val resourceId = JsonUtil.getRawResourceByName(fileName, context.resources, context)
        val inputStream = context.resources.openRawResource(resourceId)
        val jsonString = JsonUtil.jsonFileToString(inputStream)
        val course = Gson().fromJson(jsonString, Course::class.java)
        return course.questions!!
    }

    /**
     * Builds the page index off the main thread on the Default dispatcher. If the key is missing
     * from the map, nothing opens.
     */
    private fun openAppPage(path: String, context: Context) {
        CoroutineScope(Dispatchers.Default).launch{

            CourseContentIndexer(
                context = context,
                resources = context.resources
            ).getIndexedPagesAsMap { map ->
                if (map[path] != null) {
                    // The matched page value is handed to ContentSearchResult under "PAGE".
                    // NEW_TASK is set because the start comes from a plain context inside a
                    // coroutine callback.
                    val intent = Intent(context, ContentSearchResult::class.java)
                    intent.putExtra("PAGE", map[path])
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
        }
    }

}
