/*
 * Wraps a response whose only content is a non-null list of YouTubeItems.
 */
package com.zalmeno.zurichmunicipal.models.youtube

data class YouTubeApiResponse(
    val items: List<YouTubeItems>
)
