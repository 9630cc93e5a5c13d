/*
 * Menu item adding a channelId string to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class OurYoutubeMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val channelId: String
) : BaseMenuItem(name, tintColour, icon)
