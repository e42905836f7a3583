/*
 * Holds an event header with optional content and orders events by start date. The ISO strings are
 * parsed with Joda-Time, and events without a start date sort first.
 */
package at.fenvaria.eventbert.data.calendar

import at.fenvaria.eventbert.data.ContentObject
import org.joda.time.format.ISODateTimeFormat

data class CalendarEvent(
    var calendarEventHeader: CalendarEventHeader,
    var content: List<ContentObject>?
) : Comparable<CalendarEvent> {

    override fun compareTo(other: CalendarEvent): Int {
        //sort by starting date
        return when {
            calendarEventHeader.startDate == null && other.calendarEventHeader.startDate == null -> 0
            // A missing start date counts as earlier than any set one, so a null-date event sorts
            // first.
            calendarEventHeader.startDate == null -> -1
            other.calendarEventHeader.startDate == null -> 1
            else -> {
                // Both strings must be ISO-8601 with seconds and a zone but no milliseconds, or
                // parseDateTime throws.
                val eventComparable = ISODateTimeFormat.dateTimeNoMillis()

                val thisStartDate = eventComparable.parseDateTime(calendarEventHeader.startDate)
                val otherStartDate = eventComparable.parseDateTime(other.calendarEventHeader.startDate)
                thisStartDate.toDate().compareTo(otherStartDate.toDate())
            }
        }
    }
}
