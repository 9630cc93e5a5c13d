/*
 * Maps each analytics event that EventLogger accepts to the name string sent to Firebase. Callers
 * pass the constant's name, and EventLogger resolves it with valueOf.
 */
package com.zalmeno.zurichmunicipal.analytics

/**
 * Lookup uses the constant name, not eventName, so renaming a constant makes callers passing the
 * old string send nothing. The sent names stay as they are.
 */
enum class Events(var eventName: String) {
	login("login"),
	mainMenuOpened("main_menu_opened"),
	surveyMenuOpened("survey_menu_opened"),
	surveyPageOpened("survey_page_opened"),
	surveySubmitted("survey_submitted"),
	newsOpened("news_opened"),
	calendarOpened("calendar_opened"),
	alertsMenuOpened("alerts_menu_opened"),
	alertsPageOpened("alerts_page_opened"),
	updatesMenuOpened("updates_menu_opened"),
	updatesVideoOpened("updates_video_opened"),
	updatesVideoFinished("updates_video_finished"),
	courseMenuOpened("course_menu_opened"),
	coursePageOpened("course_page_opened"),
	confidenceTestOpened("confidence_test_opened"),
	confidenceTestRefreshed("confidence_test_refreshed"),
	/**
	 * The sent name is "incorrect_pincode", with no underscore inside "pincode", unlike the
	 * constant's camel case.
	 */
	incorrectPinCode("incorrect_pincode"),
	digitalTestOpened("digital_test_opened"),
	digitalTestScore("digital_test_score"),
	certificateOpened("certificate_opened"),
	safetyCentreOpened("safety_centre_opened"),
	helpOpened("help_opened"),
	resourcesOpened("resources_opened"),
	twitterOpened("twitter_opened"),
	tweetOpened("tweet_opened"),
	welcomeOpened("welcome_opened"),
	aboutOpened("about_opened"),
	notesOpened("notes_opened"),
	logout("logout"),
	passwordReset("password_reset")
}
