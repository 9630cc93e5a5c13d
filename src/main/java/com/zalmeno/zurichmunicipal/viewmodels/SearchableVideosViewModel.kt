/*
 * Holds a list of YouTube items in one LiveData that is exposed as mutable, so holders both set
 * and observe it.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeItems

class SearchableVideosViewModel : ViewModel() {

    private val _youTubeItems = MutableLiveData<List<YouTubeItems>>()
    val youTubeItems: MutableLiveData<List<YouTubeItems>>
        get() = _youTubeItems
}
