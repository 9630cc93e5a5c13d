package com.zalmeno.zurichmunicipal.models.menuitemmodels

/**
 * Opens the online safety videos; the link MainActivity passes is not kept, as nothing reads it.
 */
class YoutubeMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    link: String
) : BaseMenuItem(name, tintColour, icon)
