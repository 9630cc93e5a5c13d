/*
 * Menu item adding a twitterHandle string to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class TwitterMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val twitterHandle: String
) : BaseMenuItem(name, tintColour, icon)
