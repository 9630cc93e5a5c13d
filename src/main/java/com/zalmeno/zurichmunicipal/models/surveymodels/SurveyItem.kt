/*
 * Stores one survey list entry as a Realm object whose private fields are reached only through
 * Java-style getters and setters. Gson reads the title from either a name or a title key, and the
 * roles from either a role or a roles key.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; isPublished
 * starts true while completed starts false.
 */
open class SurveyItem(private var id: String = "",
					  @SerializedName(value = "name", alternate = ["title"])
					  private var title: String = "",
					  private var link: String = "",
					  private var completed: Boolean = false,
					  @SerializedName(value = "role", alternate = ["roles"])
					  private var roles: RealmList<String> = RealmList(),
					  @SerializedName("is_published")
					  private var isPublished: Boolean = true) : RealmObject()
{

	fun getId(): String {
		return id
	}

	fun setId(id: String) {
		this.id = id
	}

	fun getTitle(): String {
		return title
	}

	fun setTitle(title: String) {
		this.title = title
	}

	fun getLink(): String {
		return link
	}

	fun setLink(link: String) {
		this.link = link
	}

	fun getCompleted(): Boolean {
		return completed
	}

	fun setCompleted(completed: Boolean) {
		this.completed = completed
	}


	fun getRoles(): RealmList<String> {
		return roles
	}

	fun setRoles(roles: RealmList<String>) {
		this.roles = roles
	}

	/**
	 * The getter is named isPublished rather than getPublished, but its setter is still
	 * setPublished.
	 */
	fun isPublished(): Boolean {
		return isPublished
	}

	fun setPublished(isPublished: Boolean) {
		this.isPublished = isPublished
	}
}
