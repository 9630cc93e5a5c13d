package com.zalmeno.zurichmunicipal.models.directorymodels

/**
 * A directory file: its authorities under the key "directory".
 */
data class DirectoryResponse(
    val directory: List<Directory>
)
