/*
 * Menu item adding an optional jsonTestFile to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class ConfidenceTestMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val jsonTestFile: String?
) : BaseMenuItem(name, tintColour, icon)
