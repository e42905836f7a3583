/*
 * Holds an event app's settings: onboarding, feedback mail, privacy and login URLs, agenda sync
 * endpoint and credentials, and whether login is required.
 */
package at.fenvaria.eventbert.data

class EventApp(id: Long,
               onBoarding: Onboarding?,
               feedbackMail: String?,
               privacyPolicyUrl: String?,
               title: String?,
               custom_agenda_sync_url: String?,
               custom_agenda_sync_credentials: String?,
               loginUrl: String?,
               loginRequired: Boolean) {

    var id = id
    var onBoarding = onBoarding
    var feedbackMail = feedbackMail
    /**
     * The property name differs from its constructor parameter privacyPolicyUrl, as it does for
     * login_url.
     */
    var privacy_policy_url = privacyPolicyUrl
    var title = title
    var custom_agenda_sync_url = custom_agenda_sync_url
    var custom_agenda_sync_credentials = custom_agenda_sync_credentials
    var login_url = loginUrl
    var login_required = loginRequired
}
