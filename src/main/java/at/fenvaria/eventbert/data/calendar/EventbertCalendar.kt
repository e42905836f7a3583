package at.fenvaria.eventbert.data.calendar

class EventbertCalendar(
    var calendarHeader: EventbertCalendarHeader
) : Comparable<EventbertCalendar> {
    var calendarEvents: ArrayList<CalendarEvent>? = null
    /**
     * With the primary constructor, calendarEvents stays null.
     */
    constructor(calendarHeader: EventbertCalendarHeader, calendarEvents: ArrayList<CalendarEvent>): this(calendarHeader){
        this.calendarEvents = calendarEvents
    }

    // calendars with a sequence number come before those without one; order by sequence number when both are set and differ, otherwise by title
    override fun compareTo(other: EventbertCalendar): Int {
        return if ((calendarHeader.seqnbr == -1) != (other.calendarHeader.seqnbr == -1)) {
            if (calendarHeader.seqnbr == -1) 1 else -1
        } else if (calendarHeader.seqnbr != other.calendarHeader.seqnbr) {
            // seqnbr 2 vs 5 gives a negative result; 3 vs -1 puts 3 first.
            calendarHeader.seqnbr.compareTo(other.calendarHeader.seqnbr)
        } else {
            // Case-sensitive, unlike the blog ordering.
            calendarHeader.title.compareTo(other.calendarHeader.title)
        }
    }
}
