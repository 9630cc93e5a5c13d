/*
 * Holds one organisation in a public MutableLiveData that any holder may set or observe; it starts
 * unset.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalmeno.zurichmunicipal.models.organisationmodels.Organisation

class OrganisationDataViewModel : ViewModel() {

    val mutableOrganisation = MutableLiveData<Organisation>()
}
