/*
 * Sends analytics events to Firebase Analytics after adding the last login's organisation name and
 * code, user role, device id, date, timestamp, platform, OS version and app version to the
 * caller's Bundle. The event string must equal an Events constant name. Any exception, including
 * an unknown name, is caught, and then nothing is sent.
 */
package com.zalmeno.zurichmunicipal.analytics

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.utilities.DateUtil
import java.util.Date

class EventLogger(context: Context?) {

	private var eventContext: Context? = null
	private lateinit var firebaseAnalytics: FirebaseAnalytics

	init {
		eventContext = context

		if(context != null)
			// With a null context this stays unset, so logEvent throws inside its try and sends
			// nothing.
			firebaseAnalytics = FirebaseAnalytics.getInstance(context)
	}

	private fun getAndroidVersion(): String? {
		val release = Build.VERSION.RELEASE
		val sdkVersion = Build.VERSION.SDK_INT
		return "Android SDK: $sdkVersion ($release)"
	}

	fun logEvent(event: String, params: Bundle, message: String = "") {
		try {

			// Looks up by constant name, for example "surveySubmitted" gives "survey_submitted".
			val eventName = Events.valueOf(event).eventName

			// Get the schools name and org code
			val lastLogin = RealmManager().getLastLoginResponse()
			// Missing login data yields empty strings instead of null.
			val schoolName = lastLogin?.organisation?.name ?: ""
			val orgCode = lastLogin?.organisation?.code ?: ""

			// Get the user role
			val role = lastLogin?.user?.role?.name ?: ""

			val formattedDate = DateUtil.getDateFormattedString(Date())

			val androidId: String? = Settings.Secure.getString(eventContext?.contentResolver, android.provider.Settings.Secure.ANDROID_ID);
			// These keys are written into the caller's Bundle and overwrite any entries with the
			// same names.
			params.putString("school_name", schoolName)
			params.putString("organisation_code", orgCode)
			params.putString("role", role)
			params.putString("uuid", androidId)
			params.putString("date", formattedDate)
			params.putLong("timestamp", Date().time)
			params.putString("platform", "Android")
			// Yields text such as "Android SDK: 33 (13)".
			params.putString("os_version", getAndroidVersion())
			params.putString("app_version", 259.toString())

			firebaseAnalytics.logEvent(eventName, params)
		}catch(e: Exception) {}
	}
}
