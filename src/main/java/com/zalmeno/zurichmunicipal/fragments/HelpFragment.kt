/*
 * Builds a help screen in onViewCreated from three parts: a YouTube header video, a WebView page
 * loaded from the app's assets, and a fixed notice with tappable phone links. The video id comes
 * from the VIDEO_ID argument and falls back to a built-in id. The page name comes from the LINK
 * argument and is appended to the asset URL prefix.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalmeno.zurichmunicipal.R
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener

class HelpFragment : Fragment() {

    companion object {
        /**
         * Prefix for WebView URLs that resolve to files inside the app's assets folder.
         */
        const val assetFolderLocation = "file:///android_asset/"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fixed id is used when there are no arguments or no VIDEO_ID entry.
        val videoId = arguments?.getString("VIDEO_ID") ?: "7MmWa4tD0ok"

        setHeaderVideo(videoId)

        requireView().findViewById<WebView>(R.id.sWebView)?.settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.sWebView)?.settings?.setDefaultTextEncodingName("utf-8")
        // The page name is joined to the prefix by string concatenation, so a missing LINK
        // argument is appended as the text "null".
        requireView().findViewById<WebView>(R.id.sWebView)?.loadUrl(
            assetFolderLocation + arguments?.getString("LINK")
        )

        // Html.fromHtml turns the markup into styled spans. The tel: anchors only respond to taps
        // because LinkMovementMethod is set on the next line.
        requireView().findViewById<TextView>(R.id.helpText).text = Html.fromHtml("<a style=\"color:#FFFFFF\">If you believe someone is in imminent danger, you should report this to the Police immediately. In an emergency call</a> <a href=\"tel:999\" style=\"color:#50C0E9\">999</a> <a style=\"color:#FFFFFF\">or in a non-emergency call</a> <a href=\"tel:101\" style=\"color:#50C0E9\">101</a>")
        requireView().findViewById<TextView>(R.id.helpText).movementMethod = LinkMovementMethod.getInstance()

    }

    private fun setHeaderVideo(videoId: String) {
        // Registering the player as a lifecycle observer lets it follow the view's lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<YouTubePlayerView>(R.id.hVideo))
        // Once initialization succeeds, a listener waits for onReady and then cues the video from
        // 0 seconds, which loads it without starting playback.
        requireView().findViewById<YouTubePlayerView?>(R.id.hVideo)
            ?.initialize(object : YouTubePlayerInitListener {
                override fun onInitSuccess(initializedYouTubePlayer: YouTubePlayer) {
                    initializedYouTubePlayer.addListener(object: AbstractYouTubePlayerListener() {
                        override fun onReady() {
                            initializedYouTubePlayer.cueVideo(videoId, 0f)
                        }
                    })
                }
            }, true)
    }

}
