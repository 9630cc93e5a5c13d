/*
 * Shows the channels that RealmManager lists as joined in a scrolling list and sends each row
 * action onward. Tapping a row opens the chat screen through the navigation graph. Share starts
 * ShareGroupActivity. Delete asks for confirmation before removing the channel from the local
 * store. The create button stays visible only when the last saved login response carries a role
 * name containing "staff", ignoring case, while the join button always opens JoinGroupActivity.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.JoinGroupActivity
import com.zalmeno.zurichmunicipal.activities.ShareGroupActivity
import com.zalmeno.zurichmunicipal.adapters.GroupsListAdapter
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.firebase.FireStoreManager
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatChannel
import com.zalmeno.zurichmunicipal.utilities.navigation.NavigationUtil

class GroupsListFragment: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.groups_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = FireStoreManager.user
        val realmManager = RealmManager()
        val joinedChannels = realmManager.getJoinedChannels()
        // A missing signed-in user gives an empty uid rather than null, so the adapter always
        // receives a non-null string.
        var adapter = GroupsListAdapter(joinedChannels, user?.uid ?: "")
        requireView().findViewById<RecyclerView>(R.id.groupsRecycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.groupsRecycler).adapter = adapter
        // The adapter's row callbacks are assigned here, after the adapter is already attached to
        // the RecyclerView.
        registerClickListener(adapter)
        val lastLoginResponse = RealmManager().getLastLoginResponse()
        val role = lastLoginResponse?.user?.role
        // A null login response, user, role or role name all reach the check as null, which hides
        // the button; INVISIBLE keeps the button's layout space.
        if (!checkCreateGroupPermission(role?.name)) {
            requireView().findViewById<Button>(R.id.createGroup).visibility = View.INVISIBLE
        }
        // The list was read synchronously above, so the progress bar is hidden at once and nothing
        // here shows it again.
        requireView().findViewById<ProgressBar>(R.id.groupsProgress).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.createGroup).setOnClickListener {
            NavigationUtil.openFragmentWithBundle(R.id.createGroupPinFragment, Bundle(), findNavController())
        }
        requireView().findViewById<Button>(R.id.joinGroup).setOnClickListener {
            startActivity(Intent(context, JoinGroupActivity::class.java))
        }
    }

    /**
     * Assigns the adapter's three callbacks, each of which receives the ChatChannel of the row
     * acted on.
     */
    private fun registerClickListener(groupsListAdapter: GroupsListAdapter) {
        // The channel's fields go into a Bundle for chatFragment, and both CHANNEL and CHANNELID
        // carry the same channelId value.
        groupsListAdapter.onItemClick = { chatChannel ->
            val bundle = Bundle()
            bundle.putString("CHANNEL", chatChannel.channelId)
            bundle.putString("CHANNELID", chatChannel.channelId)
            bundle.putString("OWNERID", chatChannel.ownerId)
            bundle.putString("OWNER", chatChannel.owner)
            bundle.putString("NAME", chatChannel.name)
            bundle.putString("JOINCODE", chatChannel.joinCode)
            NavigationUtil.openFragmentWithBundle(R.id.chatFragment, bundle, findNavController())
        }
        groupsListAdapter.onDeleteClicked = { chatChannel ->
            showDeleteDialog(chatChannel)
        }
        // Sharing passes only the id, owner and name as Intent extras, under the same keys used in
        // the chat bundle.
        groupsListAdapter.onShareClicked = { chatChannel ->
           val intent = Intent(context, ShareGroupActivity::class.java)
            intent.putExtra("CHANNELID", chatChannel.channelId)
            intent.putExtra("OWNER", chatChannel.owner)
            intent.putExtra("NAME", chatChannel.name)
            startActivity(intent)
        }
    }

    /*
    * Alert user to show delete dialog, confirm before deleting a channel
    */
    private fun showDeleteDialog(chatChannel: ChatChannel) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Delete Group")
        builder.setMessage("Are you sure you want to delete this group?")

        builder.setPositiveButton(android.R.string.yes) { dialog, _ ->
            val realmManager = RealmManager()
            // Only a Yes tap deletes, through a fresh RealmManager, and No just closes the dialog.
            realmManager.deleteChatChannel(chatChannel)
            dialog.dismiss()
        }

        builder.setNegativeButton(android.R.string.no) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * The role matches anywhere in the name and ignores case, so "Staff" or "staffAdmin" returns
     * true, while null or any other name returns false.
     */
    private fun checkCreateGroupPermission(role: String?): Boolean {
        if (role == null) return false
        if (role.contains("staff", true)) return true
        return false
    }

}
