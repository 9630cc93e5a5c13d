// Stand-in for android-youtube-player 8.x (not served): the ready event, a no-op to override.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners

abstract class AbstractYouTubePlayerListener {
    open fun onReady() {}
}
