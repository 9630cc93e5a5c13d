/*
 * Course with its modules and display data; releaseDate and subGroup are nullable but default to
 * empty strings.
 */
package com.zalmeno.zurichmunicipal.models.app

data class AppCourse(
    val name: String,
    val icon: String,
    val modules: List<Module>,
    val accentColor: String,
    val isComingSoon: Boolean = false,
    val releaseDate: String? = "",
    val subGroup: String? = ""
)
