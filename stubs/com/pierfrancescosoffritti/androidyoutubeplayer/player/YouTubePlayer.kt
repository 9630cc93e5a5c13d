// Stand-in for android-youtube-player 8.x (not served): records the cued or loaded video id and a state, tells its listeners; nothing is played.
package com.pierfrancescosoffritti.androidyoutubeplayer.player

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener

class YouTubePlayer internal constructor() {
    private val listeners = mutableListOf<AbstractYouTubePlayerListener>()

    var videoId: String? = null
        private set
    var startSeconds = 0f
        private set
    var state = UNSTARTED
        private set
    var isReleased = false
        private set

    fun addListener(listener: AbstractYouTubePlayerListener) = listeners.add(listener)

    fun cueVideo(videoId: String, startSeconds: Float) {
        this.videoId = videoId
        this.startSeconds = startSeconds
        changeState(VIDEO_CUED)
    }

    fun loadVideo(videoId: String, startSeconds: Float) {
        cueVideo(videoId, startSeconds)
        play()
    }

    fun play() {
        if (videoId != null && !isReleased) changeState(PLAYING)
    }

    fun pause() {
        if (state == PLAYING) changeState(PAUSED)
    }

    internal fun ready() = listeners.toList().forEach { it.onReady() }

    internal fun release() {
        pause()
        isReleased = true
        listeners.clear()
    }

    private fun changeState(newState: Int) {
        state = newState
        listeners.toList().forEach { it.onStateChange(newState) }
    }

    companion object {
        const val UNSTARTED = -1
        const val PLAYING = 1
        const val PAUSED = 2
        const val VIDEO_CUED = 5
    }
}
