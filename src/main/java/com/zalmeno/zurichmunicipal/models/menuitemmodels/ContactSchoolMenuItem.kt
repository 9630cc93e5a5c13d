/*
 * Menu item adding a schoolNumber to the base name, tint and icon.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class ContactSchoolMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val schoolNumber: String
) : BaseMenuItem(name, tintColour, icon)
