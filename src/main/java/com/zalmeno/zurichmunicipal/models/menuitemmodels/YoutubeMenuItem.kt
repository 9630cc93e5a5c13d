package com.zalmeno.zurichmunicipal.models.menuitemmodels

/**
 * Opens the online safety videos; link is not written to a Parcel with the base fields.
 */
class YoutubeMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val link: String
) : BaseMenuItem(name, tintColour, icon)
