/*
 * Transfer shape of a calendar event; toCalendarEvent splits it into a CalendarEventHeader plus
 * its content list.
 */
package at.fenvaria.eventbert.data.calendar

import at.fenvaria.eventbert.data.ContentObject

class CalendarEventDto(
    var id: Long,
    var title: String,
    var startDate: String?,
    var endDate: String?,
    var allDay: Boolean,
    var deleted: Boolean,
    var content: ArrayList<ContentObject>?
) {
    fun toCalendarEvent() = CalendarEvent(CalendarEventHeader(id, title, startDate, endDate, allDay, deleted), content)
}
