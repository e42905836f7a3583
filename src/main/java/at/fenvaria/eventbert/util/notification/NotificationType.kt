/*
 * Notification kinds as plain constants with no data or behaviour.
 */
package at.fenvaria.eventbert.util.notification

enum class NotificationType() {
    PUSH,
    REMINDER,
    LOCATION,
    SYNC,
    REMINDER_UPDATE
}
