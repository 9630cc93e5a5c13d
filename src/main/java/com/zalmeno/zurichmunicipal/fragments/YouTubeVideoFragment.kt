/*
 * Plays one video in an embedded player that loads the video once the player is ready.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener
import com.zalmeno.zurichmunicipal.R

/**
 * Plays the video whose id is the "ID" argument.
 */
class YouTubeVideoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_youtube_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val videoId = arguments?.getString("ID") ?: ""
        val playerView = view.findViewById<YouTubePlayerView>(R.id.youTubeVideoPlayer)
        // The player observes the view's lifecycle, so it follows the view's pauses and
        // destruction rather than the fragment's.
        viewLifecycleOwner.lifecycle.addObserver(playerView)
        playerView.initialize(object : YouTubePlayerInitListener {
            override fun onInitSuccess(initializedYouTubePlayer: YouTubePlayer) {
                initializedYouTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
                    // The video is loaded only once the player reports ready, starting at 0
                    // seconds; a missing "ID" argument is passed on as an empty id.
                    override fun onReady() {
                        initializedYouTubePlayer.loadVideo(videoId, 0f)
                    }
                })
            }
        }, true)
    }
}
