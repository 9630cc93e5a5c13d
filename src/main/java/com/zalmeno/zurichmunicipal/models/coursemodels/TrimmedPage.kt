package com.zalmeno.zurichmunicipal.models.coursemodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The part of a Page the page screens need; url is the page's HTML file.
 */
@Parcelize
data class TrimmedPage(
    val title: String?,
    val header: Header?,
    val url: String,
    var parentSectionTitle: String?,
    val audioUrl: String?
) : Parcelable
