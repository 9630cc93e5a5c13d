/*
 * Wraps a list of search results, the search counterpart of YouTubeApiResponse.
 */
package com.zalmeno.zurichmunicipal.models.youtube

data class YouTubeSearchApiResponse(
    val items: List<YouTubeSearchResultItems>
)
