/*
 * Describes one organisation as a Realm-stored object that Gson can also fill from JSON, so the
 * same instance can be parsed and then persisted. @SerializedName maps snake_case keys onto
 * camelCase properties, for example video_channel_id onto youtubeChannelId. Properties without it,
 * such as news_url or loginCodes, match keys by their own names. Surveys, login codes and group
 * chat pin codes are nested as RealmLists, and address is a nested Address.
 */
package com.zalmeno.zurichmunicipal.models.organisationmodels

import com.google.gson.annotations.SerializedName
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyItem

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Realm needs it to
 * create instances, and it lets Gson keep these defaults for keys the payload leaves out: without
 * country_code, countryCode stays "". A key sent as explicit null still sets a String? property to
 * null, while the primitive isSuspended stays false. The class is open because Realm subclasses
 * model classes.
 */
open class Organisation(

        var id: String? = "",
        var name: String? = "",
        var code: String? = "",
        @SerializedName("organisation_email")
        var organisationEmail: String? = "",
        @SerializedName("instagram_url")
        var instagramUrl: String? = "",
        @SerializedName("facebook_url")
        var facebookUrl: String? = "",
        @SerializedName("twitter_id")
        var twitterId: String? = "",
        @SerializedName("video_channel_id")
        var youtubeChannelId: String? = "",
        @SerializedName("parent_id")
        var parentId: String? = "",
        var news_url: String? = "",
        var calendar_url: String? = "",
        @SerializedName("image_url")
        var imageUrl: String? = "",
        @SerializedName("school_policy")
        var schoolPolicy: String? = "",
        @SerializedName("lea_url")
        var leaUrl: String? = "",
        @SerializedName("mat_url")
        var matUrl: String? = "",
        @SerializedName("_ts")
        var _ts: String? = "",
        @SerializedName("report_email")
        var reportEmail: String? = "",

        @SerializedName("is_suspended")
        var isSuspended: Boolean = false,

        @SerializedName("organisation_surveys")
        var surveyItems: RealmList<SurveyItem> = RealmList(),

        @SerializedName("country_name")
        var countryName: String? = "",
        @SerializedName("country_code")
        var countryCode: String? = "",
        var loginCodes: RealmList<LoginCodes> = RealmList(),
        @SerializedName("group_chat_pin_codes")
        var createGroupChatPinCodes: RealmList<GroupChatPinCodes> = RealmList(),
        var address: Address = Address(),
        @SerializedName("school_primary_header_url")
        var schoolPrimaryHeaderUrl: String? = "",
        @SerializedName("school_secondary_header_url")
        var schoolSecondaryHeaderHeader: String? = "",

        @SerializedName("is_primary")
        var isPrimary: String? = "",

        @SerializedName("absence_email")
        var absenceEmail: String? = "",

        @SerializedName("report_concern_email")
        var reportConcernEmail: String? = ""

) : RealmObject()
