package com.zalmeno.zurichmunicipal.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.YouTubeVideoActivity
import com.zalmeno.zurichmunicipal.adapters.YouTubeAdapter
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeItems
import com.zalmeno.zurichmunicipal.viewmodels.SearchableVideosViewModle

/**
 * SearchActivity's videos tab: the videos filtered by the tab's search text; a hit plays it.
 */
class SearchVideosFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_youtube_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = ViewModelProvider(this).get(SearchableVideosViewModle::class.java)
        viewModel.youTubeItems.observe(viewLifecycleOwner, Observer { setUpRecycler(it) })

        if (viewModel.youTubeItems.value == null) {
            YouTubeAlertsFragment.searchVideos(null) { results ->
                if (results == null) {
                    view.findViewById<ProgressBar>(R.id.youTubeProgress).visibility = View.INVISIBLE
                    Toast.makeText(view.context, "Unable to load videos", Toast.LENGTH_SHORT).show()
                } else {
                    viewModel.youTubeItems.value = YouTubeAlertsFragment.toYouTubeItems(results)
                }
            }
        }
    }

    private fun setUpRecycler(items: List<YouTubeItems>) {
        val view = requireView()
        view.findViewById<ProgressBar>(R.id.youTubeProgress).visibility = View.INVISIBLE
        val adapter = YouTubeAdapter(requireContext(), items, "")
        val recycler = view.findViewById<RecyclerView>(R.id.youTubeRecycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        adapter.onItemClick = {
            // The search screen has no navigation graph, so the video plays in its own activity.
            val intent = Intent(context, YouTubeVideoActivity::class.java)
            intent.putExtra("ID", it.id)
            startActivity(intent)
        }
        YouTubeAlertsFragment.filterOnSearch(view.findViewById(R.id.youTubeSearch)) { adapter.filter.filter(it) }
    }
}
