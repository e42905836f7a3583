/*
 * Wraps a calendar event and its optional icon as an EVENT row, and orders such rows by start time
 * so that a list of them sorts chronologically.
 */
package at.fenvaria.eventbert.util.calendar

import at.fenvaria.eventbert.data.calendar.CalendarEvent
import org.joda.time.format.ISODateTimeFormat

class CalendarEventItem(
    var calendarEvent: CalendarEvent,
    var icon: String?
) : BaseCalendarItem(), Comparable<CalendarEventItem> {
    override fun getViewType(): Int {
        return CalendarRowType.EVENT.ordinal
    }

    /**
     * Events with a null start date sort before dated ones and tie with each other. Otherwise both
     * strings are parsed as ISO timestamps and compared as instants, so 10:00+02:00 sorts before
     * 09:00+00:00.
     */
    override fun compareTo(other: CalendarEventItem): Int {
        if (calendarEvent.calendarEventHeader.startDate == null) {
            return if (other.calendarEvent.calendarEventHeader.startDate == null) 0 else -1
        }
        if (other.calendarEvent.calendarEventHeader.startDate == null) {
            return 1
        }
        val formatter = ISODateTimeFormat.dateTimeNoMillis()
        return formatter.parseDateTime(calendarEvent.calendarEventHeader.startDate).toDate().compareTo(
            formatter.parseDateTime(other.calendarEvent.calendarEventHeader.startDate).toDate()
        )
    }
}
