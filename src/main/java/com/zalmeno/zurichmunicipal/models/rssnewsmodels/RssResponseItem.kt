package com.zalmeno.zurichmunicipal.models.rssnewsmodels

/**
 * A news article. pubDate is in RSS form, e.g. "Mon, 15 Jan 2024 10:00:00 +0000", and encoded
 * holds the article's HTML.
 */
data class RssResponseItem(
    val title: String? = "",
    val link: String? = "",
    val pubDate: String? = "",
    val encoded: String? = ""
)
