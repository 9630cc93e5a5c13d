/*
 * Full-screen help menu with a looping Lottie animation. One button opens a help website in the
 * browser, one opens HubspotActivity for tech support, and one closes the screen. Before the
 * buttons are wired, onCreate hides the system bars and the action bar through hideStatusBar.
 */
package com.zalmeno.zurichmunicipal.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieDrawable
import com.zalmeno.zurichmunicipal.R
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)

        hideStatusBar()

        helpSite.setOnClickListener {
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://helpsite.example/your-app/"))
            startActivity(browserIntent)
        }

        techSupport.setOnClickListener {
            val intent = Intent(this, HubspotActivity::class.java)
            startActivity(intent)
        }

        cancelHelp.setOnClickListener {
            finish()
        }

        // Loads penguin_anim.json from the app's assets and repeats it without end.
        helpAnimation.setAnimation("penguin_anim.json")
        helpAnimation.playAnimation()
        helpAnimation.repeatCount = LottieDrawable.INFINITE

    }

    private fun hideStatusBar() {
        // Immersive sticky mode keeps the status and navigation bars hidden, and a swipe from the
        // edge shows them only briefly. The layout flags let the content extend into the area
        // under the bars.
        helpRoot.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)

        supportActionBar?.hide()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
