/*
 * Builds IndexedPage records from bundled course JSON. The constructor parses the raw resource
 * named app once. Both methods then load each course's role-section files from raw resources, copy
 * each section's colour, icon and title onto its pages, and gather them in the shared pages list,
 * which they clear first. The list method keeps only the last login's role and includes page
 * content; the map method reads every role, leaves content out and keys each page by title.
 */
package com.zalmeno.zurichmunicipal.utilities.jsonutils

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import com.google.gson.Gson
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.IndexedPage
import com.zalmeno.zurichmunicipal.models.app.App
import com.zalmeno.zurichmunicipal.models.coursemodels.Course
import com.zalmeno.zurichmunicipal.models.coursemodels.Page

class CourseContentIndexer {

    val context: Context?
    val resources: Resources
    val assets: AssetManager?
    private val loginResponse = RealmManager().getLastLoginResponse()
    /**
     * With no stored login, user, role or role name the fallback role is used; sections match it
     * only by exact, case-sensitive string equality.
     */
    private val currentRole: String = loginResponse?.user?.role?.name ?: "Staff - Secondary"
    val resource: Int

    val app: App
    private val indexedPages: MutableList<IndexedPage> = mutableListOf()
    private val indexedPagesMap: MutableMap<String, IndexedPage> = mutableMapOf()
    val pages: MutableList<Page>
    private val jsonString: String?

    constructor(context: Context?, resources: Resources, assets: AssetManager? = null) {
        this.context = context
        this.resources = resources
        this.assets = assets
        // getIdentifier gives 0 when no raw resource named app exists, and openRawResource then
        // throws Resources.NotFoundException, so construction fails.
        resource = JsonUtil.getRawResourceByName("app", resources, context)
        val stream = this.resources.openRawResource(resource)
        this.jsonString = JsonUtil.jsonFileToString(stream)
        stream.close()
        app = Gson().fromJson(jsonString, App::class.java)
        pages = mutableListOf()
    }

    /**
     * The shared pages and indexedPages lists are refilled on each call, so a second call on the
     * same instance returns every page once.
     */
    fun getIndexedPagesAsList(): List<IndexedPage> {
        pages.clear()
        indexedPages.clear()

        // Only each course's first module is read; its role sections name the JSON files to load.
        app.courses.forEach { course ->

            course.modules[0].roleSections.forEach {
                if (it.role == currentRole) {

                    // Raw resources are looked up without their extension, so a file listed as
                    // fire_drill.json is found as fire_drill.
                    val courseFile = it.file.removeSuffix(".json")

                    val sectionResource = JsonUtil.getRawResourceByName(
                        courseFile,
                        resources,
                        context
                    )
                    val sectionStream = resources.openRawResource(sectionResource)
                    val courseSectionStringData = JsonUtil.jsonFileToString(sectionStream)
                    sectionStream.close()
                    val courseSectionItems =
                        Gson().fromJson(courseSectionStringData, Course::class.java)

                    // Pages carry no link back to their section, so its colour, icon and title are
                    // copied onto each page here.
                    courseSectionItems.sections.forEach { section ->

                        section.pages.forEach {
                            it.parentSectionColour = section.color
                            it.parentSectionImage = section.icon
                            it.parentSectionTitle = section.title
                            pages.add(it)
                        }
                    }
                }
            }
        }

        pages.forEach {
            // videoId comes from the page header, so a page without a header gets a null videoId.
            val newIndexedPage: IndexedPage = IndexedPage(
                header = it.header,
                url = it.url,
                audioUrl = it.audioUrl,
                videoId = it.header?.videoUrl,
                title = it.title,
                content = it.content,
                parentSectionImage = it.parentSectionImage,
                parentSectionColour = it.parentSectionColour,
                parentSectionTitle = it.parentSectionTitle
            )
            indexedPages.add(newIndexedPage)
        }

        return indexedPages
    }

    fun getIndexedPagesAsMap(callback: (Map<String, IndexedPage>) -> Unit) {
        // Only pages is cleared; indexedPagesMap keeps entries from earlier calls, and a repeated
        // key replaces the old entry.
        pages.clear()

        app.courses.forEach { course ->

            course.modules[0].roleSections.forEach {

                val courseFile = it.file.removeSuffix(".json")

                val sectionResource = JsonUtil.getRawResourceByName(
                    courseFile,
                    resources,
                    context
                )

                val sectionStream = resources.openRawResource(sectionResource)
                val courseSectionStringData = JsonUtil.jsonFileToString(sectionStream)
                sectionStream.close()
                val courseSectionItems =
                    Gson().fromJson(courseSectionStringData, Course::class.java)

                courseSectionItems.sections.forEach { section ->

                    section.pages.forEach {
                        it.parentSectionColour = section.color
                        it.parentSectionImage = section.icon
                        // The list holds the same Page object, so the title set on the next line
                        // is still seen when the list is read below.
                        pages.add(it)
                        it.parentSectionTitle = section.title
                    }
                }
            }
        }

        pages.forEach {
            // Title then section title, with spaces removed: Fire Drill in Health And Safety gives
            // FireDrillHealthAndSafety, and a null part becomes the text null.
            val pageKey = "${it.title?.replace(" ", "")}${it.parentSectionTitle?.replace(" ", "")}"
            // content is not passed, so these entries take IndexedPage's default for it.
            val newIndexedPage =
                IndexedPage(
                    header = it.header,
                    url = it.url,
                    audioUrl = it.audioUrl,
                    videoId = it.header?.videoUrl,
                    title = it.title,
                    parentSectionImage = it.parentSectionImage,
                    parentSectionColour = it.parentSectionColour,
                    parentSectionTitle = it.parentSectionTitle
                )

            indexedPagesMap[pageKey] = newIndexedPage
        }

        // The callback runs on the calling thread before this method returns, and it receives the
        // map itself.
        callback(indexedPagesMap)
    }
}
