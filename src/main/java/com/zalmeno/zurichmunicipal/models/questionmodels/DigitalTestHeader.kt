/*
 * List header item whose title fills questionText, with answer fixed to "false".
 */
package com.zalmeno.zurichmunicipal.models.questionmodels

class DigitalTestHeader(headerTitle: String) : DigitalTestQuestionBaseItem(headerTitle, "false")
