package com.zalmeno.zurichmunicipal.models.organisationmodels

import io.realm.RealmObject

/**
 * The organisation's postcode and telephone, each null when the organisation gives none.
 */
open class Address(
    var postcode: String? = null,
    var tel: String? = null
) : RealmObject()
