package com.zalmeno.zurichmunicipal.models.coursemodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A page header: the image, or the video id in videoUrl when the image is not available. An empty
 * videoUrl means an image header.
 */
@Parcelize
data class Header(
    val img: Img? = null,
    val videoUrl: String? = ""
) : Parcelable
