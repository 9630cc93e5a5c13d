// Stand-in for android-youtube-player 8.x (not served): the player view; it makes a YouTubePlayer that takes the cued video id and reports its state, nothing is played.
package com.pierfrancescosoffritti.androidyoutubeplayer.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), LifecycleEventObserver {

    var youTubePlayer: YouTubePlayer? = null
        private set

    init {
        // A tap plays or pauses the cued video.
        setOnClickListener { youTubePlayer?.run { if (state == YouTubePlayer.PLAYING) pause() else play() } }
    }

    /** Hands the init listener its player, then tells the player's listeners it is ready. */
    fun initialize(initListener: YouTubePlayerInitListener, handleNetworkEvents: Boolean) {
        // handleNetworkEvents is ignored and onReady runs at once; the library loads a WebView
        // first.
        val player = YouTubePlayer()
        youTubePlayer = player
        initListener.onInitSuccess(player)
        player.ready()
    }

    fun release() {
        youTubePlayer?.release()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> youTubePlayer?.pause()
            Lifecycle.Event.ON_DESTROY -> release()
            else -> {}
        }
    }
}
