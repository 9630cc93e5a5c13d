/*
 * Fetches one channel's videos, puts a header row above them and lists them. The channel id comes
 * from the arguments, and a missing id is passed on as null, which the search treats as every
 * channel.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.adapters.OurYoutubeVideosAdapter
import com.zalmeno.zurichmunicipal.models.youtube.TYPEYT
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeSearchResultItems
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil

/**
 * The videos of the school's channel ("CHANNEL_ID"); a tap plays the video.
 */
class OurYoutubeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_youtube_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        YouTubeAlertsFragment.searchVideos(arguments?.getString("CHANNEL_ID")) { results ->
            // The view is gone when the answer comes after the user left.
            val currentView = getView() ?: return@searchVideos
            // A failed fetch gives null results, so listVideos gets a null adapter and shows its
            // error message instead of a list.
            YouTubeAlertsFragment.listVideos(currentView, results?.let { adapter(listOf(YouTubeSearchResultItems(type = TYPEYT.HEADER)) + it) })
        }
    }

    private fun adapter(items: List<YouTubeSearchResultItems>): OurYoutubeVideosAdapter {
        // The header image address comes from MainActivity; under any other activity it is empty.
        val headerUrl = (activity as? MainActivity)?.secondaryHeader ?: ""
        val adapter = OurYoutubeVideosAdapter(requireContext(), items, headerUrl)
        // A tap opens the player screen with the video id under "ID"; a result without an id
        // passes null.
        adapter.onItemClick = {
            val bundle = Bundle()
            bundle.putString("ID", it.id?.videoId)
            NavigationUtil.openFragmentWithBundle(R.id.youTubeVideoFragment, bundle, findNavController())
        }
        return adapter
    }
}
