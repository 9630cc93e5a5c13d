package com.zalmeno.zurichmunicipal.utilities

/**
 * Names the bundled header drawable for a school: isPrimary is the organisation's is_primary
 * value, "1" or "true" for a primary school.
 */
object ImageHelper {

    fun getCorrectHeader(isPrimary: String?): String {
        // Any other value, including null or "0", gives the secondary header.
        return if (isPrimary == "1" || isPrimary.equals("true", ignoreCase = true)) "primary_header" else "secondary_header"
    }
}
