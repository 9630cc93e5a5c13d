/*
 * Robolectric tests cover staff creating, sharing and deleting a group, members joining by code or
 * scanned QR, and group chat with text and image messages pushed to members. A group is checked in
 * two places: the FirebaseFirestore documents map, keyed by paths such as "channels/<id>", and
 * Realm's joined channels. setUp starts the stub server and empties the document map; openGroups
 * deletes Realm, logs in with an entry code and opens the groups list. Activities started by a
 * screen are read from Robolectric's queue through started() and then built by hand from their
 * intents, because Robolectric does not launch them.
 */
package com.zalmeno.zurichmunicipal

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.zalmeno.zurichmunicipal.activities.CreateGroupActivity
import com.zalmeno.zurichmunicipal.activities.FullScreenImageActivity
import com.zalmeno.zurichmunicipal.activities.JoinGroupActivity
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.activities.ShareGroupActivity
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.firebase.FireStoreManager
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatChannel
import com.zalmeno.zurichmunicipal.models.chatmodels.FireStoreUser
import com.zalmeno.zurichmunicipal.models.chatmodels.TextMessage
import io.realm.Realm
import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

/** Groups and group chat, and the rules for creating and joining groups. */
@RunWith(RobolectricTestRunner::class)
class GroupJobsTest {
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController
    /**
     * Reads the current signed-in user on each access, so it changes after signInAsMember.
     */
    private val uid get() = FireStoreManager.user!!.uid

    @Before
    fun setUp() {
        Server.start()
        // Emptying the document map stops channels and users from earlier tests affecting counts
        // and single() lookups.
        FirebaseFirestore.documents.clear()
    }

    /** Logs in with an Oakfield entry code as the app does, opens MainActivity and the groups list. */
    private fun openGroups(code: String) {
        // Realm is deleted on every call, so a test that opens the groups list twice with
        // different codes starts each time with no joined channels.
        Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
        Server.logIn(code)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        nav.navigate(R.id.groupsListFragment)
        // The predicate is never true, so this only lets the list load before assertions.
        Server.settle(3) { false }
    }

