/*
 * Holds orgCode and entryCode as read-only strings; as a plain class, instances compare by
 * reference.
 */
package com.zalmeno.zurichmunicipal.databasemanagement

class LoginDetails(val orgCode: String,
                    val entryCode: String
)
