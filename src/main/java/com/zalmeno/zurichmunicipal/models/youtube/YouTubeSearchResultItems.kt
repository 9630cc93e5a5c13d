/*
 * Search result model; every property has a default, and id may be null.
 */
package com.zalmeno.zurichmunicipal.models.youtube

open class YouTubeSearchResultItems(
    var snippet: Snippet = Snippet(),
    var type: TYPEYT = TYPEYT.STANDARD,
    val id: Id? = Id()
)
