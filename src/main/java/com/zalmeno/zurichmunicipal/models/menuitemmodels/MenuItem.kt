package com.zalmeno.zurichmunicipal.models.menuitemmodels

/**
 * This class represents an item within the menu collapsible List. It is universal so can be
 * used for courses, news, knowledge tests, quizzes and those found in general and more.
 */
class MenuItem(
    name: String,
    tintColour: String,
    val type: HeaderType,
    children: MutableList<BaseMenuItem>? = arrayListOf(),
    val link: String? = "",
    icon: String = ""
) : BaseMenuItem(name, tintColour, icon) {
    val children: MutableList<BaseMenuItem> = children ?: arrayListOf()
}
