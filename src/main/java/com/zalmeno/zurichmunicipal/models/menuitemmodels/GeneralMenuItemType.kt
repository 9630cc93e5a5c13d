/*
 * Kinds of GeneralMenuItem, held in its type field.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

enum class GeneralMenuItemType {
    RESOURCES,
    SAFETY_CENTRE,
    ABOUT_SAFER_SCHOOLS_PACKAGE,
    LA_DIRECTORY,
    HELP,
    ALERTS_HUB,
    INSTAGRAM,
    TWITTER,
    REPORT_ABSENCE
}
