package com.zalmeno.zurichmunicipal.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.YouTubeVideoActivity
import com.zalmeno.zurichmunicipal.viewmodels.SearchableVideosViewModel

/**
 * SearchActivity's videos tab: the videos filtered by the tab's search text; a hit plays it.
 */
class SearchVideosFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_youtube_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment, so loaded videos outlive recreation and
        // showVideos does not fetch them again.
        val viewModel = ViewModelProvider(this).get(SearchableVideosViewModel::class.java)
        // A null header URL lists the videos without a header row. The video id arrives as it.
        YouTubeAlertsFragment.showVideos(this, viewModel.youTubeItems, null) {
            // The search screen has no navigation graph, so the video plays in its own activity.
            val intent = Intent(context, YouTubeVideoActivity::class.java)
            intent.putExtra("ID", it)
            startActivity(intent)
        }
    }
}
