/*
 * Menu item with only the base name, tint and icon fields.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

class HubspotMenuItem(
    name: String,
    tintColour: String,
    icon: String
) : BaseMenuItem(name, tintColour, icon)
