package com.zalmeno.zurichmunicipal.models.rssnewsmodels

import io.realm.RealmObject

/**
 * A cached news article of RealmManager's news cache, which nothing fills or reads, so no field is
 * declared.
 */
open class Item : RealmObject()
