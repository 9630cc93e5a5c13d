/*
 * Shows one group chat channel: Firestore messages stream into a reversed RecyclerView, and the
 * channel owner can post text or image messages. onCreateView reads the channel details from the
 * fragment arguments, and it must run before onViewCreated uses them to choose between hiding the
 * input bar and showing the member count. Each send writes a TextMessage through FireStoreManager,
 * then fetches the channel's FCM tokens and posts a ChatNotification over Retrofit. Image sends
 * pass through a preview state: the picker result stores the file and sets isPreviewSet, the send
 * button uploads it, and sendImageMessage resets the preview.
 */
package com.zalmeno.zurichmunicipal.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.FullScreenImageActivity
import com.zalmeno.zurichmunicipal.adapters.ChatRoomAdapter
import com.zalmeno.zurichmunicipal.firebase.FireStoreManager
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatNotification
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatNotificationResponse
import com.zalmeno.zurichmunicipal.models.chatmodels.Data
import com.zalmeno.zurichmunicipal.models.chatmodels.Notification
import com.zalmeno.zurichmunicipal.models.chatmodels.TextMessage
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import java.io.File
import java.util.Calendar
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatFragment : Fragment() {

    private lateinit var channelId: String
    /**
     * Compared with the signed-in uid to decide who may send, and also used as the folder owner
     * for uploads and as the notification data id.
     */
    lateinit var channelOwnerId: String
    private lateinit var channelOwner: String
    private lateinit var channelName: String
    private lateinit var joinCode: String
    private lateinit var chatRoomAdapter: ChatRoomAdapter
    private var user : FirebaseUser? = null

    /**
     * Switches the send button between the text path and the image path; setPreviewImage sets it
     * and sendImageMessage clears it.
     */
    var isPreviewSet = false
    var file : File? = null
    /**
     * Request code for showPicker; onActivityResult handles results without checking it.
     */
    private val pickImage = 1

    /**
     * Inflate the layout for this fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val auth = FirebaseAuth.getInstance()
        user = auth.currentUser
        // A missing argument becomes "", so every lateinit string is initialized once this runs,
        // and an empty channelId is passed on to the Firestore calls as is.
        channelId = this@ChatFragment.arguments?.getString("CHANNELID") ?: ""
        channelOwnerId = this@ChatFragment.arguments?.getString("OWNERID") ?: ""
        channelOwner = this@ChatFragment.arguments?.getString("OWNER") ?: ""
        channelName = this@ChatFragment.arguments?.getString("NAME") ?: ""
        joinCode = this@ChatFragment.arguments?.getString("JOINCODE") ?: ""



        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // hide the send option if you are not the owner of the chat group.
        if (user?.uid != channelOwnerId) hideSendOptions()
        else if (user?.uid == channelOwnerId) showMemberCount()

        // Runs for every viewer, so members also see the count, not only the owner.
        showMemberCount()

        /*
            Chat Views
         */
        setUpChatRoom()


        /*
            Bottom Input Bar View Components.
         */
        requireView().findViewById<FloatingActionButton>(R.id.sendMessage).setOnClickListener {
            // Hides the keyboard first, so it closes whichever send path follows.
            hideKeyboard(this.context, view)

            // If a preview is set but file is null, neither branch runs and the tap does nothing.
            if (!isPreviewSet){
                val etMessage = requireView().findViewById<EditText>(R.id.messageInput)

                val message = etMessage.text.toString()
                // Blank input such as "   " is dropped, so empty messages are never posted.
                if (message.isNotBlank()) sendMessage(message = message)

            } else if (file != null){

                //send Image
                FireStoreManager.storeImageInFireStore(channelOwnerId, file!!){ imageUrl ->
                    val etMessage = requireView().findViewById<EditText>(R.id.messageInput)

                    // The caption is read inside the upload callback, so it is the text present
                    // when the upload finishes, not when the tap happened.
                    val message = etMessage?.text.toString()

                    sendImageMessage(url = imageUrl, message = message)
                }

            }

        }

        // Opens the gallery picker; the chosen file arrives later in onActivityResult.
        requireView().findViewById<ImageView>(R.id.attachImg).setOnClickListener {
            pickImageFromGallery()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener started in setUpRecycler would otherwise keep calling into this view.
        if (::chatRoomAdapter.isInitialized) chatRoomAdapter.stopListening()
    }

    fun sendImageMessage(url: String, message: String) {
        // Blank captions are replaced, so "" or "  " becomes "Sent an image."; any other caption
        // is kept as typed.
        val messageAltered = if (message.isBlank()) "Sent an image." else message
        val data = TextMessage(
            text = messageAltered,
            created = getTimeStamp(),
            senderID = user?.uid ?: "-999",
            content = messageAltered,
            senderName = channelOwner,
            url = url
        )

        // The message is written before the notification is sent, and both use the same url.
        FireStoreManager.postMessage(channelId, data)
        sendImageNotification(url)

        // reset the input view.
        requireView().findViewById<EditText>(R.id.messageInput).clearFocus()
        requireView().findViewById<EditText>(R.id.messageInput).text.clear()

        // Puts the camera icon back into attachImg, which also served as the image preview.
        Glide.with(requireView().findViewById<ImageView>(R.id.attachImg).context)
            .load(android.R.drawable.ic_menu_camera)
            .into(requireView().findViewById<ImageView>(R.id.attachImg))

        // Returns the send button to text mode; the file field keeps the last picked file.
        isPreviewSet = false
    }

    /**
     * senderID here is the raw uid, which may be null, whereas sendImageMessage substitutes a
     * fixed string when there is no user.
     */
    fun sendMessage(message: String){
        val data = TextMessage(
            text = message,
            created = getTimeStamp(),
            senderID = user?.uid,
            content = message,
            senderName = channelOwner,
        )

        FireStoreManager.postMessage(channelId, data)

        // reset the input view.
        requireView().findViewById<EditText>(R.id.messageInput).clearFocus()
        requireView().findViewById<EditText>(R.id.messageInput).text.clear()

        // The input was already cleared, but the text still reaches the notification through the
        // message parameter.
        sendTextNotification(message)
    }

    private fun showMemberCount(){
        // The count arrives in a callback, so the context check skips the update when the fragment
        // is no longer attached.
        FireStoreManager.getNumberOfUsersInChatChannel(channelId){
            context?.let { context ->
                // The chat may have been left before the count arrived.
                val txtView = view?.findViewById<TextView>(R.id.groupMemberCount)
                // For example, 0 gives the no-member text, 1 gives "1 member" and 5 gives "5
                // members", all placed in the same format string.
                txtView?.text = when (it) {
                    0 -> context.getString(R.string.no_member_group_message)
                    1 -> context.getString(R.string.many_member_group_message, "$it member")
                    else -> context.getString(R.string.many_member_group_message, "$it members")
                }
            }
        }

    }

    /**
     * Differs from the text variant: the body is empty, and the image url, the "image" media type
     * and mutableContent true go into the payload.
     */
    private fun sendImageNotification(url: String) {
        getFcmTokens{ fcmTokens ->

            val notificationData = ChatNotification(
                notification = Notification(
                    body = "",
                    title = "new message in group $channelName"
                ),
                data = Data(
                    path = "://groups",
                    attachment = url,
                    mediaType = "image",
                    id = channelOwnerId
                ),
                mutableContent = true,
                registrationIds = fcmTokens
            )

            // Runs only after the token lookup calls back, so it happens after the Firestore post
            // has been issued.
            sendMessageNotification(notificationData)
        }
    }

    /*
        Send a text notification to the FCM tokens of the channel.
        -- Notifications are sent via Firebase Cloud Messaging --
     */
    private fun sendTextNotification(message: String) {
        getFcmTokens{ fcmTokens ->

            val notificationData = ChatNotification(
                notification = Notification(
                    body = message,
                    title = "new message in group $channelName"
                ),
                data = Data(
                    path = "://groups",
                    attachment = "",
                    mediaType = "",
                    id = channelOwnerId
                ),
                mutableContent = false,
                registrationIds = fcmTokens
            )

            sendMessageNotification(notificationData)
        }

    }

    // function that hides the keyboard
    fun hideKeyboard(context: Context?, view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The current device time, used as the message's created value.
     */
    private fun getTimeStamp() : Date {
        return Calendar.getInstance().time
    }

    /*
        Populate the chat room messages.
        1. fetch all textMessages.
        2. setup layout manager to start from the bottom of the last message and have the ability to scroll the content.
        3. scroll to the end when data has changed.
     */
    private fun setUpChatRoom(){
        // The joinCode is passed along with the channel id, and the callback may deliver null
        // options.
        FireStoreManager.getAllChatMessages(channelId, joinCode) {
            setUpRecycler(it)
        }

    }

    /*
        Set up the recycler view.
     */
    private fun setUpRecycler(options: FirestoreRecyclerOptions<TextMessage>?) {
        // With null options no adapter is created, which is why onDestroyView checks isInitialized
        // before stopping it.
        options?.let {
            chatRoomAdapter = ChatRoomAdapter(it)

            val manager = LinearLayoutManager(this@ChatFragment.context).apply {
                // With a reversed layout, adapter position 0 is drawn at the bottom of the list.
                reverseLayout = true
            }

            requireView().findViewById<RecyclerView>(R.id.chatRecycler).apply {
                layoutManager = manager
            }

            // Listening starts before the adapter is attached, and onDestroyView stops it.
            chatRoomAdapter.startListening()

            // Registers the scroll callback only; no scroll happens here.
            scrollToEnd(chatRoomAdapter)

            requireView().findViewById<RecyclerView>(R.id.chatRecycler).adapter = chatRoomAdapter

            registerClickListener(chatRoomAdapter)
        }

    }

    private fun registerClickListener(chatRoomAdapter: ChatRoomAdapter) {
        // Tapping an item opens it full screen, with its url passed under the "URL" extra.
        chatRoomAdapter.onItemClick = { item ->
            val i = Intent(context, FullScreenImageActivity::class.java)
            i.putExtra("URL",item.url)

            startActivity(i)
        }
    }

    /*
        When a new message comes into the chat.
        - scroll the screen so that the new message is visible.
     */
    private fun scrollToEnd(chatRoomAdapter: ChatRoomAdapter) {
        // Runs on each data change and scrolls to position 0, which the reversed layout shows at
        // the bottom.
        chatRoomAdapter.onDataChanged = {
            requireView().apply {
                findViewById<RecyclerView>(R.id.chatRecycler)?.scrollToPosition(0)
            }
        }
    }

    /*
        Only people who created the groups can
        initiate the group chat.
     */
    private fun hideSendOptions(){
        // INVISIBLE keeps the views' space in the layout, unlike GONE.
        requireView().findViewById<View>(R.id.view2).visibility = View.INVISIBLE

        requireView().findViewById<EditText>(R.id.messageInput).visibility = View.INVISIBLE

        // hide() on the floating button animates it out instead of setting visibility.
        requireView().findViewById<FloatingActionButton>(R.id.sendMessage).hide()

        requireView().findViewById<ImageView>(R.id.attachImg).visibility = View.INVISIBLE

    }

    private fun getFcmTokens(callback: ((List<String>) -> Unit)){
        // Only forwards the token list to the caller; an empty list is passed through unchanged as
        // registrationIds.
        FireStoreManager.getAllFcmTokensForChannel(channelId){ list ->
            callback.invoke(list)
        }
    }

    // send to other devices via firebase cloud messaging.
    private fun sendMessageNotification(messageData: ChatNotification) {
        // A new Retrofit client is built for each notification, with the FCM base URL.
        val apiInterface: ApiInterface = ApiClient("https://fcm.googleapis.com/fcm/").gsonClient.create(ApiInterface::class.java)

        val call: Call<ChatNotificationResponse?>? = apiInterface.sendNotification(
            "application/json",
            "key=YOUR_FCM_SERVER_KEY",
            messageData
        )
        // The call runs asynchronously, and both callbacks are empty, so neither a response nor a
        // failure changes anything here.
        call?.enqueue(object : Callback<ChatNotificationResponse?> {
            override fun onResponse(
                call: Call<ChatNotificationResponse?>,
                response: Response<ChatNotificationResponse?>
            ) {
            }

            override fun onFailure(call: Call<ChatNotificationResponse?>, t: Throwable) {
            }
        })
    }

    // Open to send images options.
    private fun showPicker()
    {
        // Create an Intent with action as ACTION_GET_CONTENT
        val intent = Intent()
        // Limits the chooser to images; the result returns to onActivityResult with pickImage as
        // its request code.
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // Launch a chooser for the image selection
        startActivityForResult(Intent.createChooser(intent,
            "Select Picture"), pickImage)
    }

     private fun showChooserDialog(){
         val intent = Intent()
         intent.action = Intent.ACTION_GET_CONTENT
         // Lets the app that receives the chosen content read the returned URI.
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
         intent.type = "image/*"

         val title = "Share"
         startActivity(Intent.createChooser(intent, title))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Only resultCode is checked, so every activity result this fragment receives is handled
        // as an image pick.
        when (resultCode) {

            Activity.RESULT_OK -> {
                // ImagePicker turns the result intent into a File, which may be null.
                val file =  ImagePicker.getFile(data)

                if (file != null){
                    this.file = file
                    setPreviewImage(file)
                }
                // The toast appears even when no file was obtained.
                Toast.makeText(context, "uploading", Toast.LENGTH_SHORT).show()
            }

            ImagePicker.RESULT_ERROR -> {
                // Shows the picker's own error text taken from the result intent.
                Toast.makeText(context, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }

            else -> {
                // Any other code, such as a cancelled pick, ends up here.
                Toast.makeText(context, "Upload Cancelled", Toast.LENGTH_SHORT).show()
            }
        }

    }

    private fun setPreviewImage(file: File?){
        if (file != null) {
            // Glide decodes the file off the main thread, scaled to the view.
            Glide.with(requireView().findViewById<ImageView>(R.id.attachImg).context)
                .load(file)
                .into(requireView().findViewById<ImageView>(R.id.attachImg))

            // Only a non-null file switches on image mode, so a null file leaves the text path
            // active.
            isPreviewSet = true
        }
    }

    private fun pickImageFromGallery() {
        // Gallery only, with no camera option; the result goes to this fragment's
        // onActivityResult.
        ImagePicker.with(this)
            .galleryOnly()
            .start()
    }
}
