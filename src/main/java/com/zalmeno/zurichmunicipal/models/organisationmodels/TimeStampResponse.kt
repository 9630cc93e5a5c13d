/*
 * Holds a single mutable Timestamp, which has no default value.
 */
package com.zalmeno.zurichmunicipal.models.organisationmodels

open class TimeStampResponse(
        var timestamp: Timestamp
)
