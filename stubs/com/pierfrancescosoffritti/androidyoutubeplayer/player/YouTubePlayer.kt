// Stand-in for android-youtube-player 8.x (not served): records the cued or loaded video id and a state, tells its listeners it is ready; nothing is played.
package com.pierfrancescosoffritti.androidyoutubeplayer.player

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener

/**
 * startSeconds is ignored and state changes are not reported to listeners, unlike the library,
 * which seeks to that time and calls onStateChange.
 */
class YouTubePlayer internal constructor() {
    private val listeners = mutableListOf<AbstractYouTubePlayerListener>()

    var videoId: String? = null
        private set
    var state = UNSTARTED
        private set
    private var isReleased = false

    fun addListener(listener: AbstractYouTubePlayerListener) = listeners.add(listener)

    fun cueVideo(videoId: String, startSeconds: Float) {
        this.videoId = videoId
        state = VIDEO_CUED
    }

    fun loadVideo(videoId: String, startSeconds: Float) {
        cueVideo(videoId, startSeconds)
        play()
    }

    fun play() {
        if (videoId != null && !isReleased) state = PLAYING
    }

    fun pause() {
        if (state == PLAYING) state = PAUSED
    }

    internal fun ready() = listeners.toList().forEach { it.onReady() }

    internal fun release() {
        pause()
        isReleased = true
        listeners.clear()
    }

    companion object {
        const val UNSTARTED = -1
        const val PLAYING = 1
        const val PAUSED = 2
        const val VIDEO_CUED = 5
    }
}
