package com.zalmeno.zurichmunicipal.models.coursemodels

/**
 * One course file from res/raw. Every field has a default, so Gson builds it through the
 * no-argument constructor and absent keys keep these values.
 */
data class Course(
    val sections: List<Section> = listOf(),
    val subGroup: String? = "",
    val confidenceTestTitle: String? = "",
    val digitalTestTitle: String? = "",
    val questions: String? = null,
    val courseCode: String? = "",
    val moduleCode: String? = ""
)
