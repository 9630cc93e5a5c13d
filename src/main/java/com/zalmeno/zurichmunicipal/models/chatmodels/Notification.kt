/*
 * Holds the title and body placed in a ChatNotification's notification field.
 */
package com.zalmeno.zurichmunicipal.models.chatmodels

class Notification(
    val body: String,
    val title: String)
