/*
 * Keeps the most recently entered absence details as one AbsenceModel, which is null until
 * setAbsence is first called.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import androidx.lifecycle.ViewModel
import com.zalmeno.zurichmunicipal.models.absence.AbsenceModel

class AbsenceViewModel : ViewModel(){

    private var _absence: AbsenceModel? = null
    val absence: AbsenceModel?
    get() = _absence

    /**
     * Each call builds a new model from its arguments alone; any argument left out becomes null
     * rather than keeping its earlier value.
     */
    fun setAbsence(
        parentCarerName: String? = null,
        email: String? = null,
        firstname: String? = null,
        surname: String? = null,
        class_: String? = null,
        yearGroup: String? = null,
        firstDate: String? = null,
        lastDate: String? = null,
        reason: String? = null
    ){

        _absence = AbsenceModel(
            parentCarerName = parentCarerName,
            email = email,
            firstname = firstname,
            surname = surname,
            class_ = class_,
            yearGroup = yearGroup,
            firstDate = firstDate,
            lastDate = lastDate,
            reason = reason
        )
    }
}
