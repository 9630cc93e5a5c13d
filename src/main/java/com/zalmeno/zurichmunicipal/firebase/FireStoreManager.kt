package com.zalmeno.zurichmunicipal.firebase

import android.util.Log
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatChannel
import com.zalmeno.zurichmunicipal.models.chatmodels.FireStoreUser
import com.zalmeno.zurichmunicipal.models.chatmodels.TextMessage
import com.zalmeno.zurichmunicipal.models.logging.NetworkLog
import java.io.File
import java.util.UUID

object FireStoreManager {

    //Property delegate to initialise the Firestore Instance through lazy initialisation, ensuring
    //only one instance exists
    val fireStoreInstance: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    //Fields holding references to Firebase Collections
    private val chatChannelsRef = fireStoreInstance.collection("channels")
    private val networkLogRef = fireStoreInstance.collection("NetworkLogs")

    //A reference to the firebase cloud storage
    private val storageRef = FirebaseStorage.getInstance().reference

    val user: FirebaseUser?
        get() {
            return FirebaseAuth.getInstance().currentUser
        }

    /**
     * Logs out the currently signed in user using the Firebase Auth API
     */
    fun signOutUser() {
        // signOut only clears the local session; user becomes null afterwards.
        FirebaseAuth.getInstance().also { it.signOut() }
    }

