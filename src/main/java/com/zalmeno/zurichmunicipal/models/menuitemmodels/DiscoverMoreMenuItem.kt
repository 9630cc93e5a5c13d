package com.zalmeno.zurichmunicipal.models.menuitemmodels

import com.zalmeno.zurichmunicipal.models.coursemodels.Header

/**
 * This menu item should only be used for discover more features
 */
class DiscoverMoreMenuItem(
    name: String = "",
    tintColour: String = "",
    icon: String = "",
    val url: String = "",
    val isAvailable: Boolean = true,
    val header: Header? = null
) : BaseMenuItem(name, tintColour, icon)
