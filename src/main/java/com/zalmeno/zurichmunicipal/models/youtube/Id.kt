/*
 * Final, mutable holder of a videoId that the defaulted argument lets be built without arguments.
 */
package com.zalmeno.zurichmunicipal.models.youtube

class Id (
    var videoId:String = ""
)
