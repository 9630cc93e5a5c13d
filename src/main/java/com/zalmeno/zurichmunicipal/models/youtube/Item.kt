/*
 * Immutable record pairing a ContentDetails with three plain strings for etag, id and kind.
 */
package com.zalmeno.zurichmunicipal.models.youtube

data class Item(

    val contentDetails: ContentDetails,

    val etag: String,

    val id: String,

    val kind: String
)
