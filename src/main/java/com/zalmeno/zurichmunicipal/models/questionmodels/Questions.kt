package com.zalmeno.zurichmunicipal.models.questionmodels

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * This class defines data models for digital certificate / confidence test questions.
 */
open class Questions(
        @SerializedName("DigitalCertificate")
        var digitalCertificate: ArrayList<DigitalCertificate>,

        @SerializedName("ConfidenceTest")
        var confidenceTest: ArrayList<ConfidenceTest>
)
