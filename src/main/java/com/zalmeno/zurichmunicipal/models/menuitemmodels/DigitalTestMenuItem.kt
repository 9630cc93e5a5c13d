/*
 * Menu item with an optional Course and jsonTestFile; the Course comes first in the constructor.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

import com.zalmeno.zurichmunicipal.models.coursemodels.Course

class DigitalTestMenuItem(
    val courseItem: Course?,
    name: String,
    tintColour: String,
    icon: String,
    val jsonTestFile: String?
) : BaseMenuItem(name, tintColour, icon)
