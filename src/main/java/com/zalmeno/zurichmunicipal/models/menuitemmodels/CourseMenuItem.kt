package com.zalmeno.zurichmunicipal.models.menuitemmodels

/**
 * This menu item should only be used for course features
 */
class CourseMenuItem(
    name: String,
    tintColour: String,
    icon: String,
    val jsonCourseFile: String,
    val isComingSoon: Boolean = false,
    val releaseDate: String? = ""
) : BaseMenuItem(name, tintColour, icon)
