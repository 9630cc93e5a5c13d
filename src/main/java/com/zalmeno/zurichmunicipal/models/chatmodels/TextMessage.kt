/*
 * Implements Message for text, adding a separate text field with url defaulting to empty. The
 * no-argument constructor sets every string to empty and created to the current time.
 */
package com.zalmeno.zurichmunicipal.models.chatmodels

import java.util.Calendar
import java.util.Date

data class TextMessage(val text: String, override val created: Date, override val senderID: String?,
                       override val content: String, override val senderName: String, override val url:String = "") : Message {

    //No-argument constructor
    constructor(): this("", Calendar.getInstance().time, "", "", "")

}
