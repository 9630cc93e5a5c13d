/*
 * Submit list item whose title fills questionText, with answer fixed to "false".
 */
package com.zalmeno.zurichmunicipal.models.questionmodels

class DigitalTestSubmitItem(submitTitle: String): DigitalTestQuestionBaseItem(submitTitle, "false")
