package com.zalmeno.zurichmunicipal.models.questionmodels

/**
 * This is the base class for the Digital Test Question list
 */
open class DigitalTestQuestionBaseItem(open val questionText: String, open val answer: String, open var selectedAnswer: String? = null)
