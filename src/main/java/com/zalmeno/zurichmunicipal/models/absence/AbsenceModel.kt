/*
 * Holds one child's absence report. Gson's SerializedName maps each field to a snake_case JSON
 * key, and the parcelize plugin makes the class Parcelable so it can pass between Android
 * components.
 */
package com.zalmeno.zurichmunicipal.models.absence

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Both dates are kept as plain strings, so nothing here checks their format or their order.
 */
@Parcelize
data class AbsenceModel(
    @SerializedName("reporter_name")
    var parentCarerName : String?,
    @SerializedName("reporter_email")
    var email : String?,
    @SerializedName("child_first_name")
    var firstname : String?,
    @SerializedName("child_surname")
    var surname : String?,
    @SerializedName("child_class")
    var class_ : String?,
    @SerializedName("child_year_group")
    var yearGroup : String?,
    @SerializedName("first_absence_date")
    var firstDate : String?,
    @SerializedName("expected_return_date")
    var lastDate : String?,
    @SerializedName("absence_reason")
    var reason : String?):Parcelable
