/*
 * Menu item adding an email string to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class EmailUsMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val email: String
) : BaseMenuItem(name, tintColour, icon)
