package com.zalmeno.zurichmunicipal.models.coursemodels

/**
 * color is a "#RRGGBB" string and icon a drawable name.
 */
data class Section(
    val title: String? = "",
    val color: String? = "#551a8b",
    val icon: String? = "",
    val pages: List<Page> = listOf()
)
