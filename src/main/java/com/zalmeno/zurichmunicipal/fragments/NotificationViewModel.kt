/*
 * Keeps the last fetched notification list as LiveData, which the fragment writes after each reply
 * and observes.
 */
package com.zalmeno.zurichmunicipal.fragments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zalmeno.zurichmunicipal.models.notificationmodels.Notification

class NotificationViewModel : ViewModel() {
    val notifications = MutableLiveData<List<Notification>>()
}
