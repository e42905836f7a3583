/*
 * Pairs a calendar id with a calendar event id, linking one event to one calendar.
 */
package at.fenvaria.eventbert.data.calendar

data class EventbertCalendarCalendarEventCrossReference(
    var calendarId: Long,
    var calendarEventId: Long
)
