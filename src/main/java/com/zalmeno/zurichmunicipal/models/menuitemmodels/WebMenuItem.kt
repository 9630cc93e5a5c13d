/*
 * Menu item with a link and its own HeaderType alongside the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class WebMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val type: HeaderType,
    val link: String
) : BaseMenuItem(name, tintColour, icon)
