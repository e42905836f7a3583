/*
 * Upcoming-event entry of the calendar list. It carries the event, optional icon and header-image
 * URLs and first/last flags, reports the UPCOMING_EVENT row type, and orders itself by start time
 * so a list of them sorts chronologically.
 */
package at.fenvaria.eventbert.util.calendar

import at.fenvaria.eventbert.data.calendar.CalendarEvent

import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

class UpcomingEventCalendarListItem(var calendarEvent: CalendarEvent, var icon: String?, var calendarHeaderImage: String?, var isFirst: Boolean = false, var isLast: Boolean = false) : BaseCalendarListItem(), Comparable<UpcomingEventCalendarListItem> {
    override fun getViewType(): Int {
        return CalendarListRowType.UPCOMING_EVENT.ordinal
    }

    override fun compareTo(other: UpcomingEventCalendarListItem): Int {
        // A null start date sorts before every dated item, and two null dates count as equal.
        if (this.calendarEvent.calendarEventHeader.startDate == null) {
            return if (other.calendarEvent.calendarEventHeader.startDate == null) 0 else -1
        }
        if (other.calendarEvent.calendarEventHeader.startDate == null) {
            return 1
        }

        // Dates are parsed again on every comparison and compared as instants, so offsets count.
        // 10:00+02:00 is 08:00 UTC, earlier than 09:30+00:00, so the result is negative.
        val dtf: DateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis()
        val startDateA = dtf.parseDateTime(this.calendarEvent.calendarEventHeader.startDate).toDate()
        val startDateB = dtf.parseDateTime(other.calendarEvent.calendarEventHeader.startDate).toDate()

        return startDateA.compareTo(startDateB)
    }
}
