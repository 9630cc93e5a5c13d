/*
 * Mutable holder of one url; it is open to subclassing, and the defaulted argument allows
 * construction without arguments.
 */
package com.zalmeno.zurichmunicipal.models.youtube

open class Standard(
    var url: String = ""
)
