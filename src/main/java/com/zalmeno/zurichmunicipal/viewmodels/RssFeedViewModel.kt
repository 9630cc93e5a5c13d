/*
 * Holds RSS feed items in one LiveData exposed as mutable, so holders both post and observe the
 * list; unset initially.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalmeno.zurichmunicipal.models.rssnewsmodels.RssResponseItem

class RssFeedViewModel : ViewModel(){
    private val _rssItems = MutableLiveData<List<RssResponseItem>>()
    val rssItems: MutableLiveData<List<RssResponseItem>>
    get() = _rssItems

}
