/*
 * Builds a searchable list of indexed course pages. onViewCreated starts a coroutine on the
 * default dispatcher, which runs CourseContentIndexer through getPages. setUpRecycler then
 * switches to the main thread to attach a SearchContentAdapter and a query listener. Each query
 * change or submit goes to the adapter's filter, and a tapped page is sent as an extra to the
 * ContentSearchResult activity. getPages must finish before setUpRecycler, since the adapter is
 * built from its whole list.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.ContentSearchResult
import com.zalmeno.zurichmunicipal.adapters.SearchContentAdapter
import com.zalmeno.zurichmunicipal.models.IndexedPage
import com.zalmeno.zurichmunicipal.utilities.jsonutils.CourseContentIndexer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchCoursesFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_courses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Page indexing runs off the main thread; setUpRecycler then switches to Main because it
        // touches views. The work is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default){
            getPages().let {
                setUpRecycler(it)
            }
        }
    }

    suspend fun getPages() : List<IndexedPage>{
        // The indexer gets the application context, resources and assets. If the fragment has no
        // activity, null is passed for the context and the assets.
        return CourseContentIndexer(activity?.applicationContext, resources, activity?.assets).getIndexedPagesAsList()
    }

    suspend fun setUpRecycler(pages: List<IndexedPage>) {
            // View and adapter work must run on the main thread; the view is still there, since
            // the coroutine is cancelled when it is destroyed.
            withContext(Dispatchers.Main){
                // One adapter holds all pages; the search listener and the click handler below
                // both use this same instance.
                val adapter = SearchContentAdapter(pages, context)
                val layoutManager =  LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.searchContentRecycler).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(R.id.searchContentRecycler).adapter = adapter
                registerClickListener(adapter)

                requireView().findViewById<SearchView>(R.id.searchContentView)
                        .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(s: String): Boolean {
                        // The adapter's Filter narrows the list. Returning false leaves the
                        // SearchView's default submit handling in place.
                        adapter.filter.filter(s)
                        return false
                    }

                    override fun onQueryTextChange(s: String): Boolean {
                        // Filtering on each change updates results while the user types; an empty
                        // query is passed on unchanged.
                        adapter.filter.filter(s)
                        return false
                    }
                })
            }
    }

    private fun registerClickListener(searchContentAdapter: SearchContentAdapter) {
        // The clicked page is put in the intent under the key PAGE for the result activity to
        // read.
        searchContentAdapter.onItemClick = {
            val intent = Intent(context, ContentSearchResult::class.java)
            intent.putExtra("PAGE", it)
            startActivity(intent)
        }
    }
}
