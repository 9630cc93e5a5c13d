package com.zalmeno.zurichmunicipal.models.coursemodels

/**
 * url names the page's HTML file on the content server; a page without one is not listed. The
 * parent section fields are not in the JSON: the code copies them from the section.
 */
data class Page(
    val title: String? = "",
    val url: String? = null,
    val audioUrl: String? = null,
    val content: String? = "",
    val header: Header? = null,
    var parentSectionTitle: String? = "",
    var parentSectionColour: String? = "",
    var parentSectionImage: String? = ""
)
