/*
 * Item model whose properties all default, so it builds with no arguments.
 */
package com.zalmeno.zurichmunicipal.models.youtube

open class YouTubeItems(
    var snippet: Snippet = Snippet(),
    var type: TYPEYT = TYPEYT.STANDARD,
    val id: String = "",
)
