/*
 * Shared name, tint colour and icon for every menu item, made Parcelable; the parcel constructor
 * and writeToParcel must keep the same field order.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

import android.os.Parcel
import android.os.Parcelable

/**
 * This is the base model class from which all types of menu items extend from.
 */
open class BaseMenuItem(val name: String? = "", val tintColour: String? = "#00afea", val icon: String? = "") :
    Parcelable {
    /**
     * Reads the fields in the order they were written; readString may return null, which is why
     * the fields are nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(tintColour)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Always rebuilds a plain BaseMenuItem from the three strings.
     */
    companion object CREATOR : Parcelable.Creator<BaseMenuItem> {
        override fun createFromParcel(parcel: Parcel): BaseMenuItem {
            return BaseMenuItem(parcel)
        }

        override fun newArray(size: Int): Array<BaseMenuItem?> {
            return arrayOfNulls(size)
        }
    }
}
