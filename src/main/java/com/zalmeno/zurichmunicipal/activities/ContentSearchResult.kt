/*
 * Shows one IndexedPage passed in the intent extra "PAGE". The page has a header that is either a
 * Glide-loaded image or a cued YouTube video, an optional audio track played by ExoPlayer, and an
 * HTML body fetched with Retrofit and rendered in a WebView. onCreate builds the player and the
 * header, then calls getHtml, which hands a successful response's text to setupWebView. A non-200
 * reply to the first fetch from folder "all" triggers one retry with the country-specific file and
 * folder, and a second non-200 ends in a toast. The single exoPlayer is shared by the lifecycle
 * callbacks, which pause it and finally release it in onDestroy.
 */
package com.zalmeno.zurichmunicipal.activities

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.IndexedPage
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.RegionalisationHelper
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContentSearchResult : AppCompatActivity() {

    /**
     * Only read as the starting depth for getHtml; retries count through getHtml's parameter and
     * never change this field.
     */
    var depth = 0
    private lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var simpleExoPlayerView: SimpleExoPlayerView
    /**
     * Lowercased with Locale.ENGLISH so the result does not depend on the device locale, and
     * spaces become underscores, e.g. "United Kingdom" becomes "united_kingdom"; it is "all" when
     * any link of the chain is null, and it is computed only on first use.
     */
    private val country: String by lazy {
        RealmManager().getLastLoginResponse()?.organisation?.countryName?.toLowerCase(Locale.ENGLISH)?.replace(" ","_") ?: "all"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_search_result)

        // Both buttons are hidden at start and nothing in this class shows them again.
        findViewById<ImageButton>(R.id.next).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.previous).visibility = View.INVISIBLE

        // May be null when the extra is missing; every later use goes through safe calls, so the
        // header, audio and body then simply stay empty.
        val result = intent.getParcelableExtra<IndexedPage>("PAGE")

        // The player is built before anything else because onPause, onStop and onDestroy use the
        // lateinit exoPlayer unconditionally, even for pages with no audio; extension renderers
        // are off, so only the built-in renderers are used.
        val renderersFactory = DefaultRenderersFactory(this, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        val trackSelector = DefaultTrackSelector()
        exoPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector)

        simpleExoPlayerView = findViewById(R.id.searchExoPlayer)
        simpleExoPlayerView.player = exoPlayer
        // Turning off hide-on-touch and setting a show timeout of 0 keeps the playback controls on
        // screen rather than letting them hide on their own.
        simpleExoPlayerView.setControllerHideOnTouch(false)
        simpleExoPlayerView.setControllerShowTimeoutMs(0)

        // The nullable Boolean gives three cases: true shows the image, null (no page, header or
        // img) shows nothing, and false shows the YouTube video.
        when(result?.header?.img?.isImageAvailable){
            true -> setHeaderImage(result.header?.img?.url)
            null -> {}
            false -> {

                lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.searchVideoHeader))

                findViewById<YouTubePlayerView>(R.id.searchVideoHeader)?.initialize(object : YouTubePlayerInitListener {
                    override fun onInitSuccess(initializedYouTubePlayer: YouTubePlayer) {
                        initializedYouTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
                            override fun onReady() {
                                val videoId = result?.videoId ?: ""
                                // cueVideo loads the video at 0 seconds without starting playback.
                                initializedYouTubePlayer.cueVideo(videoId, 0f) //set video Id here
                            }
                        })
                    }
                }, true)
            }
        }

       // The player is prepared only when the page has an audio URL.
       result?.audioUrl?.let { initialiseExoPlayer(it) }

        // The body is always requested first from the "all" folder, at depth 0.
        result?.url?.let { getHtml(RegionalisationHelper.getCorrectHtmlFileForRegion(it, "all"), "all", depth) }
    }

    /**
     * Trace: depth 0 fetches from "all"; on a non-200 code the "_all" part is stripped from the
     * url, the name is regionalised for country, and the call recurses at depth 1; another non-200
     * calls in at depth 2, which only shows the toast. A network failure shows the toast without
     * retrying, and a 200 with a null body leaves the progress bar showing.
     */
    private fun getHtml(url: String, folder: String, depth: Int){

        if(depth < 2) {
            // Each call builds a fresh client whose base URL ends in the folder, and the scalars
            // client returns the body as a plain String.
            val apiService = ApiClient("https://content.example/templates/mobileapps/html/$folder/").getScalarsClient().create(
                ApiInterface::class.java)
            apiService.getHtml(url).enqueue(object : Callback<String>{
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Toast.makeText(this@ContentSearchResult, "could not load content", Toast.LENGTH_LONG).show()
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {

                    when(response.code()){
                        200 -> response.body()?.let { setupWebView(it) }
                        else -> {
                            // retry with the file for the user's country
                            getHtml(RegionalisationHelper.getCorrectHtmlFileForRegion(url.replace("_all",""),country), country, depth + 1)
                        }
                    }
                }

            })
        }else{
            Toast.makeText(this, "could not load content", Toast.LENGTH_LONG).show()
        }
    }

    private fun setHeaderImage(imageName: String?){

        // INVISIBLE rather than GONE, so the video view keeps its layout space while the image is
        // shown.
        findViewById<YouTubePlayerView>(R.id.searchVideoHeader).visibility = View.INVISIBLE

        // The spinning drawable is the placeholder until Glide has the image, which then fades in.
        val circularProgressDrawable = CircularProgressDrawable(this)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        Glide.with(this)
            .load("https://content.example/templates/mobileapps/headers/$imageName")
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(RequestOptions().placeholder(circularProgressDrawable))
            .into(findViewById<ImageView>(R.id.searchHeader))
    }

    /**
     * Relative image paths in the HTML resolve against the images base URL.
     */
    private fun setupWebView(html: String){

        // When the page finishes loading, the progress bar is hidden and the WebView, which is
        // then shown, replaces it.
        val webViewClient = object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.htmlSearchProgress).visibility = View.INVISIBLE
                findViewById<WebView>(R.id.searchWebView)?.visibility = View.VISIBLE
            }
        }


        findViewById<WebView>(R.id.searchWebView)?.apply {
            this.webViewClient = webViewClient
            settings.apply {
                javaScriptEnabled = true
                defaultTextEncodingName = "utf-8"
                domStorageEnabled = true
                allowFileAccessFromFileURLs = true
                domStorageEnabled = true
                loadsImagesAutomatically = true
                // Compatibility mode lets the page load some insecure subresources when it is
                // served over a secure base URL.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        findViewById<WebView>(R.id.searchWebView).loadDataWithBaseURL(
            "https://content.example/templates/mobileapps/html/images/",
            html, "text/html", "UTF-8", "")
    }

    private fun releaseExoPlayer() {
        exoPlayer.release()
    }

    /**
     * Below API 24 onPause is the last callback that surely runs, so the player is paused here;
     * from 24 on, where several windows can be visible, it plays on until onStop. It is freed only
     * in onDestroy, so it can play again when the user comes back.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            exoPlayer.playWhenReady = false
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            exoPlayer.playWhenReady = false

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both players are freed here, and not in onPause or onStop, so that audio and video can
        // resume if the user returns before the activity is destroyed.
        releaseExoPlayer()
        findViewById<YouTubePlayerView>(R.id.searchVideoHeader)?.release()
    }


    private fun initialiseExoPlayer(audioUrl: String){

        // The user agent is built from the app's own details plus the given name and is sent with
        // the media requests.
        val userAgent = Util.getUserAgent(this, "ExoPlayerIntro")

        // The default extractors detect the container format from the stream; the two nulls mean
        // no event handler or listener is attached.
        val mediaSource = ExtractorMediaSource(Uri.parse(audioUrl), DefaultDataSourceFactory(
            this, userAgent),
            DefaultExtractorsFactory(), null, null)

        // Passing false twice keeps the position and state; playWhenReady is never set to true
        // here, so playback starts only when the user presses play.
        exoPlayer.prepare(mediaSource,false,false)
    }
}
