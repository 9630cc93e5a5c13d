/*
 * Root model holding courses and help files; helpFiles is read from the JSON key helpFile.
 */
package com.zalmeno.zurichmunicipal.models.app

import com.google.gson.annotations.SerializedName

data class App(
    val courses: List<AppCourse>,
    @SerializedName("helpFile") val helpFiles: List<HelpFile>
)
