/*
 * Menu item adding a link string to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class WebViewMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val link: String
) : BaseMenuItem(name, tintColour, icon)
