/*
 * Holds digital test questions in one LiveData, exposed as mutable so holders both set and observe
 * it; it has no value until set.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalmeno.zurichmunicipal.models.questionmodels.DigitalTestQuestionBaseItem

class DigitalTestViewModel : ViewModel() {

    private val _questions = MutableLiveData<List<DigitalTestQuestionBaseItem>>()
    val questions: MutableLiveData<List<DigitalTestQuestionBaseItem>>
    get() = _questions
}
