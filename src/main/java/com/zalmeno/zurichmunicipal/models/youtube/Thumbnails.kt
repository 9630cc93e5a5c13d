/*
 * Groups two mutable thumbnail variants, each defaulting to a new instance.
 */
package com.zalmeno.zurichmunicipal.models.youtube

open class Thumbnails(
    var standard: Standard = Standard(),
    var high: High = High()
)
