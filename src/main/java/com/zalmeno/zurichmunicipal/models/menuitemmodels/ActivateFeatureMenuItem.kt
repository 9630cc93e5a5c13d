/*
 * Menu item carrying a title, description and jsonAnimationName beyond the base name, tint and
 * icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class ActivateFeatureMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val title: String,
    val description: String,
    val jsonAnimationName: String
) : BaseMenuItem(name, tintColour, icon)
