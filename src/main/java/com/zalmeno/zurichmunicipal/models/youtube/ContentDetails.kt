/*
 * Wraps a single RelatedPlaylists value; as a data class it gets equality, hashing and copy.
 */
package com.zalmeno.zurichmunicipal.models.youtube

data class ContentDetails(
    val relatedPlaylists: RelatedPlaylists
)
