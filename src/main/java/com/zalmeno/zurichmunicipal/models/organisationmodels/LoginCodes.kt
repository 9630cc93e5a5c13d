package com.zalmeno.zurichmunicipal.models.organisationmodels

import io.realm.RealmObject

/**
 * An entry code of the organisation; the app reads no field of it, so none is declared.
 */
open class LoginCodes : RealmObject()
