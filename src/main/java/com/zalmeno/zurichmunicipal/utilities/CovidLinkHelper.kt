package com.zalmeno.zurichmunicipal.utilities

/**
 * The COVID-19 guidance page for the country's region, for schools (staff) or for families.
 */
object CovidLinkHelper {

    fun getCovidLink(country: String, role: String): String {
        // Any role containing "staff", in any case, gets the schools page.
        val audience = if (role.contains("staff", ignoreCase = true)) "schools" else "families"
        // For example, ("wales", "Staff") gives .../covid-19/all/schools.
        return "https://portal.example/covid-19/${RegionalisationHelper.getRegion(country)}/$audience"
    }
}
