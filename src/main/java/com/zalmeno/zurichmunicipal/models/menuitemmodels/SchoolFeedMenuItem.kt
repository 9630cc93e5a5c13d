/*
 * Menu item adding a urlToOpen string to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class SchoolFeedMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val urlToOpen: String
) : BaseMenuItem(name, tintColour, icon)
