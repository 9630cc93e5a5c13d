/*
 * Holds directory items in one LiveData exposed as mutable, so holders both set and observe the
 * list; unset at first.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalmeno.zurichmunicipal.models.directorymodels.Directory

class DirectoryViewModel : ViewModel(){

    private val _directoryItems = MutableLiveData<List<Directory>>()
    val directoryItems: MutableLiveData<List<Directory>>
    get() = _directoryItems
}