    /**
     * Uploads an image to the group's folder in firebase storage, and returns its URL.
     * @param channelId the id of the group to which the image will be uploaded
     * @param file the temporary file of the photo
     * @param callback the callback that will be invoked upon retrieving the image URL successfully
     */
    fun storeImageInFireStore(channelId: String, file: File?, callback: (String) -> Unit) {
        // A random UUID names each image, so repeated uploads to the same group never overwrite
        // each other.
        val imagesRef: StorageReference = storageRef.child("group_images").child(channelId).child(UUID.randomUUID().toString())
        // With a null file nothing is uploaded and the callback is never invoked.
        file?.let {
            val uploadTask = imagesRef?.putBytes(file.readBytes())

            uploadTask?.addOnProgressListener { taskSnapShot ->
                val progress = (100.0 * taskSnapShot.bytesTransferred) / taskSnapShot.totalByteCount
                Log.d("uploading", "Upload is $progress% done")
            }

            uploadTask?.continueWithTask { task ->
                if (!task.isSuccessful) {
                    task.exception?.let {
                        // Rethrowing fails the chained task, so the completion listener sees no
                        // success and the callback is never invoked for a failed upload.
                        throw it
                    }
                }
                // The URL is fetched only after the upload finished, because the object must exist
                // before it has a download URL.
                imagesRef.downloadUrl
            }?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    //Image Upload successful, and its download url retrieved
                    callback("${task.result}")
                }
            }
        }
    }

    /**
     * Counts the users whose documents contain the given channel ID.
     */
    fun getUserCountForGroup(channelId: String, callback: (Int) -> Unit){
        fireStoreInstance.collection("users")
                .whereArrayContains("channelIds", channelId)
                .get().addOnCompleteListener{task: Task<QuerySnapshot> ->
                    // A failed task has no result to read, so the caller hears nothing then.
                    task.takeIf { it.isSuccessful }?.result?.let {
                        callback(it.size())
                    }
                }
    }

    /**
     * Retrieves all FCM tokens ([String]) for all the devices that are connected to a specific
     * group.
     */
    fun getAllFcmTokensForChannel(channelId: String, callback: (List<String>) -> Unit){
        val fcmTokens = ArrayList<String>()
        fireStoreInstance.collection("users")
                .whereArrayContains("channelIds", channelId)
                .get().addOnCompleteListener{task: Task<QuerySnapshot> ->
                    task.takeIf { it.isSuccessful }?.result?.let {
                        it.documents.forEach { document ->
                            document.getString("fcmToken")?.let { fcmToken ->
                                fcmTokens.add(fcmToken)
                            }
                        }
                    }
                    // Invoked on every completion, including failure, in which case the list is
                    // empty; users without an fcmToken field are left out.
                    callback(fcmTokens)
                }
    }

    /**
     * Stores a channel ID by adding it to the User's document in firestore.
     */
    fun addChannelIdToUser(userId: String, channelId: String) {
        val usersRef = fireStoreInstance.collection("users")
        // Only the first user document carrying this userId is updated; with none, or a failed
        // query, nothing is.
        usersRef.whereEqualTo("userId", userId).get().addOnCompleteListener { task ->
            task.takeIf { it.isSuccessful }?.result?.documents?.firstOrNull()?.let { document ->
                usersRef.document(document.id)
                        //Adds the channel Id to the document if it is not already present
                        .update("channelIds", FieldValue.arrayUnion(channelId))
            }
        }
    }

    /**
     * Sets a FireStore User object as a document in the users firestore collection, with a
     * randomly generated id via firebase.
     */
    fun saveUserToFireStore() {
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
            // The user is read when the instance id arrives, so the uid is null if nobody is
            // signed in by then.
            val uid = this.user?.uid
            val token = it.token
            // document() creates a new random id on every call, so each call adds a new user
            // document rather than updating an existing one; the merge option has nothing to merge
            // into.
            fireStoreInstance.collection("users").document()
                    .set(FireStoreUser(uid, token, ArrayList()), SetOptions.merge())
        }
    }

    /**
     * Saves the given FCM Token in the current user's documents in firestore, so their channels
     * reach the new token; a user without a document gets a new one.
     */
    fun updateUserFcmToken(token: String) {
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
            val uid = this.user?.uid
            val usersRef = fireStoreInstance.collection("users")
            // The token passed in is stored, not the one from the instance id result.
            usersRef.whereEqualTo("userId", uid).get().addOnCompleteListener { task ->
                val documents = task.takeIf { it.isSuccessful }?.result?.documents.orEmpty()
                documents.forEach { usersRef.document(it.id).update("fcmToken", token) }
                if (documents.isEmpty()) usersRef.document()
                        .set(FireStoreUser(uid, token, ArrayList()), SetOptions.merge())
            }
        }
    }

    /**
     * Gets all available chat channel documents that have been created in Firestore.
     * @param callback a function where the results are all channel documents
     */
    fun getChatChannels(callback: (List<DocumentSnapshot>) -> Unit) {
        chatChannelsRef.get().addOnSuccessListener { result ->
            callback(result?.documents ?: emptyList())
        }
    }

    /**
     * Returns a reference to the messages collection of a specific chat channel
     * @param channelId the unique ID of the chat channel
     * @return a reference to the chat channel's messages collection.
     */
    private fun getChannelThreadRef(channelId: String) : CollectionReference =
            fireStoreInstance.collection("channels/$channelId/thread")

    /**
     * Gets all the messages that have been recorded within a chat channel.
     * @param channelId the unique ID of the chat channel thread from which messages are being
     * retrieved.
     * @param callback a function where the results are all the messages available in the channel
     * thread
     */
    fun getAllChatMessages(channelId: String, joinCode: String, callback: (FirestoreRecyclerOptions<TextMessage>) -> Unit) {
        val query = getChannelThreadRef(channelId)
            .orderBy("created", Query.Direction.DESCENDING)

        // The options wrap a query, so the adapter receives updates as messages arrive, newest
        // first by the created field.
        callback(FirestoreRecyclerOptions.Builder<TextMessage>()
            .setQuery(query, TextMessage::class.java).build())
    }

    fun createChannel(chatChannel: ChatChannel, callback: (String?) -> Unit) {
        // The callback receives the generated channel id, or null when the write fails.
        chatChannelsRef.add(chatChannel)
            .addOnSuccessListener { channel -> callback(channel.id) }
            .addOnFailureListener { callback(null) }
    }

    fun getChannelByJoinCode(joinCode: String, callback: (channel: ChatChannel?) -> Unit) {
        chatChannelsRef.whereEqualTo("joinCode", joinCode).get().addOnSuccessListener {
            // Only the first channel is used when several share a join code.
            if (it.size() > 0) {
                // A missing field becomes the string "null", since toString is called on a
                // nullable value.
                val channelName = it.documents[0].get("name").toString()
                val ownerId = it.documents[0].get("ownerId").toString()
                val owner = it.documents[0].get("owner").toString()
                val channelId = it.documents[0].id

                callback(ChatChannel(
                        channelId,
                        channelName,
                        owner,
                        ownerId,
                        joinCode
                ))

            } else {
                callback(null)
            }
        }
    }

    fun postNetworkLog(networkLog: NetworkLog) {
        networkLogRef.add(networkLog)
    }

    /**
     * Posts a message to the relevant chat channel
     * @param channelId the chat channel's unique ID in Firestore
     * @param textMessage the text message to be posted to the chat
     */
    fun postMessage(channelId: String, textMessage: TextMessage) {
        getChannelThreadRef(channelId).add(textMessage)
    }

    fun addUserToChannel(id: String, user: FireStoreUser) {
        // Each call adds a new document with a random id, so adding the same user twice yields two
        // entries.
        fireStoreInstance.collection("channels/$id/users")
                .document().set(user)
    }

    fun getNumberOfUsersInChatChannel(channelId: String, callback: (numberOfUsers: Int) -> Unit) {
        fireStoreInstance.collection("users")
                .whereArrayContains("channelIds", channelId)
                .get()
                .addOnSuccessListener {
                    // Counts users whose channelIds array holds this channel, the same query as
                    // getUserCountForGroup, but the callback fires only on success.
                    callback(it.size())
                }
    }
}
