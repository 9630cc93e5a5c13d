package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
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
        val headerUrl = (activity as? MainActivity)?.secondaryHeader ?: ""
        // headerUrl is never null here, so this list always has a header row.
        showVideos(this, viewModel.youTubeItems, headerUrl) {
            val bundle = Bundle()
            bundle.putString("ID", it)
            NavigationUtil.openFragmentWithBundle(R.id.youTubeVideoFragment, bundle, findNavController())
        }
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
                        // A non-success status gives a null body, so onLoaded gets null just as on
                        // failure.
                        onLoaded(response.body()?.items)
                    }

                    override fun onFailure(call: Call<YouTubeSearchApiResponse>, t: Throwable) {
                        onLoaded(null)
                    }
                })
        }

        /**
         * Lists every channel's videos in the fragment's fragment_youtube_videos view, loading them
         * into items only when items holds none yet; a header row heads them when headerUrl is not
         * null. A tap hands the video id to play.
         */
        fun showVideos(fragment: Fragment, items: MutableLiveData<List<YouTubeItems>>, headerUrl: String?, play: (String) -> Unit) {
            // requireView throws before the fragment has a view, so this must be called from
            // onViewCreated or later.
            val view = fragment.requireView()
            // The observer is registered before any loading, so the fetched list reaches it. A
            // value already held is delivered straight away. A new adapter is built on every
            // change.
            items.observe(fragment.viewLifecycleOwner, Observer {
                val adapter = YouTubeAdapter(fragment.requireContext(), it, headerUrl ?: "")
                adapter.onItemClick = { video -> play(video.id) }
                listVideos(view, adapter)
            })

            // The load runs only while items is empty. A value kept by the view model is not
            // fetched again.
            if (items.value == null) {
                searchVideos(null) { results ->
                    val videos = results?.map { YouTubeItems(it.snippet, TYPEYT.STANDARD, it.id?.videoId ?: "") }
                    if (videos == null) {
                        // A failure leaves items empty, so the next showVideos call with the same
                        // items tries again.
                        listVideos<YouTubeAdapter>(view, null)
                    } else {
                        items.value = if (headerUrl == null) videos else listOf(YouTubeItems(type = TYPEYT.HEADER)) + videos
                    }
                }
            }
        }

        /**
         * Hides the progress and lists the adapter's rows, filtered by the search text; a null
         * adapter (the videos did not load) says so instead.
         */
        fun <A> listVideos(view: View, adapter: A?) where A : RecyclerView.Adapter<*>, A : Filterable {
            // The progress is hidden whether or not the videos loaded.
            view.findViewById<ProgressBar>(R.id.youTubeProgress).visibility = View.INVISIBLE
            if (adapter == null) {
                Toast.makeText(view.context, "Unable to load videos", Toast.LENGTH_SHORT).show()
                return
            }
            val recycler = view.findViewById<RecyclerView>(R.id.youTubeRecycler)
            recycler.layoutManager = LinearLayoutManager(view.context)
            recycler.adapter = adapter
            // Setting the listener replaces the earlier one, so only the newest adapter is
            // filtered.
            filterOnSearch(view.findViewById(R.id.youTubeSearch)) { adapter.filter.filter(it) }
        }

        /** Filters on every change and submit of the search text. */
        fun filterOnSearch(searchView: SearchView, filter: (String) -> Unit) {
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    filter(s)
                    // Returning false leaves the SearchView's own submit handling in place.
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
