package com.zalmeno.zurichmunicipal.activities

import android.os.Bundle
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.fragments.YouTubeVideoFragment

/**
 * Plays the video whose id is the "ID" extra, outside the main screen's navigation.
 */
class YouTubeVideoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_video)

        // On recreation the fragment manager restores the fragment itself. Adding it again would
        // stack a second player.
        if (savedInstanceState == null) {
            val fragment = YouTubeVideoFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.videoContainer, fragment).commit()
        }
    }
}