    /**
     * The nav host's primary navigation fragment is the fragment for the current destination.
     */
    private fun current(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** The activities started since the last call (Robolectric keeps one queue for all activities). */
    private fun started(): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * Drains the whole queue and expects exactly one intent for cls; it throws on none or several,
     * and any other intents drained with it are lost.
     */
    private fun started(cls: Class<out Activity>): Intent = started().single { it.component?.className == cls.name }

    private fun View.find(id: Int): View = findViewById(id)

    /**
     * Returns null when the view has no such id, so callers can compare without a crash.
     */
    private fun View.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    private fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * Measures and lays the RecyclerView out at 1080 by 20000 pixels so adapter items get child
     * views; the tall height lets every row of these short lists be laid out.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Another device: a new anonymous user saved to Firestore, as MyApplication does on start. */
    private fun signInAsMember() {
        // Signing out before the anonymous sign-in gives a new uid, which acts as a second device.
        FirebaseAuth.getInstance().signOut()
        FirebaseAuth.getInstance().signInAnonymously()
        FireStoreManager.saveUserToFireStore()
        Server.settle(3) { false }
    }

    /**
     * Returns the join activity so callers can check whether it finished or showed an error.
     */
    private fun join(code: String): JoinGroupActivity {
        val join = Robolectric.buildActivity(JoinGroupActivity::class.java).setup().get()
        join.findViewById<TextInputLayout>(R.id.joinGroupEntry).editText!!.setText(code)
        join.findViewById<View>(R.id.joinGroupSubmit).performClick()
        Server.settle(3) { false }
        return join
    }

    /**
     * A staff login creates a group via the PIN screen, then shares and deletes it from the
     * owner's row, and a member on another device joins the group by its code.
     */
    @Test
    fun staffCreateAGroupShareAndDeleteItAndAMemberJoinsByCode() {
        openGroups("ST42")
        val list = current().requireView()
        // The create button is visible for the staff login.
        assertEquals(View.VISIBLE, list.find(R.id.createGroup).visibility)
        list.find(R.id.createGroup).performClick()
        // Both the destination and its view are awaited, because the PIN field is looked up on the
        // view.
        assertTrue(Server.settle { nav.currentDestination?.id == R.id.createGroupPinFragment && current().view != null })
        // 4242 is Oakfield's group PIN from the organisation data.
        current().requireView().findViewById<EditText>(R.id.pinView).setText("4242")
        // Entering the right PIN starts CreateGroupActivity, which is then built from that intent.
        val create = started(CreateGroupActivity::class.java)

        val creator = Robolectric.buildActivity(CreateGroupActivity::class.java, create).setup().get()
        creator.findViewById<TextInputLayout>(R.id.channelName).editText!!.setText("Year 9 trip")
        creator.findViewById<TextInputLayout>(R.id.channelOwner).editText!!.setText("Mr Jones")
        creator.findViewById<View>(R.id.createGroupFab).performClick()
        // The activity finishing signals that the group was created.
        assertTrue(Server.settle { creator.isFinishing })
        val channel = RealmManager().getJoinedChannels().single()
        val channelId = channel.channelId!!
        // The share intent started on creation is drained here, so the later started() call finds
        // only the one from the share button.
        started(ShareGroupActivity::class.java) // the new group's share screen opens
        val stored = FirebaseFirestore.documents["channels/$channelId"]!!
        // The Firestore channel document holds the entered name and owner, the creator's uid and
        // the same join code saved in Realm.
        assertEquals(listOf("Year 9 trip", "Mr Jones", uid, channel.joinCode), listOf(stored["name"], stored["owner"], stored["ownerId"], stored["joinCode"]))
        // Join codes are five characters of digits and capital letters.
        assertTrue(channel.joinCode.matches(Regex("[0-9A-Z]{5}")))

        // Back in the list, the owner's row shares (join code and QR) and deletes the group.
        nav.popBackStack()
        Server.settle(3) { false }
        val recycler = current().requireView().findViewById<RecyclerView>(R.id.groupsRecycler)
        // After popping back, the list shows exactly one row in the owner layout.
        val row = recycler.rows().single()
        assertEquals("Year 9 trip", row.text(R.id.channelTitleOwner))
        row.find(R.id.shareChannel).performClick()
        val share = Robolectric.buildActivity(ShareGroupActivity::class.java, started(ShareGroupActivity::class.java)).setup().get()
        assertEquals(listOf("Year 9 trip", channel.joinCode), listOf(share.text(R.id.shareGroupName), share.text(R.id.shareGroupCode)))
        // A QR image is drawn for the join code.
        assertNotNull(share.findViewById<ImageView>(R.id.shareGroupQr).drawable)
        row.find(R.id.deleteChannel).performClick()
        // Deleting asks for confirmation in an AlertDialog, and the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Server.settle(3) { false }
        assertEquals(0, RealmManager().getJoinedChannels().size)
        assertEquals(0, recycler.rows().size)

        // A member on another device joins with the code, typed in lower case.
        current().requireView().find(R.id.joinGroup).performClick()
        // Drains the join screen's intent; the member's join activity is built separately by
        // join().
        started(JoinGroupActivity::class.java)
        signInAsMember()
        // The code is typed in lower case, and the join still succeeds.
        val join = join(channel.joinCode.lowercase())
        assertTrue(join.isFinishing)
        assertEquals("You have joined Year 9 trip", ShadowToast.getTextOfLatestToast())
        assertEquals(channelId, RealmManager().getJoinedChannels().single().channelId)
        // The member's user document, found by its userId, lists the joined channel.
        assertEquals(listOf(channelId), FirebaseFirestore.documents.values.single { it["userId"] == uid }["channelIds"])
    }

    /**
     * A parent login does not see the create button, and a staff login that enters a PIN not
     * matching the organisation's is refused.
     */
    @Test
    fun onlyStaffMayCreateGroupsAndAWrongGroupPinIsRefused() {
        openGroups("PC42")
        // The create button is INVISIBLE, not GONE, for the parent login.
        assertEquals(View.INVISIBLE, current().requireView().find(R.id.createGroup).visibility)

        openGroups("ST42")
        current().requireView().find(R.id.createGroup).performClick()
        // The result is not asserted; the next line fails if the PIN view never appeared.
        Server.settle { current().view?.findViewById<View>(R.id.pinView) != null }
        val pin = current().requireView().findViewById<EditText>(R.id.pinView)
        // A code that is not the organisation's, such as one built into the app, is refused.
        pin.setText("3838")
        Server.settle(3) { false }
        // A wrong PIN clears the field and does not start CreateGroupActivity.
        assertEquals("", pin.text.toString())
        assertTrue(started().none { it.component?.className == CreateGroupActivity::class.java.name })
        assertTrue("Incorrect Pin try again" in texts(activity.window.decorView))
    }

    @Test
    fun aWrongJoinCodeIsRefusedAndAGroupIsJoinedOnceByCodeOrQr() {
        // openGroups is not used here, so Realm is reset directly.
        Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
        var channelId: String? = null
        // The new channel's id arrives through the callback.
        FireStoreManager.createChannel(ChatChannel("", "Chess club", "Ms Lee", "owner-1", "CH355")) { channelId = it }
        signInAsMember()

        val refused = join("ZZZZZ")
        // A refused code keeps the join screen open and shows the error in its window.
        assertFalse(refused.isFinishing)
        assertTrue("Unable to join group with the code ZZZZZ" in texts(refused.window.decorView))
        assertEquals(0, RealmManager().getJoinedChannels().size)

        // No user document yet (not saved, or saved elsewhere): the group is still joined.
        FirebaseFirestore.documents.keys.removeIf { it.startsWith("users/") }
        // Joining succeeds in lower case even with no user document for this uid.
        assertTrue(join("ch355").isFinishing)
        // The same group again, from its QR code: still one joined group.
        val scanner = Robolectric.buildActivity(JoinGroupActivity::class.java).setup().get()
        // The barcode button starts the scanner for a result.
        scanner.findViewById<View>(R.id.barcodeEntry).performClick()
        val scan = shadowOf(scanner).nextStartedActivityForResult.intent
        // The scanned text is delivered as the SCAN_RESULT extra of a successful result.
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "CH355"))
        assertTrue(Server.settle { scanner.isFinishing })
        // Joining the same group by QR does not add a second joined channel.
        val joined = RealmManager().getJoinedChannels().single()
        assertEquals(listOf(channelId, "Chess club", "CH355"), listOf(joined.channelId, joined.name, joined.joinCode))
    }

    /**
     * The owner sends a text and an image to a group with two members, and both messages are
     * pushed to the members' tokens.
     */
    @Test
    fun ownerSendsTextAndImageMessagesPushedToMembers() {
        openGroups("ST42")
        for (member in listOf("m1", "m2"))
            // Two member users whose channel lists contain c9, each with its own push token.
            FirebaseFirestore.getInstance().collection("users").document(member).set(FireStoreUser(member, "token-$member", mutableListOf("c9")))
        // A locally saved channel whose owner is the current uid shows up as an owner row.
        RealmManager().saveUserChatChannel(ChatChannel("c9", "Year 9 trip", "Mr Jones", uid, "AB123"))
        Server.settle(3) { false }
        current().requireView().findViewById<RecyclerView>(R.id.groupsRecycler).rows().single().find(R.id.ownerChannelCard).performClick()
        // The member count comes from the users listing c9.
        assertTrue(Server.settle { nav.currentDestination?.id == R.id.chatFragment && current().view?.text(R.id.groupMemberCount) == "This group has 2 members" })
        val chat = current().requireView()
        val recycler = chat.findViewById<RecyclerView>(R.id.chatRecycler)
        val pushes = StubServer.stored("pushes").size

        chat.findViewById<EditText>(R.id.messageInput).setText("Coach leaves at 8")
        chat.find(R.id.sendMessage).performClick()
        // Both the message list and the push store are awaited, since each updates asynchronously.
        assertTrue(Server.settle { recycler.adapter?.itemCount == 1 && StubServer.stored("pushes").size == pushes + 1 })
        assertEquals(listOf("Coach leaves at 8", "Mr Jones"), recycler.rows().single().let { listOf(it.text(R.id.messageContent), it.text(R.id.messageSender)) })
        val textPush = StubServer.stored("pushes").last()
        // The push goes to both members' tokens, in the order compared here.
        assertEquals("[\"token-m1\",\"token-m2\"]", textPush["registration_ids"].toString())
        assertEquals("Coach leaves at 8", textPush["notification"].asJsonObject["body"].asString)
        assertEquals("new message in group Year 9 trip", textPush["notification"].asJsonObject["title"].asString)

        // An image: picked, uploaded, then posted with its URL and pushed as an attachment.
        chat.find(R.id.attachImg).performClick()
        val picked = File.createTempFile("photo", ".jpg").apply { writeText("picture bytes") }
        // A temp file is delivered as the picked image through the pending activity result.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        chat.find(R.id.sendMessage).performClick()
        assertTrue(Server.settle { recycler.adapter?.itemCount == 2 && StubServer.stored("pushes").size == pushes + 2 })
        // The image row is the only row with an image view.
        val imageRow = recycler.rows().single { it.findViewById<View>(R.id.imageImg) != null }
        assertEquals("Sent an image.", imageRow.text(R.id.imageMessage))
        val imagePush = StubServer.stored("pushes").last()
        val url = imagePush["data"].asJsonObject["attachment"].asString
        assertTrue(imagePush["mutable_content"].asBoolean)
        // The attachment URL's path points to a file with the picked bytes, so the upload kept the
        // content.
        assertEquals("picture bytes", File(Uri.parse(url).path!!).readText())

        imageRow.find(R.id.imageImg).performClick()
        val full = started(FullScreenImageActivity::class.java)
        // Tapping the image opens the full-screen viewer with the same URL.
        assertEquals(url, full.getStringExtra("URL"))
        val fullScreen = Robolectric.buildActivity(FullScreenImageActivity::class.java, full).setup().get()
        assertNotNull(fullScreen.findViewById<ImageView>(R.id.chatImageLarge).drawable)

        // Once the chat is left, later messages no longer reach it.
        nav.popBackStack()
        // Leaving the chat first means the later message arrives with no chat view showing.
        Server.settle(2) { false }
        FireStoreManager.postMessage("c9", TextMessage("See you there", Date(), "m1", "See you there", "Ms Lee"))
        // No assertion follows; a crash from updating the left chat would fail the test.
        Server.settle(2) { false }
    }
}
