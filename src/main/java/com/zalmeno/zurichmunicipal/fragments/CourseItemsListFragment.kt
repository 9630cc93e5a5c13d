/*
 * Shows one course section as a scrolling list of its pages. The "JSONFILE" argument names a raw
 * JSON resource, which is parsed with Gson into a Course off the main thread; only its first
 * section is used. That section's color and title, and those of its pages that have a url, feed a
 * CourseItemsAdapter. A tap on an item passes the adapter's page list and the tapped position to
 * the course page fragment, and the header image is the drawable named by the "IMAGE" argument.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.gson.Gson
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.adapters.CourseItemsAdapter
import com.zalmeno.zurichmunicipal.models.coursemodels.Course
import com.zalmeno.zurichmunicipal.models.coursemodels.Page
import com.zalmeno.zurichmunicipal.models.coursemodels.Section
import com.zalmeno.zurichmunicipal.models.coursemodels.TrimmedPage
import com.zalmeno.zurichmunicipal.utilities.jsonutils.JsonUtil
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CourseItemsListFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_course_items_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ".json" extension is stripped before the name goes to JsonUtil.getRawResourceByName,
        // e.g. "intro.json" becomes "intro". A name without the suffix is kept as is, and a
        // missing argument gives null.
        val fileName = arguments?.getString("JSONFILE")?.removeSuffix(".json")
        val fileId = JsonUtil.getRawResourceByName(fileName, resources, context)
        // This must run after onCreateView, because setHeaderIcon calls requireView().
        setHeaderIcon(arguments?.getString("IMAGE"))
        Log.d("fileis", "${arguments?.getString("JSONFILE")}")

        // Opening and parsing the raw file runs off the main thread; setRecyclerView switches back
        // to Main before touching views. The work is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val courseItems = getCourseItems(fileId)
            setRecyclerView(courseItems)
        }
    }

    /**
     * Only sections[0] is shown. A course with an empty sections list throws here, inside the IO
     * coroutine.
     */
    private fun getCourseItems(fileId: Int): Section {
        val inputStream = resources.openRawResource(fileId)
        return Gson().fromJson(
            JsonUtil.jsonFileToString(inputStream),
            Course::class.java
        ).sections[0]
    }

    private suspend fun setRecyclerView(course: Section) {
        withContext(Dispatchers.Main) {
            // The view is still there: the coroutine is cancelled when it is destroyed.
            val courseLayout = requireView().findViewById<ConstraintLayout>(R.id.linearLayout)
            // Color.parseColor accepts forms such as "#RRGGBB". An unparsable string throws
            // IllegalArgumentException.
            courseLayout.setBackgroundColor(Color.parseColor(course.color))

            // A section without a title gives the adapter an empty string.
            val adapter = CourseItemsAdapter(getTrimmedPages(course.pages), course.title ?: "")

            val layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.courseItemsRecycler)?.layoutManager =
                layoutManager
            requireView().findViewById<RecyclerView>(R.id.courseItemsRecycler)?.adapter = adapter

            registerClickListener(adapter)
        }
    }

    private fun registerClickListener(adapter: CourseItemsAdapter) {
        // The bundle carries the list under "PAGES" and the index under "POSITION" to
        // R.id.coursePageFragment.
        adapter.onItemClick = { courseItems, position ->
            val bundle = Bundle()
            bundle.putParcelableArrayList("PAGES", courseItems)
            bundle.putInt("POSITION", position)
            NavigationUtil.openFragmentWithBundle(
                R.id.coursePageFragment,
                bundle,
                findNavController()
            )
        }
    }

    /**
     * Page order is kept and pages without a url are dropped. For example, three pages where the
     * second has no url yield a two-item list, so adapter positions count only the kept pages.
     */
    private fun getTrimmedPages(pages: List<Page>): ArrayList<TrimmedPage> {
        val trimmedPages: ArrayList<TrimmedPage> = ArrayList()
        for (page in pages) {
            val trimmedPage = trimPageData(page)
            if (trimmedPage != null) {
                trimmedPages.add(trimmedPage)
            }
        }
        return trimmedPages
    }

    /**
     * A null url gives null, which tells getTrimmedPages to skip the page. Otherwise the url is
     * copied as a non-null value together with the other four fields.
     */
    private fun trimPageData(page: Page): TrimmedPage? {
        return page.url?.let {
            TrimmedPage(
                title = page.title,
                header = page.header,
                url = it,
                parentSectionTitle = page.parentSectionTitle,
                audioUrl = page.audioUrl
            )
        }
    }

    /**
     * The drawable is looked up by name at runtime, and getIdentifier returns 0 when no drawable
     * matches. Nothing is loaded when the fragment has no context.
     */
    private fun setHeaderIcon(imageId: String?) {
        context?.let {
            Glide.with(this)
                .load(it.resources?.getIdentifier(imageId, "drawable", it.packageName))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(requireView().findViewById<ImageView>(R.id.headerImage))
        }
    }
}
