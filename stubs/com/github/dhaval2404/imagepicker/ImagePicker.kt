// Stand-in for ImagePicker 1.x (not served): opens the system's pick-image intent for a result and hands back the picked file.
package com.github.dhaval2404.imagepicker

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import java.io.File

object ImagePicker {
    const val REQUEST_CODE = 2404
    const val RESULT_ERROR = 64
    const val EXTRA_ERROR = "extra.error"

    // Kept from with(): getFile needs a resolver to copy a content Uri.
    @SuppressLint("StaticFieldLeak")
    private var appContext: Context? = null

    fun with(fragment: Fragment): Builder {
        appContext = fragment.requireContext().applicationContext
        return Builder(fragment)
    }

    /** The picked image as a file: a file Uri as it is, a content Uri copied into the cache. */
    fun getFile(data: Intent?): File? {
        val uri = data?.data ?: return null
        if (uri.scheme == "file") return File(uri.path!!)
        val context = appContext ?: return null
        val file = File(context.cacheDir, "picked_${System.currentTimeMillis()}")
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
        return file
    }

    fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error"

    class Builder(private val fragment: Fragment) {
        fun galleryOnly() = this

        @Suppress("DEPRECATION")
        fun start() {
            fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE)
        }
    }
}
