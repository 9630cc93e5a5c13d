package com.zalmeno.zurichmunicipal.databasemanagement

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * Realm migration that applies schema changes one step per version, from the stored version up to
 * the target.
 */
class DbMigration: RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        // Looked up once before any change, so it is null in steps where no Organisation class
        // exists; schema["Organisation"] is used elsewhere to the same effect.
        val organisationSchema = schema["Organisation"]

        // Every step after oldVersion up to newVersion runs in order, so a jump of several
        // versions at once runs each intermediate step.
        for (version in oldVersion + 1..newVersion) when (version.toInt()) {
            7 -> {
                // Migration to version 7, add the group pin codes and timestamp to Organisation
                schema["Organisation"]
                    ?.addRealmListField("createGroupPinCodes", String::class.java)

                schema["Organisation"]
                    ?.addField("_ts", String::class.java)
            }

            // Remove the YouTube models
            8 -> {
                // Removes the classes outright, along with any data still stored in them.
                schema.remove("YouTubeItems")
                schema.remove("Snippet")
                schema.remove("Thumbnails")
                schema.remove("Standard")
            }

            // Add the Address object to Organisation
            9 -> {
                // Address must exist before Organisation can hold a link to it, so it is created
                // first.
                schema.create("Address")
                    .addField("postcode", String::class.java)
                    .addField("tel", String::class.java)

                schema["Organisation"]
                    ?.addRealmObjectField("address", schema["Address"])
            }

            // Added in two more header items
            10 -> {
                schema["Organisation"]
                    ?.addField("schoolPrimaryHeaderUrl", String::class.java)
                schema["Organisation"]
                    ?.addField("schoolSecondaryHeaderHeader", String::class.java)
            }

            // Replace the plain group pin codes with GroupChatPinCodes objects
            11 -> {
                // The new list is added before the old field is removed, but the old string pin
                // codes are never copied into GroupChatPinCodes objects, so they are lost.
                schema.create("GroupChatPinCodes")
                    .addField("identifier", String::class.java)
                    .addField("code", String::class.java)
                    .addField("id", String::class.java)

                schema["Organisation"]
                    ?.addRealmListField("createGroupChatPinCodes", schema["GroupChatPinCodes"])

                schema["Organisation"]
                    ?.removeField("createGroupPinCodes")
            }

            // Added a field to know whether or not a distinct institution is a primary or secondary
            12 -> {
                // Stored as a String, not a Boolean, so readers must parse the value themselves.
                organisationSchema?.addField("isPrimary", String::class.java)
            }

            // login update, with survey item change
            13 -> {
                // Add in new fields for Organisation
                organisationSchema
                    ?.addField("organisationEmail", String::class.java)
                    ?.addField("instagramUrl", String::class.java)
                    ?.addField("facebookUrl", String::class.java)
                    ?.addField("twitterId", String::class.java)
                    ?.addField("youtubeChannelId", String::class.java)

                // Change SurveyItem
                schema["SurveyItem"]?.removePrimaryKey()
            }

            // Add the header image to Survey
            14 -> {
                schema["Survey"]
                    ?.addField("surveyHeaderImage", String::class.java)
            }

            // Add the student absence email to school details
            15 -> {
                organisationSchema
                    ?.addField("absenceEmail", String::class.java)
            }

            // Boolean::class.java maps to a required field, so existing SurveyItem rows read back
            // as false.
            16 -> {
                schema["SurveyItem"]
                    ?.addField("isPublished", Boolean::class.java)
            }

            // Add the student report concern email to school details
            17 -> {
                organisationSchema
                    ?.addField("reportConcernEmail", String::class.java)
            }
        }
    }
}
