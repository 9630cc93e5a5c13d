/*
 * Wraps the child Organisation records of one response in a list.
 */
package com.zalmeno.zurichmunicipal.models.organisationmodels

data class OrganisationResponse(
        val children: List<Organisation>
)
