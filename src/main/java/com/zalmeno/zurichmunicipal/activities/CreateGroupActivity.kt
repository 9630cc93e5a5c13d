/*
 * Creates a chat group in Firestore from a name and an owner typed into two text fields, giving it
 * a random five-character join code. A tap on the fab runs createChannel, which validates the name
 * and then the owner, shows a progress bar, and passes a ChatChannel with a blank id to
 * FireStoreManager.createChannel. The callback either stores the channel with its new id in Realm
 * and opens ShareGroupActivity, or shows a toast.
 */
package com.zalmeno.zurichmunicipal.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.firebase.FireStoreManager
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatChannel

import java.security.SecureRandom

class CreateGroupActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)

        findViewById<FloatingActionButton>(R.id.createGroupFab).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                createChannel()
            }
        })
    }

    /**
     * TextUtils.isEmpty treats a null editText or null text as empty, so a missing field also
     * fails with the toast.
     */
    private fun isOwnerFieldValid():Boolean{

        val ownerField = findViewById<TextInputLayout>(R.id.channelOwner).editText

        if(TextUtils.isEmpty(ownerField?.text)){
            Toast.makeText(this, "Please enter group owner",Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun isChannelNameFieldValid():Boolean{

        val nameField = findViewById<TextInputLayout>(R.id.channelName).editText

        if(TextUtils.isEmpty(nameField?.text)){
            Toast.makeText(this, "Please enter group name",Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun createChannel(){

        val user = FireStoreManager.user

        // The check short-circuits, so when both fields are empty only the name toast appears.
        if(!isChannelNameFieldValid() || !isOwnerFieldValid())
            return

        findViewById<ProgressBar>(R.id.createGroupProgress).visibility = View.VISIBLE
        val channelName = findViewById<TextInputLayout>(R.id.channelName).editText?.text.toString()
        val channelOwner = findViewById<TextInputLayout>(R.id.channelOwner).editText?.text.toString()
        val userId = user?.uid ?: ""
        val joinCode = getRandomJoinCode()

        // The channel id starts blank and is filled in only once Firestore reports the id it
        // assigned.
        val chatChannel = ChatChannel("",channelName,channelOwner,userId, joinCode)

        // A null id in the callback means creation failed; on success the id is set before saving
        // so the Realm copy and the intent extra both carry it.
        FireStoreManager.createChannel(chatChannel) { channelId ->
            if(channelId != null){
                chatChannel.channelId = channelId
                RealmManager().saveUserChatChannel(chatChannel)

                val intent = Intent(this, ShareGroupActivity::class.java)
                intent.putExtra("CHANNELID", chatChannel.channelId)
                startActivity(intent)
                // Finishing here means going back from the share screen skips this form.
                finish()

            }else{
                Toast.makeText(this, "Could Not Create Group", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each of the 5 characters is drawn uniformly by SecureRandom from 36 symbols, giving 36^5 =
     * 60,466,176 possible codes such as "7QK0Z"; uniqueness is not checked here.
     */
    private fun getRandomJoinCode(): String {

        val r = SecureRandom()
        val sb = StringBuilder(JOIN_CODE_LENGTH)
        for (i in 0 until JOIN_CODE_LENGTH) {
            sb.append(JOIN_CODE_CHARS[r.nextInt(JOIN_CODE_CHARS.length)])
        }
        return sb.toString()
    }

    companion object {
        private const val JOIN_CODE_LENGTH = 5
        private const val JOIN_CODE_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    }
}
