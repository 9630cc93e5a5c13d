/*
 * Open holder for one nullable, mutable UTC time string.
 */
package com.zalmeno.zurichmunicipal.models.organisationmodels

open class Timestamp(var utc: String? = "") {}
