/*
 * Builds the FCM topic names for the logged-in user, then subscribes the device to them or
 * unsubscribes it. Both directions call createTopics, so they work on the same list derived from
 * the login response. With no response, only "SSP" and "global" are produced. Role and country
 * names are stripped to ASCII letters and digits before they go into a topic.
 */
package com.zalmeno.zurichmunicipal.firebase

import com.google.firebase.messaging.FirebaseMessaging
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse

import java.util.Locale

class FirebaseTopicManager(private val loginResponse: LoginWithCodeResponse?) {

    fun subscribeToTopics() {
        val firebaseMessaging = FirebaseMessaging.getInstance()

        val topics = createTopics()

        // Each call has its own try, so an exception skips only that topic. The Task that
        // subscribeToTopic returns is not checked, so failures reported later go unseen.
        for (topic in topics) {
            try {
                firebaseMessaging.subscribeToTopic(topic)
            } catch (e: Exception) {
            }
        }
    }

    fun unsubscribeFromTopics() {
        val firebaseMessaging = FirebaseMessaging.getInstance()

        val topics = createTopics()

        for (topic in topics) {
            // The two base topics stay subscribed, so after logout the device still gets messages
            // sent to "SSP" and "global".
            if (topic == "global" || topic == "SSP") {
                continue
            }

            try {
                firebaseMessaging.unsubscribeFromTopic(topic)
            } catch (e: Exception) {
            }
        }
    }

    private fun createTopics(): List<String> {
        val topics = mutableListOf("SSP", "global")

        if (loginResponse != null) {
            val organisationCode = loginResponse.organisation.code?.uppercase(Locale.getDefault())
            val roleName = loginResponse.user.role.name
            val countryName = loginResponse.organisation.countryName?.lowercase(Locale.getDefault())

            // For code "abc" and role "Site Manager", this adds ABC, SiteManager,
            // SSPRoleSiteManager, ABCRoleSiteManager, ABCGroupSiteManager,
            // ABCRoleSiteManagerGroupSiteManager and ABCGroupSiteManagerRoleSiteManager.
            if (organisationCode != null) {
                topics.apply {
                    add(organisationCode)
                    // Sanitize role names
                    add("${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}")
                    add("SSPRole${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}")

                    add("${organisationCode}Role${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}")
                    add("${organisationCode}Group${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}")
                    add("${organisationCode}Role${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}Group${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}")
                    add("${organisationCode}Group${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}Role${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}")
                }
            }

            // This runs even when the organisation code is null. A country of "New Zealand"
            // becomes "newzealand", which gives newzealand, SSPCountrynewzealand and, with the
            // role above, SSPRoleSiteManagerCountrynewzealand.
            if (countryName != null) {
                topics.apply {
                    // Sanitize country names
                    add("${countryName.replace("[^a-zA-Z0-9]".toRegex(), "")}")
                    add("SSPCountry${countryName.replace("[^a-zA-Z0-9]".toRegex(), "")}")
                    add("SSPRole${roleName.replace("[^a-zA-Z0-9]".toRegex(), "")}Country${countryName.replace("[^a-zA-Z0-9]".toRegex(), "")}")
                }
            }
        }

        return topics
    }
}
