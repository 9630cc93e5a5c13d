/*
 * Section kinds used as the type of MenuItem, HeaderMenuItem and WebMenuItem.
 */
package com.zalmeno.zurichmunicipal.models.menuitemmodels

enum class HeaderType {
    NEWS,
    COURSES,
    QUIZZES,
    TESTS,
    GENERAL,
    MORE,
    GROUPS,
    SURVEYS,
    SUPPORT,
    COVID,
    ALERTS,
    WEB,
    ABSENCE,
    REPORT_CONCERN
}
