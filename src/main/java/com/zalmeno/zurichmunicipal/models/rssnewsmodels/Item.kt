package com.zalmeno.zurichmunicipal.models.rssnewsmodels

import io.realm.RealmObject

/**
 * A cached news article, with the fields of RssResponseItem.
 */
open class Item(
    var title: String? = "",
    var link: String? = "",
    var pubDate: String? = "",
    var encoded: String? = ""
) : RealmObject()
