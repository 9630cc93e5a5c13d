/*
 * Carries an organisation's code, id, image URL, name and parent id, all non-null.
 */
package com.zalmeno.zurichmunicipal.models.organisationmodels

data class OrganisationInfo(
        val code: String,
        val id: String,
        val image_url: String,
        val name: String,
        val parentId :String
)
