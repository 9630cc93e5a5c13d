package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.adapters.YouTubeAdapter
import com.zalmeno.zurichmunicipal.models.youtube.TYPEYT
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeItems
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeSearchApiResponse
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeSearchResultItems
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil
import com.zalmeno.zurichmunicipal.viewmodels.YoutubeFeedViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The online safety videos under the video hub header; a tap plays the video.
 */
class YouTubeAlertsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_youtube_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = ViewModelProvider(this).get(YoutubeFeedViewModel::class.java)
        viewModel.youTubeItems.observe(viewLifecycleOwner, Observer { setUpRecycler(it) })

        if (viewModel.youTubeItems.value == null) {
            searchVideos(null) { results ->
                if (results == null) {
                    view.findViewById<ProgressBar>(R.id.youTubeProgress).visibility = View.INVISIBLE
                    Toast.makeText(view.context, "Unable to load videos", Toast.LENGTH_SHORT).show()
                } else {
                    viewModel.youTubeItems.value = listOf(YouTubeItems(type = TYPEYT.HEADER)) + toYouTubeItems(results)
                }
            }
        }
    }

    private fun setUpRecycler(items: List<YouTubeItems>) {
        val view = requireView()
        view.findViewById<ProgressBar>(R.id.youTubeProgress).visibility = View.INVISIBLE
        val headerUrl = (activity as? MainActivity)?.secondaryHeader ?: ""
        val adapter = YouTubeAdapter(requireContext(), items, headerUrl)
        val recycler = view.findViewById<RecyclerView>(R.id.youTubeRecycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        adapter.onItemClick = {
            val bundle = Bundle()
            bundle.putString("ID", it.id)
            NavigationUtil.openFragmentWithBundle(R.id.youTubeVideoFragment, bundle, findNavController())
        }
        filterOnSearch(view.findViewById(R.id.youTubeSearch)) { adapter.filter.filter(it) }
    }

    companion object {

        /**
         * Asks the video search service for a channel's videos (every channel when channelId is
         * null); onLoaded gets null when the request fails.
         */
        fun searchVideos(channelId: String?, onLoaded: (List<YouTubeSearchResultItems>?) -> Unit) {
            ApiClient(ApiClient.YOUTUBE_BASE_URL).getGsonClient().create(ApiInterface::class.java)
                .searchVideos(channelId, null)
                .enqueue(object : Callback<YouTubeSearchApiResponse> {
                    override fun onResponse(call: Call<YouTubeSearchApiResponse>, response: Response<YouTubeSearchApiResponse>) {
                        onLoaded(response.body()?.items)
                    }

                    override fun onFailure(call: Call<YouTubeSearchApiResponse>, t: Throwable) {
                        onLoaded(null)
                    }
                })
        }

        fun toYouTubeItems(results: List<YouTubeSearchResultItems>): List<YouTubeItems> =
            results.map { YouTubeItems(it.snippet, TYPEYT.STANDARD, it.id?.videoId ?: "") }

        /** Filters on every change and submit of the search text. */
        fun filterOnSearch(searchView: SearchView, filter: (String) -> Unit) {
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    filter(s)
                    return false
                }

                override fun onQueryTextChange(s: String): Boolean {
                    filter(s)
                    return false
                }
            })
        }
    }
}
