/*
 * Mutable pairing of a title with a Thumbnails value; each instance built without arguments gets
 * its own new Thumbnails.
 */
package com.zalmeno.zurichmunicipal.models.youtube

open class Snippet(
    var thumbnails: Thumbnails = Thumbnails(),
    var title:String = ""
)
