package com.zalmeno.zurichmunicipal.models.coursemodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * url is the header image's name; isImageAvailable false selects the header video instead.
 */
@Parcelize
data class Img(
    val url: String? = "",
    val isImageAvailable: Boolean? = true
) : Parcelable
