package com.zalmeno.zurichmunicipal.models.chatmodels

/**
 * Contains constants for the different message types
 */
object MessageType {
    /**
     * The string values are the stored type markers, so renaming them changes the data.
     */
    const val TEXT = "TEXT"
    const val IMAGE = "IMAGE"
}
