/*
 * Holds a response's success and failure fields, both read as strings.
 */
package com.zalmeno.zurichmunicipal.models.chatmodels

data class ChatNotificationResponse(val success: String, val failure: String)
