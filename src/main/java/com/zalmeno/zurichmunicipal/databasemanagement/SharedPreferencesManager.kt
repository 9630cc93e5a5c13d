/*
 * Stores a few values in the private "MyPref" SharedPreferences file: organisation and entry
 * codes, a timestamp in seconds, and an update marker string. The file is opened lazily on first
 * use. Setters write with apply(), which saves in the background, while clearTimeStamp uses
 * commit(), which waits for the write. hasDayPassed compares against the value saveTimestamp
 * stores.
 */
package com.zalmeno.zurichmunicipal.databasemanagement

import android.content.Context
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

class SharedPreferencesManager(val applicationContext: Context) {
    val pref: SharedPreferences by lazy {
        applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
    }

    fun saveTimestamp() {
        val editor = pref.edit()
        editor.putLong("ts", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
        editor.apply()
    }

    fun saveLoginDetails(organisationCode: String, entryCode: String) {
        val editor = pref.edit()
        editor.putString("orgCode", organisationCode)
        editor.putString("entryCode", entryCode)
        editor.apply()
    }

    fun getLoginDetails(): LoginDetails {
        return LoginDetails(
            orgCode = pref.getString("orgCode", "") ?: "",
            entryCode = pref.getString("entryCode", "") ?: ""
        )
    }

    fun getSavedTimestamp(): Long {
        return pref.getLong("ts", 0)
    }

    fun setUpdateOrganisationValue(value: String) {
        val editor = pref.edit()
        editor.putString("update", value)
        editor.apply()
    }

    fun getUpdateOrganisationValue(): String {
        return pref.getString("update", "nothing") ?: "null string"
    }

    fun hasDayPassed(): Boolean {
        val currentTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        // Elapsed time in hours
        val delta = (currentTimestamp - getSavedTimestamp()) / (60 * 60)
        // The division truncates to whole hours: 89999 seconds since the save gives 24 and false,
        // while 90000 gives 25 and true. A missing or cleared timestamp reads as 0 and always
        // counts as passed.
        return delta > 24 || getSavedTimestamp() == 0L
    }

    fun clearTimeStamp() {
        pref.edit().remove("ts").commit()
    }
}
