/*
 * Course module identified by name and code, with files assigned by role through its role
 * sections.
 */
package com.zalmeno.zurichmunicipal.models.app

data class Module(
    val name: String,
    val code: String,
    val roleSections: List<RoleSection>
)
