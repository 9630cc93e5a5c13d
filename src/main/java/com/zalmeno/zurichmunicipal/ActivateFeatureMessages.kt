/*
 * Holds fixed user-facing texts, one each for news, calendar, policies and the reporting form,
 * telling the user how to reach support to enable that feature. Each is a compile-time constant
 * joined from two literals.
 */
package com.zalmeno.zurichmunicipal

object ActivateFeatureMessages {

    /**
     * The line breaks are embedded with \n, so these texts need a multi-line view or dialog to
     * display correctly.
     */
    const val activateNews = "To activate this feature and display your school news please contact a member of " +
            "our Support Team\nCall: +44 (0) 0000 000 000\nEmail: support@school-team.example\n Live chat: www.school-team.example"
    const val activateCalendar = "To activate this feature and display your school calendar please contact a member of " +
            "our Support Team\nCall: +44 (0) 0000 000 000\nEmail: support@school-team.example\nLive chat: www.school-team.example"
    const val activatePolicies = "To activate this feature and display your school policies please contact a member of " +
            "our Support Team\nCall: +44 (0) 0000 000 000\nEmail: support@school-team.example\nLive chat: www.school-team.example"
    const val activateReportEmail = "To activate this feature and enable a reporting form direct to your school please contact a member of " +
            "our Support Team\nCall: +44 (0) 0000 000 000\nEmail: support@school-team.example\nLive chat: www.school-team.example"

}
