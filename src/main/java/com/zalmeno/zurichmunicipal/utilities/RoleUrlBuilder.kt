package com.zalmeno.zurichmunicipal.utilities

import java.util.Locale

/**
 * Turns a role name into the role segment of the notifications endpoint, e.g. "Staff - Secondary"
 * becomes "staff-secondary" and "Parent/Carer" becomes "parent-carer".
 */
object RoleUrlBuilder {

    fun getRoleForNotificationsEndPoint(role: String): String {
        // Each run of other characters, accented letters included, becomes one hyphen, with none
        // at either end.
        return role.lowercase(Locale.ENGLISH).split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }.joinToString("-")
    }
}
