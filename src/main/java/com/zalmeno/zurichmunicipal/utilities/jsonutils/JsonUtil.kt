/*
 * Helpers for raw JSON resources. One reads a stream into a UTF-8 string and returns null on
 * IOException; the other maps a name to its raw resource id, or to 0 when none exists.
 */
package com.zalmeno.zurichmunicipal.utilities.jsonutils

import android.content.Context
import android.content.res.Resources
import java.io.IOException
import java.io.InputStream
import kotlin.text.Charsets

class JsonUtil {

    companion object {

        fun jsonFileToString(inputStream: InputStream): String?{
            var jsonData: String?  = null
            try {
                // The buffer size comes from available(), and a single read call fills it.
                val size: Int = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer, 0, size)
                jsonData = String(buffer, Charsets.UTF_8)
            }catch (ex: IOException){

            }

            return jsonData
        }

        fun getRawResourceByName(name: String?, resources: Resources, context: Context?): Int {
            return resources.getIdentifier(name, "raw", context?.packageName)
        }
    }
}
