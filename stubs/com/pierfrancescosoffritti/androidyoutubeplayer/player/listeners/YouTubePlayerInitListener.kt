// Stand-in for android-youtube-player 8.x (not served): told when the view's player is made.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer

interface YouTubePlayerInitListener {
    fun onInitSuccess(initializedYouTubePlayer: YouTubePlayer)
}
