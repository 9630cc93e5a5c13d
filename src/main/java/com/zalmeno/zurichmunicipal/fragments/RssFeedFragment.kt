/*
 * Shows a paged news feed in a list. The role and country read from MainActivity choose which feed
 * is requested, and getArticles fetches one page through Retrofit. Each reply is appended to
 * articles and stored in RssFeedViewModel. displayArticles rebuilds the list each time and
 * attaches a scroll listener that asks for the next page. A loading card with a Lottie animation
 * is faded in before a fetch and hidden once items or a failure arrive. currentPage is shared by
 * the fetch, the scroll listener and the error handling. It advances only in onResponse and is
 * recomputed from the kept items when the view is rebuilt.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.snackbar.Snackbar
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.adapters.NewsFeedAdapter
import com.zalmeno.zurichmunicipal.models.rssnewsmodels.RssResponse
import com.zalmeno.zurichmunicipal.models.rssnewsmodels.RssResponseItem
import com.zalmeno.zurichmunicipal.recyclerviewutilities.InfiniteScrollListener
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.RegionalisationHelper
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil
import com.zalmeno.zurichmunicipal.viewmodels.RssFeedViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RssFeedFragment : Fragment() {
    /**
     * One more than the number of replies received. The next page requested is currentPage - 1,
     * because the first request asks for page 0.
     */
    private var currentPage = 1
    private lateinit var model: RssFeedViewModel
    /**
     * Every item loaded so far, in arrival order; this same list is stored in the view model after
     * each reply.
     */
    var articles = mutableListOf<RssResponseItem>()
    private lateinit var role: String
    private lateinit var country: String
    /**
     * Kept so onDetach can dismiss the error bar, which has no timeout of its own.
     */
    private var currentlyShownSnackbar: Snackbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so the kept items survive the view being destroyed and rebuilt.
        model = ViewModelProvider(this).get(RssFeedViewModel::class.java)

        // The cast throws ClassCastException if another activity hosts the fragment. role and
        // country must be set here because onViewCreated and getArticles read them.
        val activity = activity as MainActivity

        with(activity){
            this@RssFeedFragment.country = country
            this@RssFeedFragment.role = role
        }

        return inflater.inflate(R.layout.fragment_rss_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.newsFeedRecycler).visibility =
                View.INVISIBLE

        animateViewVisibility(
                requireView().findViewById<CardView>(R.id.rssLoadingPopUp),
                View.VISIBLE)

        // Fetches only when the view model holds no items or an empty list; otherwise the observer
        // below redraws the kept items, and the next pages follow them (ten to a page).
        model.rssItems.value?.let {
            if(it.isEmpty()){    getArticles(0, RegionalisationHelper.getFeedPathFromRole(role)) }
            articles = it.toMutableList()
            // Example: 25 kept items give (25 + 9) / 10 + 1 = 4, so the next scroll asks for page
            // 3.
            currentPage = (it.size + 9) / 10 + 1
        } ?: getArticles(0, RegionalisationHelper.getFeedPathFromRole(role))

        // Bound to the view's lifecycle, so it stops once the view is destroyed. It also fires at
        // once with any value already held.
        model.rssItems.observe(viewLifecycleOwner, Observer { articles ->
            displayArticles(articles)
        })
    }


    private fun getArticles(page: Int, role: String) {

        ApiClient("https://newsfeed.example/").getGsonClient()
            .create(ApiInterface::class.java)
            .getNewsRssFeed(role, RegionalisationHelper.getCountryForRss(country), page.toString())
            .apply {
                // Logs the full request URL before the call is queued.
                Log.d("callis", request().url().toString())
            }.enqueue(object : Callback<RssResponse> {

                override fun onResponse(call: Call<RssResponse>, response: Response<RssResponse>) {
                    // The screen may have been left while the request was in flight.
                    if (view == null) return
                    // Advanced on every reply, even one with no body, so the next scroll request
                    // moves on to the following page number.
                    currentPage++
                    response.body()?.let {
                        val size = articles.size
                        articles.addAll(it)
                        // Storing the list in the view model keeps the loaded pages for the next
                        // time the view is built.
                        model.rssItems.value = articles
                        displayArticles(articles)
                        // Skipped for the first page. Later, because each display sets a fresh
                        // adapter, this jumps back near the end of the earlier items. Example:
                        // with 10 items before the append, it scrolls to position 8.
                        if (currentPage != 2) requireView().findViewById<RecyclerView>(R.id.newsFeedRecycler)?.scrollToPosition(size - 2)
                    }
                }

                override fun onFailure(call: Call<RssResponse>, t: Throwable) {
                    if (view == null) return
                    animateViewVisibility(
                            requireView().findViewById<CardView>(R.id.rssLoadingPopUp),
                            View.INVISIBLE)

                    // currentPage is still 1 only while no reply has come back. So the error bar
                    // appears only when the first load fails, and later page failures only hide
                    // the loading card.
                    if(currentPage == 1)   showErrorBar("unable to fetch news feed")
                }
            })

    }


    /**
     * Builds a new adapter and layout manager on every call and replaces the scroll listener each
     * time, then fades the list in if it is hidden.
     */
    private fun displayArticles(articles: List<RssResponseItem>?) {
        // A null list does nothing, so the loading card stays as it is.
        if(articles != null){

        animateViewVisibility(
                requireView().findViewById<CardView>(R.id.rssLoadingPopUp),
                View.INVISIBLE)

        //initialise vars
        val linearLayoutManager = LinearLayoutManager(context)
        val adapter = NewsFeedAdapter(articles)

        //create views from layout
        val feed = requireView().findViewById<RecyclerView>(R.id.newsFeedRecycler)

        //add configurations
        feed?.apply {
            this.adapter = adapter
            layoutManager = linearLayoutManager
            // Clearing first leaves only one listener, so a single scroll cannot fire fetches from
            // listeners added by earlier calls.
            clearOnScrollListeners()
            addOnScrollListener(
                    InfiniteScrollListener(
                            {  getArticles(currentPage - 1, RegionalisationHelper.getFeedPathFromRole(role))},
                            linearLayoutManager)
            )

        }
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecycler)?.adapter?.notifyDataSetChanged()

        registerClickListener(adapter)

        requireView().findViewById<RecyclerView>(R.id.newsFeedRecycler)?.let {
            // Only the first display fades the list in; later calls just replace its contents.
            if (!it.isShown) {
                it.alpha = 0.0f

                it.visibility = View.VISIBLE

                it.animate()
                    .alpha(1.0f)
                    .setDuration(1000)
                    .setListener(null)
            }
        }
        }


    }

    private fun registerClickListener(adapter: NewsFeedAdapter) {

        // Passes the clicked item's encoded content, title and link to the article web screen
        // under fixed keys.
        adapter.onItemClick = {newsArticle: RssResponseItem ->
            val bundle = Bundle()
            bundle.putString("CONTENT", newsArticle.encoded)
            bundle.putString("TITLE", newsArticle.title)
            bundle.putString("LINK", newsArticle.link)
            NavigationUtil.openFragmentWithBundle(R.id.articleWebFragment, bundle, findNavController())
        }
    }

    private fun playAnimation() {
        // Does nothing if the layout has no animation view.
        requireView().findViewById<LottieAnimationView>(R.id.rssAnimation)?.let {

            it.setAnimation("shield_loading.json")
            it.playAnimation()
            // An infinite repeat count makes the loading animation loop until it is hidden.
            it.repeatCount = LottieDrawable.INFINITE
        }
    }

    private fun showErrorBar(message : String) {
        val root = requireView().findViewById<RecyclerView>(R.id.newsFeedRecycler)
        // An indefinite snackbar stays until its action is tapped or it is dismissed, which
        // onDetach does.
        val snackbar: Snackbar = Snackbar.make(root, message, Snackbar.LENGTH_INDEFINITE)

        snackbar.setAction("Retry") {
            // Retry shows the loading card again and restarts from page 0; the failure did not
            // advance currentPage.
            animateViewVisibility(requireView().findViewById<CardView>(R.id.rssLoadingPopUp), View.VISIBLE)
            getArticles(0, RegionalisationHelper.getFeedPathFromRole(role))
        }

        snackbar.show()
        currentlyShownSnackbar = snackbar
    }

    private fun animateViewVisibility(
            view: View?,
            visibility: Int
    ) {
        // Restarts the loading animation on every call, whether the card is being shown or hidden.
        playAnimation()
        view?.let {

            // Alpha is reset to zero, the visibility is set, and the view is then faded to full
            // over one second.
            it.alpha = 0.0f

            it.visibility = visibility

            it.animate()
                    .alpha(1.0f)
                    .setDuration(1000)
                    .setListener(null)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dismissing here keeps the indefinite error bar from lingering after the fragment leaves
        // its activity.
        currentlyShownSnackbar?.dismiss()
    }

}
