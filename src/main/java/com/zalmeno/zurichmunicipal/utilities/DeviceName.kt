package com.zalmeno.zurichmunicipal.utilities

import android.os.Build

/**
 * The device's maker and model, e.g. "Google Pixel 7"; the maker is not repeated when the model
 * already starts with it.
 */
object DeviceName {

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // For example, "samsung" with "SM-G991B" gives "Samsung SM-G991B". An empty name stays
        // empty.
        val name = if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model"
        return name.trim().replaceFirstChar { it.uppercase() }
    }
}
