/*
 * Wraps one EventbertCalendar as a row of the calendar list and reports CALENDAR's ordinal as its
 * view type.
 */
package at.fenvaria.eventbert.util.calendar

import at.fenvaria.eventbert.data.calendar.EventbertCalendar

class CalendarListItem(
    var calendar: EventbertCalendar
) : BaseCalendarListItem() {
    override fun getViewType(): Int {
        return CalendarListRowType.CALENDAR.ordinal
    }
}
