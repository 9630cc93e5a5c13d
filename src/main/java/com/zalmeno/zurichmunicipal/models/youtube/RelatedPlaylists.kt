/*
 * Immutable group of four playlist strings; as a data class it gets equality, hashing and copy.
 */
package com.zalmeno.zurichmunicipal.models.youtube

data class RelatedPlaylists(

    val likes: String,

    val uploads: String,

    val watchHistory: String,

    val watchLater: String
)
