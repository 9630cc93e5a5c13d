/*
 * Menu item with url, availability, optional Header and a GeneralMenuItemType; type is the only
 * argument without a default.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

import com.zalmeno.zurichmunicipal.models.coursemodels.Header

class GeneralMenuItem(
    name: String = "",
    tintColour: String = "",
    icon: String = "",
    val url: String = "",
    val isAvailable: Boolean = true,
    val header: Header? = null,
    val type: GeneralMenuItemType
) : BaseMenuItem(name, tintColour, icon)
