/*
 * Shows one image full screen. The URL comes from the "URL" intent extra, and Glide loads it into
 * chatImageLarge with a spinning placeholder while loading and the apple drawable on error.
 */
package com.zalmeno.zurichmunicipal.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmeno.zurichmunicipal.R
import kotlinx.android.synthetic.main.activity_full_screen_image.*

class FullScreenImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image)

        // Started here so the placeholder is already spinning when Glide shows it.
        val circularProgressDrawable = CircularProgressDrawable(applicationContext)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        val imageUrl = this.intent?.extras?.getString("URL")

        // Using applicationContext ties this Glide load to the application's lifecycle rather than
        // to this activity's.
        Glide.with(applicationContext)
            .load(imageUrl)
            .apply(
                RequestOptions()
                    .placeholder(circularProgressDrawable)
                    .error(R.drawable.apple))
            .into(chatImageLarge)
    }
}
