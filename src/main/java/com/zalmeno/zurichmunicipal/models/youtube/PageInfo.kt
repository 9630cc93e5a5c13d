/*
 * Immutable pair of Int counts, one for results per page and one for the total number of results.
 */
package com.zalmeno.zurichmunicipal.models.youtube

data class PageInfo(

    val resultsPerPage: Int,

    val totalResults: Int
)
