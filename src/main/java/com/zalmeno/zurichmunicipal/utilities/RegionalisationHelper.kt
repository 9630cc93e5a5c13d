package com.zalmeno.zurichmunicipal.utilities

/**
 * Chooses files and feeds by country and role. The country is written as MainActivity writes it,
 * e.g. "northern_ireland"; the countries in regions have their own files, every other one uses the
 * "all" files. A file "name.html" for a region is "name_region.html".
 */
object RegionalisationHelper {

    /**
     * Adding a country here also needs a welcomeVideoIds entry, because getValue throws for a
     * missing key.
     */
    private val regions = listOf("northern_ireland")

    private val welcomeVideoIds = mapOf(
        "all" to "wlcAll00001",
        "northern_ireland" to "wlcNI000001"
    )

    fun getRegion(country: String): String = if (country in regions) country else "all"

    fun getCorrectHtmlFileForRegion(fileName: String?, region: String): String {
        // For example, ("help.html", "all") gives "help_all.html". A name without ".html" simply
        // gains the suffix.
        return "${fileName?.removeSuffix(".html")}_$region.html"
    }

    fun getHelpFile(file: String, country: String): String {
        return getCorrectHtmlFileForRegion(file, getRegion(country))
    }

    fun getWelcomeFile(country: String): String {
        return getCorrectHtmlFileForRegion("welcome", getRegion(country))
    }

    fun getWelcomeVideoId(country: String): String {
        return welcomeVideoIds.getValue(getRegion(country))
    }

    fun getResourcesFile(role: String, country: String): String {
        return getCorrectHtmlFileForRegion("resources_${getFeedPathFromRole(role)}", getRegion(country))
    }

    /**
     * The audience a role belongs to: "pupil", "parent" or "staff".
     */
    fun getFeedPathFromRole(role: String): String {
        return when {
            role.contains("pupil", ignoreCase = true) -> "pupil"
            // The order matters: a role naming both pupil and parent is "pupil". Every other role,
            // including "", is "staff".
            role.contains("parent", ignoreCase = true) -> "parent"
            else -> "staff"
        }
    }

    /**
     * The country as the news feed names it, e.g. "northern_ireland" becomes "Northern Ireland".
     */
    fun getCountryForRss(country: String): String {
        // Each underscore-separated part gets a capital, so "wales" gives "Wales".
        return country.split("_").joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
    }
}
