/*
 * Holds a chat channel that Realm stores under the channelId primary key and that can be passed
 * between Android components as a Parcelable. Firestore mapping skips channelId, so it is not
 * saved as a document field.
 */
package com.zalmeno.zurichmunicipal.models.chatmodels

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.Exclude
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Represents a chat channel
 */
@RealmClass
open class ChatChannel (
    @Exclude
    @get:Exclude
    @set:Exclude
    @PrimaryKey
    var channelId: String? = "",
    var name: String? = "",
    var owner: String? = "",
    var ownerId: String? = "",
    var joinCode: String = ""
): RealmModel, Parcelable {

    /**
     * Reads the values in the same order writeToParcel writes them. A null joinCode falls back to
     * an empty string because that property is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: ""
    )

    /**
     * The write order must match the Parcel constructor's read order, or values end up in the
     * wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelId)
        parcel.writeString(name)
        parcel.writeString(owner)
        parcel.writeString(ownerId)
        parcel.writeString(joinCode)
    }

    /**
     * Returns zero because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatChannel> {
        override fun createFromParcel(parcel: Parcel): ChatChannel {
            return ChatChannel(parcel)
        }

        override fun newArray(size: Int): Array<ChatChannel?> {
            return arrayOfNulls(size)
        }
    }
}
