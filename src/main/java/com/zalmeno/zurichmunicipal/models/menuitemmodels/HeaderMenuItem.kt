package com.zalmeno.zurichmunicipal.models.menuitemmodels

/**
 * This class represents an item within the menu collapsible List. It is universal so can be
 * used for courses, news, knowledge tests, quizzes and those found in general and more.
 */
class HeaderMenuItem(
    name: String,
    val type: HeaderType,
    val children: List<BaseMenuItem> = arrayListOf()
) : BaseMenuItem(name)
