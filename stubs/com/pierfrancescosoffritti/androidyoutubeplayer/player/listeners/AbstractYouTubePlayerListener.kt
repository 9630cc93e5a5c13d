// Stand-in for android-youtube-player 8.x (not served): player events, each a no-op to override.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners

abstract class AbstractYouTubePlayerListener {
    open fun onReady() {}

    /** state is one of YouTubePlayer's UNSTARTED, PLAYING, PAUSED, VIDEO_CUED. */
    open fun onStateChange(state: Int) {}
}
