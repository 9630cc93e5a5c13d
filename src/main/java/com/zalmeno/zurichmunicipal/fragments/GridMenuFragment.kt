/*
 * Shows a two-column grid of menu items passed in through the fragment arguments and turns a tap
 * on an item into an action chosen by the item's runtime type. onViewCreated builds a
 * GridMenuAdapter from the parceled list and hands it to registerClickListener, which installs one
 * click lambda on the adapter. That lambda builds a fresh Bundle on each tap and fills it with the
 * keys the target expects. It then navigates through NavigationUtil with this fragment's
 * NavController, shows an AvailableFeatureDialog, or starts an external Intent. findNavController
 * is resolved only at tap time, so navigation needs the fragment to be inside a navigation host
 * when the item is tapped.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.adapters.GridMenuAdapter
import com.zalmeno.zurichmunicipal.models.menuitemmodels.ActivateFeatureMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.BaseMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.ConfidenceTestMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.ContactSchoolMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.CourseMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.DigitalTestMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.DiscoverMoreMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.EmailUsMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.GeneralMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.GeneralMenuItemType
import com.zalmeno.zurichmunicipal.models.menuitemmodels.GroupsMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.HelpMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.HubspotMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.OurYoutubeMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.RssFeedMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.SafetyCenterMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.SchoolFeedMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.SurveyMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.TwitterMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.WebMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.YoutubeMenuItem
import com.zalmeno.zurichmunicipal.utilities.SimpleDialog
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil

/**
 * Holds no state of its own; the item list lives in the arguments, so it is read again each time
 * the view is recreated.
 */
class GridMenuFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_grid_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments or an ITEMS list the whole block is skipped: the RecyclerView gets no
        // adapter or layout manager, and there is nothing to tap. The list is read as
        // BaseMenuItem, and each entry's concrete subtype decides the branch taken on click.
        arguments?.getParcelableArrayList<BaseMenuItem>("ITEMS")?.let { items ->
            val gridLayoutManager = GridLayoutManager(context, 2)
            val adapter = GridMenuAdapter(items)
            // gridRecycler is looked up separately for the adapter and the layout manager; if it
            // is absent from the layout, the ?. calls skip both, but the listener below is still
            // set on the adapter.
            requireView().findViewById<RecyclerView>(R.id.gridRecycler)?.adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.gridRecycler)?.layoutManager = gridLayoutManager

            // The listener is a property of this adapter instance, so an adapter built when the
            // view is recreated gets its own listener here.
            registerClickListener(adapter)
        }
    }

    //******************************* Private Methods *******************************//

    private fun registerClickListener(adapter: GridMenuAdapter): Boolean {
        // Each tap creates its own Bundle, so keys set for one item never carry into the next
        // navigation. The when has no else branch: a BaseMenuItem subtype not listed below does
        // nothing on tap. Branches are tried top to bottom, so an item matching several is checks
        // takes the first.
        adapter.onItemClick = {
            val bundle = Bundle()
            when (it) {
                is WebMenuItem -> {
                    // Opens the link in an external app; a link no app handles is reported, as for
                    // email below.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.link))
                        startActivity(intent)
                    } catch (exception: ActivityNotFoundException) {
                        Toast.makeText(context, "unable to open link", Toast.LENGTH_LONG).show()
                    }
                }
                is OurYoutubeMenuItem -> {
                    // Only CHANNEL_ID is passed; nothing else from the item reaches the channel
                    // fragment.
                    bundle.putString("CHANNEL_ID", it.channelId)
                    NavigationUtil.openFragmentWithBundle(R.id.ourYoutubeFragment, bundle, findNavController())
                }
                is EmailUsMenuItem -> {
                    openEmailIntent(it.email)
                }
                is ActivateFeatureMenuItem -> {
                    // The dialog is shown on the activity's fragment manager under the tag
                    // ACTIVATE, the same tag used by the coming-soon dialogs below.
                    val dialog = AvailableFeatureDialog()
                    bundle.putString("TITLE", it.title)
                    bundle.putString("DESC", it.description)
                    bundle.putString("ANIMATION", it.jsonAnimationName)
                    dialog.arguments = bundle
                    dialog.show(requireActivity().supportFragmentManager, "ACTIVATE")
                }
                is GroupsMenuItem -> {
                    // The groups, RSS, YouTube alerts, survey and Hubspot branches all pass the
                    // empty Bundle and take no data from the tapped item.
                    NavigationUtil.openFragmentWithBundle(R.id.groupsListFragment, bundle, findNavController())
                }
                is SchoolFeedMenuItem -> {
                    // School feeds and the safety center both reuse webViewFragment with a LINK
                    // key; the safety center branch sets no TITLE.
                    bundle.putString("TITLE", it.name)
                    bundle.putString("LINK", it.urlToOpen)
                    NavigationUtil.openFragmentWithBundle(R.id.webViewFragment, bundle, findNavController())
                }
                is SafetyCenterMenuItem -> {
                    bundle.putString("LINK", it.link)
                    NavigationUtil.openFragmentWithBundle(R.id.webViewFragment, bundle, findNavController())
                }
                is HelpMenuItem -> {
                    bundle.putString("TITLE", it.name)
                    bundle.putString("LINK", it.helpPage)
                    NavigationUtil.openFragmentWithBundle(R.id.helpFragment, bundle, findNavController())
                }
                is CourseMenuItem -> {
                    // A course marked coming soon never navigates. It shows the dialog with the
                    // course name and the fixed coming_soon.json animation, and sets no DESC key.
                    if (it.isComingSoon) {
                        val dialog = AvailableFeatureDialog()
                        bundle.putString("TITLE", it.name)
                        bundle.putString("ANIMATION", "coming_soon.json")
                        dialog.arguments = bundle
                        dialog.show(requireActivity().supportFragmentManager, "ACTIVATE")
                    } else {
                        // JSONFILE, IMAGE and TITLE are all copied from the course item.
                        bundle.putString("JSONFILE", it.jsonCourseFile)
                        bundle.putString("IMAGE", it.icon)
                        bundle.putString("TITLE", it.name)
                        NavigationUtil.openFragmentWithBundle(
                            R.id.courseItemsListFragment,
                            bundle,
                            findNavController()
                        )
                    }
                }
                is RssFeedMenuItem -> {
                    NavigationUtil.openFragmentWithBundle(R.id.rssFeedFragment, bundle, findNavController())
                }
                is YoutubeMenuItem -> {
                    NavigationUtil.openFragmentWithBundle(R.id.youTubeAlertsFragment, bundle, findNavController())
                }
                is SurveyMenuItem -> {
                    NavigationUtil.openFragmentWithBundle(R.id.surveyListFragment, bundle, findNavController())
                }
                is ContactSchoolMenuItem -> {
                    try {
                        // ACTION_DIAL only opens a dialer with the number filled in, and the user
                        // still places the call, so no call permission is needed. For schoolNumber
                        // 123 the data Uri is tel:123.
                        val intent = Intent(Intent.ACTION_DIAL).apply {
                            data = Uri.parse("tel:${it.schoolNumber}")
                        }
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // With no dialer, the number is shown in a dialog instead; if the fragment
                        // has no context, nothing is shown. Inside this let, it still refers to
                        // the tapped item, because the lambda names its own parameter context.
                        context?.let { context ->
                            val dialog = SimpleDialog()
                            dialog.showDialog(
                                context,
                                "This device is unable to make calls",
                                "If you still want to contact this school please call \n ${it.schoolNumber} on a suitable device"
                            )
                        }
                    }
                }
                is DiscoverMoreMenuItem -> {
                    // The comparison is with an empty string, not with null. A header whose
                    // videoUrl is "" takes the image-header page. A missing header or missing
                    // videoUrl makes the comparison false and falls to the video branch with a
                    // null VIDEO_ID.
                    if (it.header?.videoUrl == "") {
                        bundle.putString("HEADERNAME", it.header?.img?.url)
                        bundle.putString("LINK", it.url)
                        NavigationUtil.openFragmentWithBundle(
                            R.id.webViewWithImageHeader,
                            bundle,
                            findNavController()
                        )
                    } else {
                        bundle.putString("VIDEO_ID", it.header?.videoUrl)
                        bundle.putString("LINK", it.url)
                        bundle.putString("TITLE", it.name)
                        NavigationUtil.openFragmentWithBundle(
                            R.id.webViewWithVideoFragment,
                            bundle,
                            findNavController()
                        )
                    }
                }
                is GeneralMenuItem -> {
                    // The four fixed types are matched before isAvailable is read, so they
                    // navigate even when the item is marked unavailable. For example, an INSTAGRAM
                    // item with isAvailable false still opens webViewFragment with its url. Only
                    // other types reach the availability check.
                    when {
                        it.type == GeneralMenuItemType.REPORT_ABSENCE -> {
                            NavigationUtil.openFragmentWithBundle(
                                R.id.reportAbsenceFragment,
                                bundle,
                                findNavController()
                            )
                        }
                        it.type == GeneralMenuItemType.LA_DIRECTORY -> {
                            NavigationUtil.openFragmentWithBundle(
                                R.id.directoryFragment,
                                bundle,
                                findNavController()
                            )
                        }
                        it.type == GeneralMenuItemType.ALERTS_HUB -> {
                            NavigationUtil.openFragmentWithBundle(
                                R.id.notificationFragment,
                                bundle,
                                findNavController()
                            )
                        }
                        it.type == GeneralMenuItemType.INSTAGRAM -> {
                            bundle.putString("LINK", it.url)
                            NavigationUtil.openFragmentWithBundle(
                                R.id.webViewFragment,
                                bundle,
                                findNavController()
                            )
                        }
                        !it.isAvailable -> {
                            val dialog = AvailableFeatureDialog()
                            bundle.putString("TITLE", it.name)
                            bundle.putString("ANIMATION", "coming_soon.json")
                            dialog.arguments = bundle
                            dialog.show(requireActivity().supportFragmentManager, "ACTIVATE")
                        }
                        else -> {
                            // An available item of any other type opens its url in the header web
                            // view, titled with the item name.
                            bundle.putString("TITLE", it.name)
                            bundle.putString("LINK", it.url)
                            NavigationUtil.openFragmentWithBundle(
                                R.id.webViewWithHeaderFragment,
                                bundle,
                                findNavController()
                            )
                        }
                    }
                }
                is TwitterMenuItem -> {
                    // Only the handle is forwarded to the Twitter fragment.
                    bundle.putString("HANDLE", it.twitterHandle)
                    NavigationUtil.openFragmentWithBundle(R.id.twitterFragment, bundle, findNavController())
                }
                is ConfidenceTestMenuItem -> {
                    // This branch uses the same QUESTIONFILE key as the digital test below, but it
                    // opens the confidence test directly rather than going through
                    // digitalTestPinFragment.
                    bundle.putString("QUESTIONFILE", it.jsonTestFile)
                    NavigationUtil.openFragmentWithBundle(
                        R.id.confidenceTestFragment,
                        bundle,
                        findNavController()
                    )
                }
                is HubspotMenuItem -> {
                    NavigationUtil.openFragmentWithBundle(R.id.hubspotFragment, bundle, findNavController())
                }
                is DigitalTestMenuItem -> {
                    bundle.putString("QUESTIONFILE", it.jsonTestFile)
                    // PASSCODE is a fixed literal handed to the pin fragment together with the
                    // question file.
                    bundle.putString("PASSCODE", "7575")
                    // COURSE_DATA is positional: index 0 is the item name, 1 the course code and 2
                    // the module code. With no courseItem the list still has three entries, and
                    // the last two are null.
                    bundle.putStringArrayList(
                        "COURSE_DATA",
                        arrayListOf(
                            it.name,
                            it.courseItem?.courseCode,
                            it.courseItem?.moduleCode
                        )
                    )
                    NavigationUtil.openFragmentWithBundle(
                        R.id.digitalTestPinFragment,
                        bundle,
                        findNavController()
                    )
                }
            }
        }
        // Returns true in every case, once the listener has been set on the adapter.
        return true
    }

    private fun openEmailIntent(email: String) {
        try {
            // ACTION_SENDTO with a mailto Uri limits the handlers to email apps. fromParts puts
            // the address in as the scheme-specific part, with no fragment.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
            // The subject and body are fixed strings prefilled in the mail app.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Body")
            // The chooser lets the user pick among the email apps on each send.
            startActivity(Intent.createChooser(emailIntent, "Send email..."))
        } catch (exception: ActivityNotFoundException) {
            // When the chooser can't be started, a long toast reports it, and the menu stays open.
            Toast.makeText(context, "unable to open email", Toast.LENGTH_LONG).show()
        }
    }
}
