/*
 * Extends the base question with an options list, a type string and a mutable selected-option
 * pair, initially null.
 */
package com.zalmeno.zurichmunicipal.models.questionmodels

open class DigitalCertificate(
        questionText: String,
        answer: String,
        userAnswer: String? = null,
        val options: List<String> = emptyList(),
        val type: String = "",
        var optionSelected: Pair<String?, Int>? = null
) : DigitalTestQuestionBaseItem(questionText, answer, userAnswer)
