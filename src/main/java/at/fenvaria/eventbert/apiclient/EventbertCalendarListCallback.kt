/*
 * Notified when a whole calendar-list sync ends, either with success or with one failure's
 * Throwable.
 */
package at.fenvaria.eventbert.apiclient

interface EventbertCalendarListCallback {
    fun onEventbertCalendarListCallbackSuccess()
    fun onEventbertCalendarListCallbackFailure(t: Throwable)
}
