/*
 * Menu item adding an rssUrl string to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class RssFeedMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val rssUrl: String
) : BaseMenuItem(name, tintColour, icon)
