package com.zalmeno.zurichmunicipal.utilities

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates as the lists show them.
 */
object DateUtil {

    /**
     * e.g. "15/01/2024 10:00"; a null date gives "".
     */
    fun getDateFormattedString(date: Date?): String {
        // Each call uses a new formatter because SimpleDateFormat is not thread-safe. Locale.UK
        // keeps the day first.
        return date?.let { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(it) } ?: ""
    }

    /**
     * An RSS date such as "Mon, 15 Jan 2024 10:00:00 +0000" becomes "15 Jan 2024"; text in another
     * form is shown as it is.
     */
    fun getNewsDateString(pubDate: String?): String {
        return try {
            // Locale.ENGLISH lets "Mon" and "Jan" parse in any device language. A null or empty
            // date throws ParseException and lands in the catch.
            val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(pubDate ?: "")
            SimpleDateFormat("dd MMM yyyy", Locale.UK).format(date)
        } catch (e: ParseException) {
            pubDate ?: ""
        }
    }
}
