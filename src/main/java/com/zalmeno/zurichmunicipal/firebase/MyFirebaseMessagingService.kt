/*
 * Receives FCM token refreshes and messages. A new token is passed to FireStoreManager. An
 * incoming message does one of two things. If its data "path" contains "update-organisation", it
 * schedules UpdateOrganisationJobService. Otherwise it is shown as a notification, and tapping it
 * opens MainActivity with the message's data fields packed into a Parcelable NotificationData. All
 * notifications share one high-importance channel and one fixed notification ID. An "attachment"
 * URL is fetched with Glide and shown as a big picture.
 */
package com.zalmeno.zurichmunicipal.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.services.UpdateOrganisationJobService
import java.util.concurrent.ExecutionException

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * FCM calls this when it issues a new registration token, and the token is handed to
     * FireStoreManager.updateUserFcmToken.
     */
    override fun onNewToken(token: String) {
        FireStoreManager.updateUserFcmToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Data-only messages have no notification part, so their title and text become empty
        // strings.
        val notificationTitle = remoteMessage.notification?.title ?: ""
        val notificationMessage = remoteMessage.notification?.body ?: ""

        val notificationData = NotificationData(
            path = remoteMessage.data["path"],
            code = remoteMessage.data["code"],
            link = remoteMessage.data["link"],
            url = remoteMessage.data["url"],
            attachment = remoteMessage.data["attachment"]
        )

        val path = remoteMessage.data["path"] ?: ""
        // Messages with this path show nothing to the user. The job waits for an unmetered network
        // and stays scheduled across reboots. It always uses ID 123, so scheduling again replaces
        // a pending job instead of adding a second one.
        if (path.contains("update-organisation")) {
            val componentName = ComponentName(this, UpdateOrganisationJobService::class.java)

            val jobInfo = JobInfo.Builder(123, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setPersisted(true)
                .build()
            val jobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(jobInfo)
        } else {
            displayNotification(notificationTitle, notificationMessage, notificationData)
        }
    }

    open class NotificationData(
        val path: String? = "",
        val code: String? = "",
        val link: String? = "",
        val url: String? = "",
        val attachment: String? = "",
        val id: String? = ""
    ) : Parcelable {
        /**
         * Reads five strings in the same order writeToParcel writes them. id is not written, so an
         * instance read back gets id from the constructor default.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(path)
            parcel.writeString(code)
            parcel.writeString(link)
            parcel.writeString(url)
            parcel.writeString(attachment)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the companion compiles to the static CREATOR field that Android looks
         * up to rebuild the object from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<NotificationData> {
            override fun createFromParcel(parcel: Parcel): NotificationData {
                return NotificationData(parcel)
            }

            override fun newArray(size: Int): Array<NotificationData?> {
                return arrayOfNulls(size)
            }
        }
    }

    private fun displayNotification(
        notificationTitle: String,
        notificationMessage: String,
        notificationData: NotificationData
    ) {
        val ctx = this
        val intent = Intent(ctx, MainActivity::class.java)
        // Carried as a Parcelable under "DATA" for MainActivity to read when the notification is
        // tapped.
        intent.putExtra("DATA", notificationData)
        // Request code 0 and FLAG_ONE_SHOT make the intent usable once. FLAG_UPDATE_CURRENT puts
        // the latest notification's extras into it, so those are the ones delivered.
        val pendingIntent = PendingIntent.getActivity(
            ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val CHANNEL_ID = "Able Notifications"
        // The user-visible name of the channel.
        val name = "Your Notifications"
        val importance =
            NotificationManager.IMPORTANCE_HIGH

        // On Android O and later, the channel rather than the builder decides sound, lights and
        // vibration. Creating a channel whose ID already exists keeps the settings the user has
        // changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)

            mChannel.description = "Description"

            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            // Times in milliseconds, alternating off and on: wait 0, vibrate 1000, pause 500,
            // vibrate 1000.
            mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            mChannel.enableVibration(true)

            notificationManager.createNotificationChannel(mChannel)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.getNotificationChannel(CHANNEL_ID).canBypassDnd()
        }

        // setDefaults and setSound only take effect below Android O, where no channel exists.
        val notificationBuilder = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(ctx, R.color.colorAccent))
            .setContentTitle(notificationTitle)
            .setContentText(notificationMessage)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.safer_notification_icon)
            .setContentIntent(pendingIntent)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setAutoCancel(true)

        if (!notificationData.attachment.isNullOrEmpty()) {
            val futureTarget = Glide.with(ctx).asBitmap().load(notificationData.attachment).submit()
            // get() blocks until the image loads. onMessageReceived runs off the main thread, so
            // blocking is permitted here. A failed load leaves the notification without its picture.
            try {
                val bitmap = futureTarget.get()
                notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            } catch (e: ExecutionException) {
            }
            // Reached after a successful load or an ExecutionException, and releases the Glide
            // request held by futureTarget.
            Glide.with(ctx).clear(futureTarget)
        }

        // Because the ID is always 1000, each new notification replaces the one still on screen
        // instead of stacking beside it.
        notificationManager.notify(1000, notificationBuilder.build())
    }
}
