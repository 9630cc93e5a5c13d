/*
 * Lists directory entries for the country held by MainActivity, fetched as a JSON file over
 * Retrofit, and opens a detail screen for a tapped entry. onViewCreated starts a looping animation
 * and the request, while onActivityCreated sets up the view model and observes its list. A
 * successful response is written into that LiveData, whose observer builds the adapter, hides the
 * progress bar and wires up clicks and the search box. Failures, HTTP error codes included, hide
 * the progress bar and show a toast.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.adapters.DirectoryAdapter
import com.zalmeno.zurichmunicipal.models.directorymodels.Directory
import com.zalmeno.zurichmunicipal.models.directorymodels.DirectoryResponse
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil
import com.zalmeno.zurichmunicipal.viewmodels.DirectoryViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class DirectoryFragment: Fragment() {

	/**
	 * Assigned in onActivityCreated; the network callback reads it, relying on the enqueued
	 * response arriving after that step has run.
	 */
	private lateinit var viewModel: DirectoryViewModel

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.directory_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		playAnimation()
		getDirectoryItems()
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		viewModel = ViewModelProviders.of(this).get(DirectoryViewModel::class.java)
		// Observing with viewLifecycleOwner ties updates to the view's lifetime, so a new list
		// rebuilds the recycler only while the view exists.
		viewModel.directoryItems.observe(viewLifecycleOwner, Observer {list ->
			setUpRecycler(list)
		})
	}

	private fun getDirectoryItems() {
		val country = (activity as MainActivity).country
		val apiInterface = ApiClient("https://content-store.example/").getGsonClient().create(
				ApiInterface::class.java)
		// The file name carries the country, e.g. country X requests directory_X.json relative to
		// the client's base address.
		val directoryCall = apiInterface.getDirectory("directory_${country}.json")

		Log.d("urlcall", directoryCall.request().url().toString())

		directoryCall.enqueue(object : Callback<DirectoryResponse> {
			override fun onResponse(
				call: Call<DirectoryResponse>,
				response: Response<DirectoryResponse>
			) {
				// An HTTP error is reported as a failure.
				if (!response.isSuccessful) return onFailure(call, HttpException(response))
				// A null body is ignored, so no list is emitted in that case.
				val directoryResponse = response.body()

				if (directoryResponse != null){
					// Setting the value triggers the observer registered in onActivityCreated,
					// which calls setUpRecycler.
					viewModel.directoryItems.value = directoryResponse.directory
				}
			}

			override fun onFailure(call: Call<DirectoryResponse>, t: Throwable) {
				// The screen may have been left before the failure arrived.
				if (view == null) return
				requireView().findViewById<ProgressBar>(R.id.directoryListProgress).visibility =
					View.GONE
				Toast.makeText(context, "unable to load directory", Toast.LENGTH_LONG).show()
			}

		})
	}

	/**
	 * Runs for every list emitted, creating a new adapter each time and registering the click and
	 * search listeners on it, so those listeners always act on the adapter currently shown.
	 */
	private fun setUpRecycler(directories: List<Directory>) {
		val directoryAdapter =
			DirectoryAdapter(
				directories
			)
		requireView().findViewById<RecyclerView>(R.id.directoryDetailRecycler).layoutManager =
			LinearLayoutManager(context)
		requireView().findViewById<RecyclerView>(R.id.directoryDetailRecycler).adapter =
			directoryAdapter
		requireView().findViewById<ProgressBar>(R.id.directoryListProgress).visibility =
			View.GONE

		registerClickListener(directoryAdapter)
		setUpFilter(directoryAdapter)
	}

	private fun registerClickListener(adapter: DirectoryAdapter) {

		// Hides the keyboard left from searching, then navigates, passing the tapped Directory as
		// a Parcelable under "DIRECTORY", the key DirectoryDetailFragment reads.
		adapter.onItemClick = {
			hideKeyboard(context, requireView().findViewById(R.id.directoryDetailRecycler))

			val bundle = Bundle()
			bundle.putParcelable("DIRECTORY", it)
			NavigationUtil.openFragmentWithBundle(R.id.directoryDetailFragment, bundle, findNavController())
		}

		adapter.onPhoneClick = {
			val intent = Intent(Intent.ACTION_DIAL)
			intent.data = Uri.parse("tel:$it")
			startActivity(intent)
		}
	}

	private fun setUpFilter(adapter: DirectoryAdapter) {

		requireView().findViewById<SearchView>(R.id.searchDirectory)
			.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
				override fun onQueryTextSubmit(s: String): Boolean {
					adapter.getFilter().filter(s)
					return false
				}

				// Filtering on every keystroke as well as on submit keeps the list in step with
				// the query; returning false leaves the SearchView's own handling in place.
				override fun onQueryTextChange(s: String): Boolean {
					adapter.getFilter().filter(s)
					return false
				}
			})
	}

	private fun playAnimation(){
		requireView().findViewById<LottieAnimationView>(R.id.directoryAnimation)
				.setAnimation("search.json")
		requireView().findViewById<LottieAnimationView>(R.id.directoryAnimation)
				.playAnimation()
		requireView().findViewById<LottieAnimationView>(R.id.directoryAnimation)
				.repeatCount = LottieDrawable.INFINITE
	}

	private fun hideKeyboard(context: Context?, view : View){
		val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		// Any view attached to the window can supply the token; the recycler is the one passed in
		// here.
		inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
	}
}
