/*
 * Immutable holder for an etag, kind, item list and page info, all required.
 */
package com.zalmeno.zurichmunicipal.models.youtube

data class YouTubeChannelInfo(
    val etag: String,
    val items: List<Item>,
    val kind: String,
    val pageInfo: PageInfo
)
