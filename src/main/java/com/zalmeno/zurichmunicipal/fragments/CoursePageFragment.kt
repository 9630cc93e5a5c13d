/*
 * Shows one course page: a header image or cued YouTube video, optional audio through ExoPlayer,
 * an HTML body in a WebView, and previous/next buttons. The page list and index arrive as fragment
 * arguments, and onViewCreated reads them before anything else uses the page. The HTML is fetched
 * from the "all" folder first, and on a non-200 reply once more from the activity's country
 * folder. Paging does not swap content in place: it navigates to this same destination again with
 * the same list and a shifted index. The player is built per view, and onPause, onStop and
 * onDestroyView assume onViewCreated already assigned it.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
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
import com.zalmeno.zurichmunicipal.PromptController
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.models.coursemodels.TrimmedPage
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.RegionalisationHelper
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoursePageFragment : Fragment() {

    private lateinit var simpleExoPlayerView: SimpleExoPlayerView
    private lateinit var exoPlayer: SimpleExoPlayer
    lateinit var currentPage: TrimmedPage
    /**
     * Starting depth handed to getHtml; with 0, getHtml makes at most two requests (depths 0 and
     * 1) before giving up at 2.
     */
    var depth = 0
    /**
     * Index into allPages taken from the "POSITION" argument, or 0 when no arguments are set.
     */
    private var currentPosition = 0
    private lateinit var allPages: ArrayList<TrimmedPage>
    lateinit var myActivity: MainActivity
    private lateinit var role : String
    var country = "all"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val trackSelector = DefaultTrackSelector()
        val renderFactory = DefaultRenderersFactory(context, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        exoPlayer = ExoPlayerFactory.newSimpleInstance(renderFactory, trackSelector)
        simpleExoPlayerView = requireView().findViewById(R.id.exoPlayerUi)
        myActivity = activity as MainActivity
        simpleExoPlayerView.player = exoPlayer
        // With hide-on-touch off and a timeout of 0, the playback controls never auto-hide, so the
        // audio controls stay on screen.
        simpleExoPlayerView.setControllerHideOnTouch(false);
        simpleExoPlayerView.setControllerShowTimeoutMs(0);

        currentPosition = arguments?.getInt("POSITION") ?: 0
        // The "PAGES" argument is required; without it `!!` throws, and a POSITION outside the
        // list fails at the index below.
        allPages = arguments?.getParcelableArrayList<TrimmedPage>("PAGES")!!

        myActivity = activity as MainActivity
        role = myActivity.role
        currentPage = allPages[currentPosition]

        PromptController(context, myActivity).showPrompt( currentPage.parentSectionTitle, currentPage.title, role)

        // Shows nothing when the header, its image or the availability flag is null; true picks
        // the image, false the video.
        currentPage.header?.img?.isImageAvailable?.let { imageAvailable ->
            if (imageAvailable) {
                setHeaderImage(currentPage.header?.img?.url)
            } else {
                setHeaderVideo(currentPage.header?.videoUrl)
            }
        }

        showHideNextPreviousButtons(currentPosition, allPages.size)

        // Pages without audio never prepare the player, though it is still created above and
        // released with the view.
        if (currentPage.audioUrl != null) {
            currentPage.audioUrl?.let { initialiseExoPlayer(it) }
        }

        // The first attempt always uses the "all" folder, whatever the region; regional content is
        // only tried after that request fails.
        getHtml(RegionalisationHelper.getCorrectHtmlFileForRegion(currentPage.url, "all"), "all", depth)

        requireView().findViewById<ImageButton>(R.id.previous).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                changePage(-1)
            }
        })

        requireView().findViewById<ImageButton>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                changePage(1)
            }
        })
    }


    /**
     * Fetches the page HTML relative to a folder-specific base URL and hands it to the WebView. It
     * recurses once on a bad status, with depth counting attempts.
     */
    private fun getHtml(url: String, folder: String, depth: Int) {

        if (depth < 2) {
            // A new client is built per call because the folder is part of the base URL, and url
            // is resolved relative to it.
            val call: Call<String> = ApiClient("https://content.example/templates/mobileapps/html/" + folder + "/")
                .scalarsClient.create<ApiInterface>(ApiInterface::class.java).getHtml(url)
            Log.d("urlis", url)

            call.enqueue(object : Callback<String?> {

                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    // The page may have been left while the request was in flight.
                    if (view == null) return
                    Log.d("urlis", call.request().url().toString())
                    // Only exactly 200 counts as success; a 200 with a null body leaves the
                    // progress bar showing and makes no retry.
                    if(response.code() == 200) {
                        response.body()?.let { setupWebView(it) }
                    }
                    else{
                        // Any other status retries with the activity's country, not this
                        // fragment's country field. For example, depth 0 with "all" gets a 404, so
                        // depth 1 asks the country folder; a second miss reaches depth 2 and shows
                        // the toast.
                        getHtml(RegionalisationHelper.getCorrectHtmlFileForRegion(currentPage.url, myActivity.country), myActivity.country, depth + 1)
                    }
                }

                // A transport failure reports the error at once and makes no regional retry.
                override fun onFailure(call: Call<String?>, t: Throwable) {
                    if (view == null) return
                    Log.d("urlis", call.request().url().toString())
                    Toast.makeText(context, "could not load content", Toast.LENGTH_LONG).show()
                }
            })
        } else {
            Toast.makeText(context, "could not load content", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Installs a client that reveals the WebView and hides its spinner once loading ends, then
     * loads the HTML string with the remote images folder as base.
     */
    private fun setupWebView(html: String) {

        val webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The page may finish after the user has left it, with this fragment's view gone.
                this@CoursePageFragment.view?.findViewById<ProgressBar>(R.id.htmlProgress)?.visibility = View.INVISIBLE
                this@CoursePageFragment.view?.findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Every link the page tries to follow is handed to another app via ACTION_VIEW.
                // Returning true stops the WebView loading it itself, even when request is null.
                request?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString()))) }
                return true
            }
        }

        if (requireView().findViewById<WebView>(R.id.webView) != null) {
            requireView().findViewById<WebView>(R.id.webView).apply {
                this.webViewClient = webViewClient
                settings.javaScriptEnabled = true
                settings.defaultTextEncodingName = "utf-8"
                settings.loadsImagesAutomatically = true
                // Compatibility mode lets an HTTPS page load some HTTP subresources such as
                // images, which the strict mode would block.
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

                // Base URL so relative image paths in the HTML resolve
                loadDataWithBaseURL("https://content.example/templates/mobileapps/html/images/",
                    html, "text/html", "UTF-8", "")
            }
        }
    }


    /**
     * Builds an extractor source for the URL and prepares the shared player without resetting
     * position or state. Playback starts only when playWhenReady is set, here by the user through
     * the controls.
     */
    private fun initialiseExoPlayer(audioUrl: String) {
        val userAgent = Util.getUserAgent(context, "ExoPlayerIntro")
        val extractorsFactory = DefaultExtractorsFactory()
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        val audioSource = ExtractorMediaSource(Uri.parse(audioUrl), dataSourceFactory, extractorsFactory, null, null)
        exoPlayer.prepare(audioSource, false, false)
    }

    private fun releaseExoPlayer() {
        exoPlayer.release()
    }

    /**
     * Below API 24 the player is paused on pause, and from API 24 on stop; the player is created in
     * onViewCreated and released with that view, so it can play again when the user comes back.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) exoPlayer.playWhenReady = false
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) exoPlayer.playWhenReady = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseExoPlayer()
    }

    /**
     * Hides the button that would step outside the list. With 3 pages, position 2 hides next,
     * position 0 hides previous, and position 1 shows both.
     */
    private fun showHideNextPreviousButtons(currentPosition: Int, finalPosition: Int) {
        when (currentPosition) {
            // This branch is tested before 0, so a one-page list only hides next here; the size
            // check below then hides previous too.
            finalPosition - 1 -> requireView().findViewById<ImageButton>(R.id.next)?.visibility = View.INVISIBLE
            0 -> requireView().findViewById<ImageButton>(R.id.previous)?.visibility = View.INVISIBLE
            else -> {
                requireView().findViewById<ImageButton>(R.id.next)?.visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.previous)?.visibility = View.VISIBLE
            }
        }

        if (allPages.size == 1) {
            requireView().findViewById<ImageButton>(R.id.next)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.previous)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Needs no bounds check because the end buttons are hidden. For example, at position 1 with
     * direction -1, a new instance opens with POSITION 0 and the same page list.
     */
    private fun changePage(direction: Int) {
        val bundle = Bundle()
        bundle.putParcelableArrayList("PAGES", allPages)
        bundle.putInt("POSITION", currentPosition + direction)
        NavigationUtil.openFragmentWithBundle(R.id.coursePageFragment, bundle, findNavController())
    }

    private fun setHeaderImage(imageName: String?) {
        // The video view shares the header slot, so it is hidden whenever an image is shown.
        requireView().findViewById<YouTubePlayerView>(R.id.videoHeader).visibility = View.INVISIBLE

        context?.let {
            // The spinner is started here because Glide only shows it as the placeholder until the
            // image arrives, then cross-fades to it.
            val circularProgressDrawable = CircularProgressDrawable(it).apply {
                strokeWidth = 5f
                centerRadius = 30f
                start()
            }

            // Binding the request to this fragment lets Glide cancel it with the fragment's
            // lifecycle.
            Glide.with(this)
                .load("https://content.example/templates/mobileapps/headers/$imageName")
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions().placeholder(circularProgressDrawable))
                .into(requireView().findViewById<ImageView>(R.id.coursePageHeader))
        }
    }

    private fun setHeaderVideo(videoId: String?) {

        requireView().findViewById<YouTubePlayerView>(R.id.videoHeader)?.let { youTubePlayerView ->

            viewLifecycleOwner.lifecycle.addObserver(youTubePlayerView)
            youTubePlayerView.initialize(object : YouTubePlayerInitListener {
                override fun onInitSuccess(initializedYouTubePlayer: YouTubePlayer) {
                    initializedYouTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
                        override fun onReady() {
                            // Cueing at 0 seconds loads the video without starting it, so the
                            // header waits for the user. A null id is passed on as an empty
                            // string.
                            initializedYouTubePlayer.cueVideo(videoId ?: "", 0f)
                        }
                    })
                }
            }, true)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The YouTube player view is released explicitly when the fragment is destroyed; view may
        // already be null at this point, and the view's lifecycle observer has released it then.
        view?.findViewById<YouTubePlayerView>(R.id.videoHeader)?.release()
    }

}
