/*
 * Carries one page's header, media links, text and parent-section styling between Android
 * components by writing it into a Parcel. writeToParcel writes the fields in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * lists must always change together.
 */
package com.zalmeno.zurichmunicipal.models

import android.os.Parcel
import android.os.Parcelable

import com.zalmeno.zurichmunicipal.models.coursemodels.Header

data class IndexedPage(
    val header: Header?,
    val videoId: String? = "",
    var url: String? = "",
    val audioUrl: String? = "",
    var title : String? = "",
    var content : String? = "",
    var parentSectionImage : String? = "",
    var parentSectionColour : String? = "#551a8b",
    var parentSectionTitle : String? = ""
) : Parcelable {
    /**
     * Reads each field in exactly the order writeToParcel writes it. A null that was written comes
     * back as null, so the primary constructor's defaults, such as the colour, are not put back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Header>(Header::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
 ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(header, flags)
        parcel.writeString(videoId)
        parcel.writeString(url)
        parcel.writeString(audioUrl)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(parentSectionImage)
        parcel.writeString(parentSectionColour)
        parcel.writeString(parentSectionTitle)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild instances. newArray returns an
     * array of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<IndexedPage> {
        override fun createFromParcel(parcel: Parcel): IndexedPage {
            return IndexedPage(parcel)
        }

        override fun newArray(size: Int): Array<IndexedPage?> {
            return arrayOfNulls(size)
        }
    }
}
