/*
 * Pairs a calendar event id with a content id, linking one content item to one event.
 */
package at.fenvaria.eventbert.data.calendar

data class CalendarEventContentCrossReference(
    var calendarEventId: Long,
    var contentId: Long
)
