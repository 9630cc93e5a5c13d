/*
 * Annotated empty subclass that lets Glide generate its application-wide API.
 */
package com.zalmeno.zurichmunicipal

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
