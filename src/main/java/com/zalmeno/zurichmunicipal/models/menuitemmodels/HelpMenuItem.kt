/*
 * Menu item adding a helpPage string to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class HelpMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val helpPage: String
) : BaseMenuItem(name, tintColour, icon)
