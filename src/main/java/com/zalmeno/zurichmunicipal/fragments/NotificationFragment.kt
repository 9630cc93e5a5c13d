/*
 * Fetches the notifications for the role and organisation of the last stored login, lists them,
 * and opens the destination of a tapped item. onViewCreated reads the taken survey ids from the
 * local store and shows a looping loading card, then starts getNotifications. The Retrofit
 * callback hides that card and then either posts the reply body into NotificationViewModel's
 * LiveData or shows a snackbar whose Retry action runs the request again. The LiveData observer
 * builds the list when the result is non-empty and otherwise reveals the empty-state view.
 * allTakenSurveyIds must be set before any item can be clicked, because the click handler reads
 * it.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.snackbar.Snackbar
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.adapters.NotificationAdapter
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.firebase.MyFirebaseMessagingService
import com.zalmeno.zurichmunicipal.firebase.NotificationRouter
import com.zalmeno.zurichmunicipal.models.notificationmodels.Notification
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import com.zalmeno.zurichmunicipal.utilities.RoleUrlBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationFragment : Fragment() {
    /**
     * Created on first use; the stored login response and the taken surveys are both read through
     * it.
     */
    val realmManager by lazy { RealmManager() }
    /**
     * Set in onViewCreated; reading it before then throws, so the click handler relies on that
     * order.
     */
    lateinit var allTakenSurveyIds: List<String>
    private lateinit var viewModel: NotificationViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.notification_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Filled before the adapter exists, so every click sees the list.
        allTakenSurveyIds = getTakenSurveyIds()
        // Starts hidden so that setUpNotificationRecycler's isShown check fades the list in the
        // first time data arrives.
        requireView().findViewById<RecyclerView>(R.id.notificationRecycler)?.visibility = View.INVISIBLE
        viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        // Bound to the view lifecycle, so results stop arriving once the view is destroyed. A null
        // or empty list falls through the elvis to the empty-state view.
        viewModel.notifications.observe(
            viewLifecycleOwner
        ) { result: List<Notification>? ->
            result?.takeIf { it.isNotEmpty() }?.let { setUpNotificationRecycler(it) }
                ?: requireView().findViewById<ConstraintLayout>(R.id.noNotificationsView)?.apply {
                visibility = View.VISIBLE
            }
        }
        setCardVisibility(
            View.VISIBLE,
            "shield_loading.json",
            requireView().findViewById(R.id.notificationLoading),
            requireView().findViewById(R.id.notificationLoadingCard)
        )
        playAnimation("bell.json", requireView().findViewById(R.id.bellAnimation))
        getNotifications()
    }

    private fun getNotifications() {
        val apiService = ApiClient("https://portal.example/api/").gsonClient.create(ApiInterface::class.java)
        val role =
            realmManager.getLastLoginResponse()?.roleString ?: "Staff - Secondary"
        val roleForNotifications = RoleUrlBuilder.getRoleForNotificationsEndPoint(role)
        val organisationCode =
            realmManager.getLastLoginResponse()?.organisation?.code
        val call = apiService.getNotifications(
            roleForNotifications, Uri.encode(organisationCode)
        )
        call.enqueue(object :
            Callback<List<Notification>?> {
            override fun onResponse(
                call: Call<List<Notification>?>,
                response: Response<List<Notification>?>
            ) {
                // The screen may have been left while the request was in flight.
                if (view == null) return
                // Every reply ends the loading, whatever the status.
                setCardVisibility(
                    View.INVISIBLE,
                    "shield_loading.json",
                    requireView().findViewById(R.id.notificationLoading),
                    requireView().findViewById(R.id.notificationLoadingCard)
                )
                // Only 404 counts as an error here. For any other unsuccessful status, such as
                // 500, response.body() is null, so the observer receives null and shows the
                // empty-state view instead of the snackbar.
                if (response.code() == 404) {
                    showErrorBar("failed to get notifications")
                } else {
                    viewModel.notifications.value = response.body()
                }
            }

            // Reached when no usable reply arrives, for example a network error or a body that
            // cannot be parsed.
            override fun onFailure(call: Call<List<Notification>?>, t: Throwable) {
                if (view == null) return
                setCardVisibility(
                    View.INVISIBLE,
                    "shield_loading.json",
                    requireView().findViewById(R.id.notificationLoading),
                    requireView().findViewById(R.id.notificationLoadingCard)
                )
                showErrorBar("failed to get notifications")
            }
        })
    }

    /**
     * Builds a fresh adapter each time, so a retry replaces the whole list.
     */
    private fun setUpNotificationRecycler(result: List<Notification>) {
        val notificationAdapter = NotificationAdapter(result)
        requireView().findViewById<RecyclerView>(R.id.notificationRecycler).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.notificationRecycler).adapter =
            notificationAdapter
        setCardVisibility(
            View.INVISIBLE,
            "shield_loading.json",
            requireView().findViewById(R.id.notificationLoading),
            requireView().findViewById(R.id.notificationLoadingCard)
        )
        // The fade runs only while the list is not shown, as on the first result. A later result
        // just swaps the adapter on the already visible list.
        requireView().findViewById<RecyclerView>(R.id.notificationRecycler)?.takeIf { !it.isShown }?.apply {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(1000).setListener(null)
        }
        registerClickListener(notificationAdapter)
    }

    private fun registerClickListener(notificationAdapter: NotificationAdapter) {
        // A null payloadData makes the click do nothing. A null or empty id routes at once, and an
        // id found in allTakenSurveyIds shows a toast instead of routing.
        notificationAdapter.onItemClick = { notification: Notification ->
            notification.payloadData?.let {
                if (it.id == null || it.id!!.isEmpty()) {
                    routeNotification(notification)
                } else if (allTakenSurveyIds.contains(notification.payloadData.id)) {
                    Toast.makeText(context, "You have already taken this survey", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    routeNotification(notification)
                }
            }
        }
    }

    private fun routeNotification(notification: Notification) {
        val payLoadData = notification.payloadData
        // Copies the four payload fields into the type the router accepts, so taps here go through
        // the same routing as pushed messages.
        val jsonData = MyFirebaseMessagingService.NotificationData(
            payLoadData?.path,
            payLoadData?.code,
            payLoadData?.link,
            payLoadData?.url
        )
        val notificationRouter = NotificationRouter()
        // Missing news and calendar URLs are passed as empty strings, and the role falls back to
        // the same default as the request.
        notificationRouter.openDestinationFromNotification(
            jsonData,
            findNavController(),
            realmManager.getLastLoginResponse()?.organisation?.news_url ?: "",
            realmManager.getLastLoginResponse()?.organisation?.calendar_url ?: "",
            requireContext(),
            realmManager.getLastLoginResponse()?.roleString ?: "Staff - Secondary",
            false
        )
    }

    /**
     * Holds only the latest snackbar, so onDetach can dismiss it.
     */
    private var currentlyShownSnackbar: Snackbar? = null

    private fun showErrorBar(errorMessage: String) {
        val snackbar =
            Snackbar.make(requireView().findViewById(R.id.notificationRecycler), errorMessage, Snackbar.LENGTH_LONG)
        // Retry shows the loading card again before it reissues the request, and the callback
        // hides the card when the reply comes.
        snackbar.setAction("Retry") { v: View? ->
            setCardVisibility(
                View.VISIBLE,
                "shield_loading.json",
                requireView().findViewById(R.id.notificationLoading),
                requireView().findViewById(R.id.notificationLoadingCard)
            )
            getNotifications()
        }
        snackbar.show()
        currentlyShownSnackbar = snackbar
    }

    /**
     * Sets the new visibility at once and resets alpha to 0, then animates alpha to 1 over 1000
     * ms. When hiding, the fade has no visible effect, and the animation is restarted even though
     * the card is hidden.
     */
    private fun setCardVisibility(
        visibility: Int,
        animationName: String?,
        loadingAnimation: LottieAnimationView?,
        loadingCard: View?
    ) {
        playAnimation(animationName, loadingAnimation)
        loadingCard?.apply {
            alpha = 0f
            this.visibility = visibility
            animate().alpha(1f).setDuration(1000).setListener(null)
        }
    }

    /**
     * A null view is ignored. The repeat count is set right after play starts, so the animation
     * loops indefinitely.
     */
    private fun playAnimation(animationName: String?, loadingAnimation: LottieAnimationView?) {
        loadingAnimation?.run {
            setAnimation(animationName)
            playAnimation()
            repeatCount = LottieDrawable.INFINITE
        }
    }

    /**
     * Dismisses the last snackbar so that it does not remain on screen after the fragment leaves.
     */
    override fun onDetach() {
        super.onDetach()
        if (currentlyShownSnackbar != null) {
            currentlyShownSnackbar!!.dismiss()
        }
    }

    /**
     * Collects the surveyId of each stored taken survey in store order; duplicates are kept, which
     * does not affect the contains check.
     */
    private fun getTakenSurveyIds(): List<String> {
        val ids = mutableListOf<String>()

        realmManager.getTakenSurveys().forEach {
            ids.add(it.surveyId)
        }
        return ids
    }
}
