/*
 * Defines the common fields of a chat message, including sender and creation time.
 */
package com.zalmeno.zurichmunicipal.models.chatmodels

import java.util.Date

interface Message {
    val created: Date
    val senderID: String?
    val content: String
    val senderName: String
    val url: String
}
